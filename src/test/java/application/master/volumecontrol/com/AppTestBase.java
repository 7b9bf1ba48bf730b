package application.master.volumecontrol.com;

import android.app.Application;

import application.master.volumecontrol.com.autoprofiles.AutoProfileHelper;
import application.master.volumecontrol.com.data.ProfilesData;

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

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
