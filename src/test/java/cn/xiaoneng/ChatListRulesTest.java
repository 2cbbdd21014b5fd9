/*
 * Checks, under Robolectric, how ChatAdapter picks a row type and a view for each ChatMessage
 * subclass, and how ChatStore saves and reloads them. The static from helper stamps each message
 * with a user id, a message id, a fixed setting id and a strictly rising time, so messages keep
 * their list order. adapter wraps a list in a ChatSession and hands it to a ChatAdapter, and rows
 * reads back its view types in order. The store test grants storage permission and opens
 * ConsultChat on a live activity before it reads the store from ChatSettings.
 */
package cn.xiaoneng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaoneng.a.ConsultChat;
import com.xiaoneng.xnchatui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.xiaoneng.chat.ChatAdapter;
import cn.xiaoneng.config.ChatSettings;
import cn.xiaoneng.message.CardMessage;
import cn.xiaoneng.message.ChatMessage;
import cn.xiaoneng.message.EvaluateMessage;
import cn.xiaoneng.message.ImageMessage;
import cn.xiaoneng.message.SystemMessage;
import cn.xiaoneng.message.TextMessage;
import cn.xiaoneng.message.VideoMessage;
import cn.xiaoneng.session.ChatSession;
import cn.xiaoneng.session.SessionManager;
import cn.xiaoneng.storage.ChatStore;

/** How the chat list and the message store treat each kind of message. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChatListRulesTest {

    private static final String VISITOR = "kf_9754_ISME9754_guest1";
    private static final String AGENT = "kf_9754_ISME9754_T2D_agent1";

    /**
     * Shared by every test in the class and never reset, so it only rises: the first from call
     * gets time 1700000000001, the next 1700000000002, and so on.
     */
    private static int sent = 0;

    /** A message of userId, each one a millisecond after the one before. */
    private static <T extends ChatMessage> T from(T m, String userId) {
        m.userId = userId;
        // The id is user id, type and subtype joined as they stand at this call, so a subtype set
        // after from (as custom's 101 below) is not part of it.
        m.msgId = userId + m.type + m.subType;
        m.settingId = "kf_9754_1000";
        m.time = 1700000000000L + (++sent);
        return m;
    }

    private static ChatAdapter adapter(List<ChatMessage> messages) {
        // The session is given only a key and the setting id; its messages field is then replaced,
        // so the adapter sees the list passed in through its session.
        ChatSession session = new ChatSession(SessionManager.getInstance(), "key", "kf_9754_1000", null, null, null, null);
        session.messages = messages;
        return new ChatAdapter(RuntimeEnvironment.getApplication(), session, 0, null);
    }

    /**
     * Collects getItemViewType for every position below getCount, which gives the adapter's row
     * type per message in list order.
     */
    private static List<Integer> rows(List<ChatMessage> messages) {
        ChatAdapter adapter = adapter(messages);
        List<Integer> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(adapter.getItemViewType(i));
        }
        return rows;
    }

    @Test
    public void messageTypesMapToTheirRows() {
        ImageMessage agentPicture = from(new ImageMessage(), AGENT);
        agentPicture.sourceUrl = "http://file.example/a.png";
        ImageMessage myPicture = from(new ImageMessage(), VISITOR);
        myPicture.localPath = "/sdcard/a.jpg";
        ImageMessage myGif = from(new ImageMessage(), VISITOR);
        myGif.localPath = "/sdcard/a.gif";
        TextMessage custom = from(new TextMessage(), VISITOR);
        custom.subType = 101;
        SystemMessage notice = from(new SystemMessage(), "system");

        List<ChatMessage> messages = Arrays.asList(
                from(new TextMessage(), AGENT), from(new TextMessage(), VISITOR), custom,
                agentPicture, myPicture, myGif,
                from(new EvaluateMessage(), AGENT), from(new EvaluateMessage(), VISITOR),
                notice, from(new CardMessage(), AGENT), from(new VideoMessage(), VISITOR));

        // Expected types follow the list order: agent text 0, visitor text 1, visitor text with
        // subtype 101 14, agent picture 2, visitor picture 3, visitor .gif 7, agent and visitor
        // evaluate messages 4 and 5, system notice 8, agent card 9, visitor video 12; the .gif
        // path alone sets myGif apart from myPicture.
        assertEquals(Arrays.asList(0, 1, 14, 2, 3, 7, 4, 5, 8, 9, 12), rows(messages));
    }

    /** Each kind gets a row, and a row drawn again for its recycled view shows only its own message. */
    @Test
    public void rowsAreDrawnForEveryKindAndRedrawnOverTheirOldContent() {
        TextMessage custom = from(new TextMessage(), VISITOR);
        custom.subType = 101;
        custom.content = "订单 1001";
        TextMessage menu = from(new TextMessage(), AGENT);
        menu.isMenu = true;
        menu.content = "请选择 http://www.example.com/a\n[1]课程\n[2]人工";
        ChatAdapter adapter = adapter(Arrays.<ChatMessage>asList(custom, menu,
                from(new VideoMessage(), AGENT), from(new CardMessage(), VISITOR)));
        assertEquals(4, adapter.getCount());

        // Each row is drawn, then drawn again with its own view as convertView; the custom row
        // must still hold one child in rl_custommsg after the second draw, not one per draw.
        View customRow = adapter.getView(0, adapter.getView(0, null, null), null);
        assertEquals(1, ((ViewGroup) customRow.findViewById(R.id.rl_custommsg)).getChildCount());
        View menuRow = adapter.getView(1, adapter.getView(1, null, null), null);
        Spanned title = (Spanned) ((TextView) menuRow.findViewById(R.id.msgTitle)).getText();
        // indexOf finds where the link starts in the title, and the span lookup covers its first
        // character.
        int link = title.toString().indexOf("http://www.example.com/a");
        ClickableSpan[] spans = title.getSpans(link, link + 1, ClickableSpan.class);
        // The link must carry exactly one ClickableSpan, and that span must not be a URLSpan.
        assertEquals(1, spans.length);
        assertFalse(spans[0] instanceof URLSpan);
        // The video and card rows are drawn once with no recycled view; only that a view comes
        // back is checked.
        assertNotNull(adapter.getView(2, null, null));
        assertNotNull(adapter.getView(3, null, null));
    }

    @Test
    public void storedMessagesComeBackAsTheirKind() {
        // Write permission is granted on the shadow application before ConsultChat.open, and
        // clearUser drops any user left by earlier tests; the message store is read from
        // ChatSettings only after open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConsultChat.clearUser();
        ConsultChat.open(Robolectric.buildActivity(Activity.class).setup().get());
        ChatStore store = ChatSettings.getInstance().messageStore;
        ImageMessage picture = from(new ImageMessage(), VISITOR);
        picture.localPath = "/sdcard/b.jpg";
        EvaluateMessage voice = from(new EvaluateMessage(), AGENT);
        voice.remoteUrl = "http://file.example/v.amr";
        voice.duration = 7;
        VideoMessage video = from(new VideoMessage(), VISITOR);
        video.videoUrl = "http://file.example/v.mp4";

        // All three are saved under one setting id and loaded back by it; the asserts rely on
        // loadMessages returning them in save order, as their own subclasses, with each kind's own
        // fields intact.
        store.saveMessage(picture, "kf_9754_1000");
        store.saveMessage(voice, "kf_9754_1000");
        store.saveMessage(video, "kf_9754_1000");
        List<ChatMessage> loaded = store.loadMessages("kf_9754_1000");

        assertEquals(3, loaded.size());
        assertTrue(loaded.get(0) instanceof ImageMessage);
        assertEquals("/sdcard/b.jpg", ((ImageMessage) loaded.get(0)).localPath);
        assertEquals(7, ((EvaluateMessage) loaded.get(1)).duration);
        assertEquals("http://file.example/v.mp4", ((VideoMessage) loaded.get(2)).videoUrl);
    }
}
