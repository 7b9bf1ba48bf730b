/*
 * Displays one app theme as a swatch of four colour blocks on a background that lights up in the
 * theme's primary view colour while the item is selected. A caller assigns the theme with
 * setAppTheme, toggles the highlight through setSelected and can read the theme back with
 * getAppTheme.
 */
package application.master.volumecontrol.com.views;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import application.master.volumecontrol.com.R;
import application.master.volumecontrol.com.ThemeHelper;

public class ThemItemView extends LinearLayout {

    private final View viewBackground;
    private final View viewColor1;
    private final View viewColor2;
    private final View viewColor3;
    private final View viewColor4;
    private ThemeHelper.AppTheme appTheme;

    public ThemItemView(Context context) {
        this(context, null);
    }

    public ThemItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so inflation and binding of the five colour views
     * happen the same way however the item is created.
     */
    public ThemItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.theme_item_view, this);

        viewBackground = findViewById(R.id.viewBackground);
        viewColor1 = findViewById(R.id.viewColor1);
        viewColor2 = findViewById(R.id.viewColor2);
        viewColor3 = findViewById(R.id.viewColor3);
        viewColor4 = findViewById(R.id.viewColor4);
    }

    public void setAppTheme(ThemeHelper.AppTheme appTheme) {
        this.appTheme = appTheme;
        // Assigning a theme clears any highlight; selection has to be applied again afterwards.
        viewBackground.setBackgroundColor(Color.TRANSPARENT);
        viewColor1.setBackgroundColor(appTheme.getActiveColor());
        viewColor2.setBackgroundColor(appTheme.getPassiveColor());
        viewColor3.setBackgroundColor(appTheme.getBackgroundNotificationBigColor());
        viewColor4.setBackgroundColor(appTheme.getBackgroundViewSecondaryColor());
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        // Relies on setAppTheme having run first, since the selected colour is read from the
        // stored theme.
        if(selected) {
            viewBackground.setBackgroundColor(appTheme.getBackgroundViewPrimaryColor());
        } else {
            viewBackground.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public ThemeHelper.AppTheme getAppTheme() {
        return appTheme;
    }
}
