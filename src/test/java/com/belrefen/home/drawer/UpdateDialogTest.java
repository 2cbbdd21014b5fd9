/*
 * Checks that a version offered at start leads to the update dialog, using a StubServer whose
 * version entry is raised to appVersion 2 for the whole class. updateDialog runs AppState's start
 * task to its end and expects paused to be set. It then calls showUpdate with a plain activity,
 * takes the intent that call started, and builds CustomDialogActivity from it. The test sets vtype
 * on the server before the check and reads which buttons the dialog shows.
 */
package com.belrefen.home.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.belrefen.util.AppState;
import com.ixberix.tiku.yhzp.CustomDialogActivity;
import com.ixberix.tiku.yhzp.R;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.StubServer;

/** A newer version offered at start opens the update dialog on the next page shown. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UpdateDialogTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
        // The entry is copied through its JSON text before appVersion changes, so the edit goes
        // into a new object that replaces the old one in seed.
        server.seed.put("version", new JSONObject(server.seed.getJSONObject("version").toString())
                .put("appVersion", 2));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static CustomDialogActivity updateDialog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The start task is run with READ_PHONE_STATE granted to the application.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AppState state = AppState.getInstance().setContext(app);
        state.startDefaultTask();
        state.task.join();
        // paused set means the start task found the newer version and is holding the update for
        // the next page.
        assertTrue(state.paused);

        // What a page's onResume does while the update is pending.
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        state.showUpdate(page);
        // showUpdate clears paused and starts CustomDialogActivity with a short KEY extra of 18.
        assertFalse(state.paused);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(CustomDialogActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(18, next.getShortExtra("KEY", (short) 0));
        CustomDialogActivity dialog = Robolectric.buildActivity(CustomDialogActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void forcedUpdateOffersOnlyTheUpdateButton() throws Exception {
        server.seed.getJSONObject("version").put("vtype", 2);
        CustomDialogActivity dialog = updateDialog();
        TextView now = (TextView) dialog.findViewById(R.id.btn_confirm);
        assertEquals(View.VISIBLE, now.getVisibility());
        assertEquals("立即更新", now.getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_update).getVisibility());
        // Sets vtype back to 1 after the check; if an assertion above fails, this line does not
        // run.
        server.seed.getJSONObject("version").put("vtype", 1);
    }
}
