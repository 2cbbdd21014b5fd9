/*
 * Robolectric tests of the consult chat as the app reaches it through ConsultChat. Each test
 * starts as a guest, with storage permission granted and a fresh host Activity, and opens
 * ChatActivity from the Intent that ConsultChat.open starts. The tests then check the chat user,
 * the rows shown, the stored messages and the permission request. ConsultChat keeps its user in
 * static fields, so setUp calls clearUser to keep one test's user from carrying into the next.
 */
package cn.xiaoneng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaoneng.a.ConsultChat;
import com.xiaoneng.xnchatui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.xiaoneng.activity.ChatActivity;
import cn.xiaoneng.config.ChatSettings;
import cn.xiaoneng.message.ChatMessage;
import cn.xiaoneng.message.TextMessage;

/** The consult chat as the app reaches it through ConsultChat: open, send, reopen, log in and out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConsultChatTest {

    private Application app;
    private Activity host;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConsultChat.clearUser();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Taps "online consult" and brings up the chat screen it starts. */
    private ActivityController<ChatActivity> openChat() {
        ConsultChat.open(host);
        // Robolectric records started activities instead of launching them. The recorded Intent is
        // taken here, and setup then runs ChatActivity from it to the resumed state.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ChatActivity.class, intent).setup();
    }

    private static void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.xn_chat_input)).setText(text);
        chat.findViewById(R.id.xn_chat_send).performClick();
    }

    /** The texts of the visitor's rows, top to bottom. */
    private static List<String> shown(ChatActivity chat) {
        ListView list = (ListView) chat.findViewById(R.id.xn_chat_list);
        ListAdapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        // A null adapter counts as no rows. Each row view is built fresh, without a convertView.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // Reads each row's content text view, since every row in these tests is a text
            // message.
            texts.add(((TextView) row.findViewById(R.id.sdk_tv_chatcontent)).getText().toString());
        }
        return texts;
    }

    private static List<String> stored(ChatActivity chat) {
        List<ChatMessage> messages = ChatSettings.getInstance().messageStore
                .loadMessages(chat.getIntent().getStringExtra("settingid"));
        List<String> texts = new ArrayList<>();
        // A null result counts as no messages, and every stored message is read as a TextMessage.
        for (ChatMessage m : messages == null ? Collections.<ChatMessage>emptyList() : messages) {
            texts.add(((TextMessage) m).content);
        }
        return texts;
    }

    @Test
    public void loginAndLogoutMoveTheChatUser() {
        // The user is set before the SDK has started, so ConsultChat keeps it and hands it over
        // when openChat starts the SDK.
        ConsultChat.setUser("1001", "小明");
        openChat();
        ChatSettings settings = ChatSettings.getInstance();
        assertEquals("1001", settings.shortUid);
        // Only the suffix of the full uid is checked; the rest of it comes from the SDK.
        assertTrue(settings.uid.endsWith("_ISME9754_1001"));
        assertEquals("小明", settings.userName);

        ConsultChat.clearUser();

        // After clearUser the SDK holds empty strings rather than null, together with a generated
        // guest uid.
        assertEquals("", settings.shortUid);
        assertNotEquals(-1, settings.uid.indexOf("_ISME9754_guest"));
        assertEquals("", settings.userName);
    }

    @Test
    public void theStudentsChatGoesWithTheStudent() {
        ConsultChat.setUser("1002", "小红");
        // Sends one message as the student, in the chat opened for that student.
        send(openChat().get(), "我是小红");

        ConsultChat.clearUser();
        // As a guest the list is empty, because changing the user ended the student's session.
        assertEquals(Collections.emptyList(), shown(openChat().get()));

        ConsultChat.setUser("1002", "小红");
        // Logging back in as the same student shows the earlier message again, so it was kept for
        // that user and not deleted.
        assertEquals(Arrays.asList("我是小红"), shown(openChat().get()));
    }

    @Test
    public void messagesAreListedAndStoredInSendingOrder() {
        ChatActivity chat = openChat().get();

        send(chat, "一");
        send(chat, "二");
        send(chat, "三");
        // Sending a message clears the input box.
        assertEquals("", ((EditText) chat.findViewById(R.id.xn_chat_input)).getText().toString());
        // A text of only spaces adds nothing, so the lists below still hold exactly three items.
        send(chat, "   ");

        assertEquals(Arrays.asList("一", "二", "三"), shown(chat));
        // The store holds the same three texts in the same order as the list.
        assertEquals(Arrays.asList("一", "二", "三"), stored(chat));
    }

    @Test
    public void chatStaysClosedWithoutStoragePermission() {
        // With the permission denied, open asks for it instead of starting ChatActivity.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        ConsultChat.open(host);

        Intent next = shadowOf(host).getNextStartedActivity();
        // Either nothing was started or something other than ChatActivity was; both count as the
        // chat staying closed.
        assertTrue(next == null || next.getComponent() == null
                || !ChatActivity.class.getName().equals(next.getComponent().getClassName()));
        // The last permission request must name the storage permission first.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(host).getLastRequestedPermission().requestedPermissions[0]);
    }
}
