/*
 * Runs SendAppToken against a loopback TokenServer and against a port with nothing listening, then
 * checks the Globals helpers for preferences, connectivity and the font. Globals.url_gcm is a
 * static field that each network test repoints, so restoreUrl puts the configured value back after
 * every test. Waiting on get() lets the assertions run only after the task has finished.
 */
package application.master.volumecontrol.com.SplashExit.GCM;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import application.master.volumecontrol.com.AppTestBase;
import application.master.volumecontrol.com.SplashExit.Global.Globals;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tokenserver.TokenServer;

@RunWith(RobolectricTestRunner.class)
public class SendAppTokenTest extends AppTestBase {
    /**
     * Captured when JUnit builds the test instance, before the test body changes the static URL.
     */
    private final String configuredUrl = Globals.url_gcm;

    @After
    public void restoreUrl() {
        Globals.url_gcm = configuredUrl;
    }

    @Test
    public void registersTheGivenTokenAndRemembersIt() throws Exception {
        // Port 0 lets the system pick a free port, and getPort() reads the one chosen.
        TokenServer server = new TokenServer(0);
        server.start();
        try {
            Globals.url_gcm = "http://127.0.0.1:" + server.getPort() + "/";
            new SendAppToken(app).execute("device-token-1").get();
        } finally {
            // Stopped in finally, so a failing request does not leave the server running into
            // later tests.
            server.stop();
        }
        assertEquals(1, server.getRegistrations().size());
        assertArrayEquals(new String[]{Globals.APP_ID, "device-token-1"}, server.getRegistrations().get(0));
        assertTrue(Globals.getPrefBoolean(app, Globals.TOKEN));
    }

    @Test
    public void serverDownLeavesTheFlagFalse() throws Exception {
        // Binding and then closing a socket yields a port with nothing listening, so the post
        // cannot connect and the token flag must stay false.
        ServerSocket closed = new ServerSocket(0);
        int port = closed.getLocalPort();
        closed.close();
        Globals.url_gcm = "http://127.0.0.1:" + port + "/";
        new SendAppToken(app).execute("device-token-1").get();
        assertFalse(Globals.getPrefBoolean(app, Globals.TOKEN));
    }

    @Test
    public void globalsAnswerFromPreferencesConnectivityAndAssets() {
        assertEquals("", Globals.getPrefString(app, Globals.SPLASH_JSON));
        Globals.setPrefString(app, Globals.SPLASH_JSON, "[]");
        Globals.setPrefBoolean(app, Globals.TOKEN, true);
        assertEquals("[]", Globals.getPrefString(app, Globals.SPLASH_JSON));
        assertTrue(Globals.getPrefBoolean(app, Globals.TOKEN));
        // A null context is expected to give the defaults, an empty string and false, rather than
        // throw.
        assertEquals("", Globals.getPrefString(null, Globals.SPLASH_JSON));
        assertFalse(Globals.getPrefBoolean(null, Globals.TOKEN));

        assertTrue(Globals.CheckNet(app));
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, CheckNet is expected to report false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(Globals.CheckNet(app));

        assertNotNull(Globals.setFont(app));
    }
}
