package application.master.volumecontrol.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;

import application.master.volumecontrol.com.autoprofiles.AutoProfileHelper;
import application.master.volumecontrol.com.data.ProfilesData;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric gives every test a new application but keeps static fields: the app's singletons
 * are cleared so each test starts as a fresh install.
 */
public abstract class AppTestBase {
    protected Application app;

    @Before
    public void resetSingletons() throws Exception {
        app = RuntimeEnvironment.getApplication();
        clear(ProfilesData.class, "profilesData");
        clear(ThemeHelper.class, "themeHelper");
        AutoProfileHelper.observerList.clear();
    }

    /** The posted volume notification, or null. */
    protected Notification postedNotification() {
        return shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(NotificationManager.SOUND_NOTIFICATION_ID);
    }

    protected AudioManager audio() {
        return (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    }

    /** A second ProfilesData that reads the stored list, leaving the app's own instance alone. */
    protected ProfilesData storedProfiles() throws Exception {
        Constructor<ProfilesData> constructor = ProfilesData.class.getDeclaredConstructor(Context.class);
        constructor.setAccessible(true);
        return constructor.newInstance(app);
    }

    /** Taps the profile tab at index on the main screen. */
    protected static void selectProfile(Activity activity, int index) {
        ((ViewGroup) activity.findViewById(R.id.layoutProfilesSelector)).getChildAt(index)
                .findViewById(R.id.imageViewProfileSelector).performClick();
    }

    /** The AlertDialog of the dialog fragment shown under tag, after pending work has run. */
    protected static AlertDialog dialog(FragmentActivity activity, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    protected static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
