/*
 * Holds the app's fixed set of colour themes, plus helpers that apply theme colours to widgets and
 * dialogs. A lazily created singleton builds four AppTheme entries, and each one resolves its
 * colour resources to colour ints once, at construction. getTheme looks a theme up by name and
 * falls back to the first. The static helpers either read colours from the given context's theme
 * attributes or use the theme name stored in VolumePrefs.
 */
package application.master.volumecontrol.com;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.TintableCompoundButton;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;

import application.master.volumecontrol.com.data.VolumePrefs;

import java.util.ArrayList;
import java.util.List;

public class ThemeHelper {


    /**
     * Created on the first call to instance(); colours are resolved with the context passed then.
     */
    private static ThemeHelper themeHelper;
    private List<AppTheme> themes = new ArrayList<>();

    private ThemeHelper(Context con) {
        // List order matters: index 0 is the default that getTheme returns for unknown names.
        themes.add(new AppTheme(con, "AppTheme_Default", R.style.AppThemeTheme1,
                R.color.theme1_active, R.color.theme1_passive, R.color.theme1_background_main,
                R.color.theme1_background_notification_big, R.color.theme1_background_view_primary,
                R.color.theme1_background_view_secondary, R.color.theme1_active_lighter));

        themes.add(new AppTheme(con, "AppTheme_White_Red", R.style.AppThemeTheme2,
                R.color.theme2_active, R.color.theme2_passive, R.color.theme2_background_main,
                R.color.theme2_background_notification_big, R.color.theme2_background_view_primary,
                R.color.theme2_background_view_secondary, R.color.theme2_active_lighter));

        themes.add(new AppTheme(con, "AppTheme_Blue_White", R.style.AppThemeTheme3,
                R.color.theme3_active, R.color.theme3_passive, R.color.theme3_background_main,
                R.color.theme3_background_notification_big, R.color.theme3_background_view_primary,
                R.color.theme3_background_view_secondary, R.color.theme3_active_lighter));

        themes.add(new AppTheme(con, "AppTheme_Pink_White", R.style.AppThemeTheme4,
                R.color.theme4_active, R.color.theme4_passive, R.color.theme4_background_main,
                R.color.theme4_background_notification_big, R.color.theme4_background_view_primary,
                R.color.theme4_background_view_secondary, R.color.theme4_active_lighter));

    }

    private static int[][] states;
    @SuppressLint("RestrictedApi")
    public static void setAppCompatCompoundButtonColors(TintableCompoundButton compoundButton, Context context) {
	    try {
		    // ColorStateList uses the first spec that matches. The negative state_checked entry
		    // therefore matches unchecked buttons and the second matches checked ones, and the
		    // order of specs must pair with the order of colours.
		    states = new int[][]{
				    new int[]{-android.R.attr.state_checked}, // unchecked
				    new int[]{android.R.attr.state_checked}  // checked
		    };
		    ColorStateList colorStateList = new ColorStateList(states,
				    new int[] {
						    ThemeHelper.getColorFromAttr(context, R.attr.theme_passive),
						    ThemeHelper.getColorFromAttr(context, R.attr.theme_active)
				    }
		    );
		    compoundButton.setSupportButtonTintList(colorStateList);
	    }catch (Exception e) {
	    }
    }

    public List<AppTheme> getThemes() {
        return themes;
    }

    /**
     * Names must match exactly. A null or unknown name, such as a stored name not in the list,
     * returns the first theme.
     */
    public AppTheme getTheme(String themeName) {
        for (AppTheme theme : themes) {
            if (theme.getThemeName().equals(themeName)) {
                return theme;
            }
        }
        return themes.get(0);
    }

    public static ThemeHelper instance(Context con) {
        if (themeHelper == null) {
            themeHelper = new ThemeHelper(con);
        }
        return themeHelper;
    }

    /**
     * Non-static, so it can only be built through a ThemeHelper instance. All fields are final and
     * set once.
     */
    public class AppTheme {
        private final int styleThemeResId;
        private final int activeColor;
        private final int passiveColor;
        private final int backgroundMainColor;
        private final int backgroundNotificationBigColor;
        private final int backgroundViewPrimaryColor;
        private final int backgroundViewSecondaryColor;
        private final int activeLighterColor;
        private final String themeName;

        public AppTheme(Context con, String themeName, int styleThemeResId, int activeColorResId,
                        int passiveColorResId, int backgroundMainColorResId,
                        int backgroundNotificationBigColorResId, int backgroundViewPrimaryColorResId,
                        int backgroundViewSecondaryColorResId, int activeLighterColorResId) {
            this.styleThemeResId = styleThemeResId;
            this.themeName = themeName;
            // Resource ids are converted to colour ints here, so the getters return ready colours,
            // not ids.
            this.activeColor = ContextCompat.getColor(con, activeColorResId);
            this.activeLighterColor = ContextCompat.getColor(con, activeLighterColorResId);
            this.passiveColor = ContextCompat.getColor(con, passiveColorResId);
            this.backgroundMainColor = ContextCompat.getColor(con, backgroundMainColorResId);
            this.backgroundNotificationBigColor = ContextCompat.getColor(con, backgroundNotificationBigColorResId);
            this.backgroundViewPrimaryColor = ContextCompat.getColor(con, backgroundViewPrimaryColorResId);
            this.backgroundViewSecondaryColor = ContextCompat.getColor(con, backgroundViewSecondaryColorResId);

        }

        public int getStyleThemeResId() {
            return styleThemeResId;
        }

        public int getActiveLighterColor() {
            return activeLighterColor;
        }

        public int getActiveColor() {
            return activeColor;
        }

        public int getPassiveColor() {
            return passiveColor;
        }

        public int getBackgroundMainColor() {
            return backgroundMainColor;
        }

        public int getBackgroundNotificationBigColor() {
            return backgroundNotificationBigColor;
        }

        public int getBackgroundViewPrimaryColor() {
            return backgroundViewPrimaryColor;
        }

        public int getBackgroundViewSecondaryColor() {
            return backgroundViewSecondaryColor;
        }

        public String getThemeName() {
            return themeName;
        }
    }

    /**
     * Paints the dialog's window in the main background colour of the stored theme.
     */
    public static void setAlertDialogBackground(final AlertDialog dialog, final Context con) {
        // Reads the stored theme name on each call, so a theme change applies to the next dialog
        // shown.
        AppTheme appTheme = instance(con).getTheme(new VolumePrefs(con).getAppTheme());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(appTheme.getBackgroundMainColor()));
    }

    public static int getColorFromAttr(Context context, int attr) {
        Resources.Theme theme = context.getTheme();
        TypedValue typedValue = new TypedValue();
        // resolveRefs set to true follows references to the final value, so data holds the colour
        // itself.
        theme.resolveAttribute(attr, typedValue, true);
        return typedValue.data;
    }
}
