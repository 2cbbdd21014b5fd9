/*
 * Shows one chat's message list and sends what the visitor types, for the chat whose setting id
 * arrives in the "settingid" extra. onCreate looks up that chat's ChatSession, registers this
 * window with SessionManager and attaches it through ChatManager. After that, the chat's events
 * arrive through the public on* methods. onListUpdate builds or refreshes the ChatAdapter from the
 * session's message list. onVisitor stores peer details in the session. Notices, warnings and
 * errors become toasts, and the other events are only logged. onDestroy undoes the registration,
 * but only if the manager still points at this window.
 */
package cn.xiaoneng.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import cn.xiaoneng.chat.ChatAdapter;
import cn.xiaoneng.chat.ChatManager;
import cn.xiaoneng.chat.PeerInfo;
import cn.xiaoneng.message.ChatMessage;
import cn.xiaoneng.result.ResultInfo;
import cn.xiaoneng.session.ChatSession;
import cn.xiaoneng.session.SessionManager;
import cn.xiaoneng.util.Logger;

import com.xiaoneng.xnchatui.R;

import java.util.List;

/**
 * The chat window (started by SessionManager with the extra "settingid"): lists the chat's
 * messages and sends what the visitor types. The chat session passes the engine's events here
 * while this window is the manager's chat page.
 */
public class ChatActivity extends Activity {
	/** the input bar (ChatAdapter places its copy popup above it) */
	public View bottomLayout;
	private ListView listView;
	private EditText input;
	/**
	 * Stays null until the first onListUpdate that carries a list, so the other handlers check it
	 * before notifying.
	 */
	private ChatAdapter adapter = null;
	private ChatSession session;
	private String settingId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xn_chat_activity);
		settingId = getIntent().getStringExtra("settingid");
		// Both the extra and the session it finds may be null; onResume, onListUpdate and
		// onVisitor then do nothing.
		session = SessionManager.getInstance().getSession(settingId);
		bottomLayout = findViewById(R.id.xn_chat_bottom);
		listView = (ListView) findViewById(R.id.xn_chat_list);
		input = (EditText) findViewById(R.id.xn_chat_input);
		findViewById(R.id.xn_chat_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.xn_chat_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = input.getText().toString();
				// Whitespace-only input is not sent and stays in the box; any other text is sent
				// as typed, untrimmed.
				if (text.trim().length() == 0) {
					return;
				}
				ChatManager.getInstance().sendTextMessage(settingId, text);
				input.setText("");
			}
		});
		// Registers this window as the manager's chat page first, then tells ChatManager that the
		// window for settingId is open.
		SessionManager.getInstance().setChatActivity(this);
		ChatManager.getInstance().attachWindow(settingId);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (session != null) {
			// Clears the session's isJumping flag each time the window comes back to the front.
			session.isJumping = false;
		}
	}

	@Override
	protected void onDestroy() {
		if (adapter != null) {
			// Lets the adapter stop any playback it holds before the window goes away.
			adapter.resetPlaying();
		}
		// Only clears the registration while it still names this window, so a newer chat window
		// that registered later keeps its place.
		if (SessionManager.getInstance().getActivityFor(session) == this) {
			SessionManager.getInstance().setChatActivity(null);
		}
		super.onDestroy();
	}

	public void onListUpdate(String sessionKey, List<ChatMessage> messages, ChatMessage item, int count) {
		if (session == null || messages == null) {
			return;
		}
		// A different list object, or no adapter yet, means a new adapter over the session's new
		// list; the same list only needs a redraw. For example, a second update with the same list
		// only calls notifyDataSetChanged.
		if (adapter == null || session.messages != messages) {
			session.messages = messages;
			adapter = new ChatAdapter(this, session, 0, this);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		// Scrolls to the last row, which is the newest message.
		listView.setSelection(adapter.getCount() - 1);
	}

	public void onVisitor(String sessionKey, String visitorId, PeerInfo info) {
		if (session != null && visitorId != null && info != null) {
			// The map is keyed by visitor id, so a repeat id replaces the stored PeerInfo.
			session.peers.put(visitorId, info);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	public void onVisitorUpdate(String sessionKey, String visitorId, PeerInfo info, boolean isTransfer) {
		// Handled exactly as onVisitor, whatever isTransfer is.
		onVisitor(sessionKey, visitorId, info);
	}

	public void onNotice(String sessionKey, String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void onWarning(String sessionKey, String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void onError(String error) {
		Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
	}

	public void onStatusChanged(int status) {
		Logger.debug("chat status " + status);
	}

	public void onMessage(String sessionKey, int code) {
		Logger.debug("chat message " + sessionKey + " " + code);
	}

	public void onSessionEvent(String sessionKey, int state, int usertype, int code) {
		Logger.debug("chat session " + sessionKey + " " + state + " " + usertype + " " + code);
	}

	public void onResult(String sessionKey, ResultInfo resultInfo) {
		Logger.debug("chat result " + sessionKey + " " + (resultInfo != null ? resultInfo.code : 0));
	}

	public void onProgress(int progress) {
		Logger.debug("chat progress " + progress);
	}

	public void onVisitorWarning(String sessionKey, String visitorId, PeerInfo info) {
		Logger.debug("chat visitor warning " + visitorId);
	}
}
