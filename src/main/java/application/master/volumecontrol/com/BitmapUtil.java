package application.master.volumecontrol.com;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * Draws a drawable tinted with one colour into a bitmap, for views that only take bitmaps, such as
 * the notification's RemoteViews.
 */
public class BitmapUtil {

    public static Bitmap getBitmapFromVectorDrawable(Context context, int drawableId, int color) {
        return getBitmapFromVectorDrawable(context, drawableId, color, -1, -1);
    }

    /**
     * A width or height of -1 takes the drawable's own size.
     */
    public static Bitmap getBitmapFromVectorDrawable(Context context, int drawableId, int color, int width, int height) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId).mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        if (width == -1) {
            width = drawable.getIntrinsicWidth();
        }
        if (height == -1) {
            height = drawable.getIntrinsicHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
