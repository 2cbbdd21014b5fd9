/*
 * Checks AppState's start-up version check against a StubServer started once for the class. The
 * seed's version entry is saved as JSON text and put back after each test, and the paused and
 * loading flags are cleared before and after each test, so every test starts from the seed's
 * version. check runs startDefaultTask, joins its thread and idles the main looper; the tests then
 * read the fields the check set on the AppState singleton.
 */
package com.belrefen.home.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.belrefen.util.AppState;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.StubServer;

/** The start-up version check: the update dialog is asked for only when the server offers a newer version. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VersionCheckTaskTest {

    private static StubServer server;
    /**
     * Kept as text so restore can build a separate object each time, undoing the put calls the
     * tests make on the live entry.
     */
    private static String seedVersion;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
        seedVersion = server.seed.getJSONObject("version").toString();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void reset() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AppState.getInstance().setContext(app);
        // AppState is a shared singleton, so flags left by an earlier test are cleared here.
        AppState.getInstance().paused = false;
        AppState.getInstance().loading = false;
    }

    @After
    public void restore() throws Exception {
        server.seed.put("version", new JSONObject(seedVersion));
        AppState.getInstance().paused = false;
        AppState.getInstance().loading = false;
    }

    /** Runs the check the way the splash screen starts it (AppState.startDefaultTask) and waits for it. */
    private static AppState check() throws InterruptedException {
        AppState.getInstance().startDefaultTask();
        AppState.getInstance().task.join();
        shadowOf(Looper.getMainLooper()).idle();
        return AppState.getInstance();
    }

    @Test
    public void newerVersionAsksForTheUpdateDialogAndSameVersionDoesNot() throws Exception {
        // The seed's version is the app's own (versionCode 1).
        assertFalse(check().paused);

        // Both fields change in the shared seed object; restore puts the saved copy back
        // afterwards.
        server.seed.getJSONObject("version").put("appVersion", 2).put("vtype", 2);
        AppState state = check();
        assertTrue(state.paused);
        assertTrue(state.loading);
        assertEquals(2, state.type);
        assertEquals("发现新版本", state.title);
        // type takes vtype's 2, and title and extra hold the title and the download address taken
        // from the server's answer.
        assertEquals("http://api.example/download/app.apk", state.extra);
    }

    @Test
    public void newerVersionWithoutAnUpdateTypeIsNotOffered() throws Exception {
        server.seed.getJSONObject("version").put("appVersion", 5).put("vtype", 0);
        AppState state = check();
        assertFalse(state.paused);
        assertFalse(state.loading);
        // count still takes appVersion 5 even though, with vtype 0, paused and loading stay false.
        assertEquals(5, state.count);
    }
}
