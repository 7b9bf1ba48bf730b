/*
 * Inflates a layout holding a title text and an icon into this RelativeLayout and, at run time,
 * looks up those two child views and hides the whole view with GONE, so it takes no space until it
 * is made visible. In the layout editor only the inflation runs, so the view stays visible there
 * and both fields stay unset.
 */
package application.master.volumecontrol.com.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import application.master.volumecontrol.com.R;

public class CrossPromotionAdView extends RelativeLayout {

    private static final String TAG = "CrossPromotionAdView";
    private static final String FIREBASE_CROSS_PROMOTION_PACKAGE = "cross_promotion_package";
    private static final String FIREBASE_CROSS_PROMOTION_TITLE = "cross_promotion_title";
    private static final String FIREBASE_CROSS_PROMOTION_ICON = "cross_promotion_icon";
    private static final String FIREBASE_CROSS_JSON = "cross_promotion_json";

    private TextView textViewCrossPromotionTitle;
    private ImageView imageViewCrossPromotionIcon;

    public CrossPromotionAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CrossPromotionAdView(Context context) {
        super(context);
        init();
    }

    /**
     * Inflating with this view as the root attaches the layout's children directly to it, which is
     * why initViews can find them with findViewById right afterwards.
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.cross_promotion_ad_view, this);
        if (!isInEditMode()) {
            initViews();
            setVisibility(GONE);
        }
    }

    private void initViews() {
        textViewCrossPromotionTitle = (TextView) findViewById(R.id.textViewCrossPromotionTitle);
        imageViewCrossPromotionIcon = (ImageView) findViewById(R.id.imageViewCrossPromotionIcon);
    }
}
