/*
 * Holds app-wide static values: the server endpoints, the app id and the splash and exit app
 * lists. It also provides helpers for a network check, a font and SharedPreferences. Every
 * preference helper opens the file named by the app_name string resource in mode 0. Values written
 * by setPrefString or setPrefBoolean are therefore read back by the matching getter in any part of
 * the app.
 */
package application.master.volumecontrol.com.SplashExit.Global;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import application.master.volumecontrol.com.R;
import application.master.volumecontrol.com.SplashExit.modal.AppList;

import java.util.ArrayList;

@SuppressLint("CommitPrefEdits")
public class Globals {

    public static String strURL = "http://service.example/dj/service/";
    /**
     * Built once when the class loads, so a later change to strURL does not change this value.
     */
    public static String url_gcm = strURL + "GS/apk_master";
    static private Globals preferencesUtils = null;
    public static String PREF_NAME;
    public static String APP_ID = "911";
    public static ArrayList<AppList> splashAppList = new ArrayList<AppList>();
    public static ArrayList<AppList> exitAppList = new ArrayList<AppList>();
    public static String accountLink,privacyPolicy;
    public static final String TOKEN = "token";
    public static final String SPLASH_HALF = "/app_link/apk_master_splash/";
    public static final String EXIT_HALF = "/app_link/apk_master_exit/";
    public static final String SPLASH_JSON = "splash_json";
    public static final String EXIT_JSON = "exit_json";

    public static Boolean CheckNet(Context con) {

        ConnectivityManager cm = (ConnectivityManager) con
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo gives null, which counts as offline.
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets PREF_NAME from the app_name resource on every call. It then returns one shared
     * instance, created on the first call and reused afterwards.
     */
    public static Globals getInstance(Context context) {
        PREF_NAME = context.getString(R.string.app_name);
        if (preferencesUtils == null)
            preferencesUtils = new Globals();
        return preferencesUtils;

    }

    public static void setPrefString(Context context, String key, String value) {
        SharedPreferences.Editor Obj_editor = context.getSharedPreferences(context.getString(R.string.app_name), 0).edit();
        Obj_editor.putString(key, value);
        // commit writes the change synchronously and returns only once it has been applied.
        Obj_editor.commit();
    }

    /**
     * Returns the empty string both for a null context and for a key that was never stored, so
     * callers cannot tell the two cases apart.
     */
    public static String getPrefString(Context context, String key) {
        if (context != null) {
            SharedPreferences pre = context.getSharedPreferences(context.getString(R.string.app_name), 0);
            return pre.getString(key, "");
        } else {
            return "";
        }
    }

    public static void setPrefBoolean(Context context, String key, boolean value) {

        SharedPreferences Obj_SharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        SharedPreferences.Editor Obj_editor = Obj_SharedPreferences.edit();
        Obj_editor.putBoolean(key, value);
        Obj_editor.commit();
    }

    /**
     * Works like getPrefString: it gives false for a null context or a missing key, so a TOKEN
     * flag that was never set reads as false.
     */
    public static boolean getPrefBoolean(Context context, String key) {
        if (context != null) {
            SharedPreferences pre = context.getSharedPreferences(context.getString(R.string.app_name), 0);
            return pre.getBoolean(key, false);
        } else {
            return false;
        }

    }
    public static Typeface setFont(Context context){
       // Reads the font from the app's assets on each call rather than keeping it.
       return Typeface.createFromAsset(context.getAssets(), "VERDANA.ttf");
    }
}
