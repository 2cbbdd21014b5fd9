/*
 * Robolectric test that opening the consult chat makes the SDK fetch the site's servers from the
 * test backend and keep them in two places: in ChatSettings, looked up by site id, and in
 * preferences under the site id.
 */
package cn.xiaoneng;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import com.xiaoneng.a.ConsultChat;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.Backend;
import cn.xiaoneng.config.ChatSettings;
import cn.xiaoneng.config.ServerInfo;
import cn.xiaoneng.xpush.util.PrefUtil;

/** Opening the chat asks the flash server for the site's servers and keeps them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChatServersTest {

    /**
     * JUnit applies a ClassRule once around all the tests of the class, so a single backend serves
     * every test.
     */
    @ClassRule
    public static final Backend BACKEND = new Backend();

    @Test
    public void openingTheChatKeepsTheSitesServers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Starts the SDK without waiting for the server lookup, so the result is polled for below.
        ConsultChat.open(Robolectric.buildActivity(Activity.class).setup().get());
        ChatSettings settings = ChatSettings.getInstance();

        ServerInfo info = null;
        // Polls up to 100 times at 50 ms each, about five seconds in all, and stops as soon as
        // getServerInfo returns non-null.
        for (int i = 0; i < 100 && info == null; i++) {
            Thread.sleep(50);
            info = settings.getServerInfo(settings.siteId);
        }

        // The stored preference holds the two push server urls joined by "@@".
        assertEquals("http://chat.xiaoneng.example/xpushim@@http://chat.xiaoneng.example/thirdpush",
                PrefUtil.getString(app, settings.siteId, null));
        // If polling ran out, info is still null here, and this line throws NullPointerException
        // instead of failing an assertion.
        assertEquals("http://chat.xiaoneng.example/func/chat.php", info.tchatGoUrl);
        assertEquals("tcp://chat.xiaoneng.example:1883", info.imMqttServer);
    }
}
