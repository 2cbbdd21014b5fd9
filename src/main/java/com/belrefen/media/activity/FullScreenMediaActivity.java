/*
 * Hosts a full-screen video player in its own activity, started through launch with a short mode
 * extra that decides how the MediaController is built and whether onDestroy stops it. The activity
 * is itself the Runnable posted on the video area: onCreate, onResume and control event 12 set one
 * of two pending flags and post it, and run consumes each flag once, either resuming media or
 * hiding the system bars. The finishing flag links onControlEvent to onPause and onBackPressed so
 * no position is saved right after a control-driven exit, and lastActiveTime, set in onResume, is
 * passed to StudyRecord.saveStats from onPause.
 */
package com.belrefen.media.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.belrefen.account.model.UserAccount;
import com.belrefen.common.stat.StudyRecord;
import com.belrefen.media.MediaController;
import com.belrefen.media.MediaDataHolder;
import com.belrefen.media.R;
import com.belrefen.media.controller.AbsVideoPlayerCtrl;
import com.belrefen.util.ui.listener.ControlListener;

public final class FullScreenMediaActivity extends Activity implements ControlListener,
		Runnable {

	private MediaController player;
	private View videoArea;
	private short mode;

	private boolean resumePending;
	private boolean uiRefreshPending;
	private long lastActiveTime;

	private int sdkVersion;

	private boolean finishing;
	private boolean firstResume;

	private void setupPlayer() {
		mode = getIntent().getShortExtra("key", (short) 0);

		videoArea = findViewById(R.id.gp_videoarea);

		// Modes 0 and 1 differ only in the third MediaController argument; any other mode value
		// creates no player.
		switch (mode) {
		case 0: {
			player = new MediaController(videoArea, true, true);
			player.setFullScreen(true);
			player.setControlListener(this);
			break;
		}
		case 1: {
			player = new MediaController(videoArea, true, false);
			player.setFullScreen(true);
			player.setControlListener(this);
			break;
		}
		}

		// 启用全屏
		sdkVersion = Build.VERSION.SDK_INT;
		// Layout flags are applied only above API level 16, and setFullScreen repeats the same
		// sdkVersion check, so both do nothing on older devices.
		if (sdkVersion > 16) {
			videoArea.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}
		// The bars themselves are hidden only when run sees uiRefreshPending after 255 ms and
		// calls setFullScreen(false), which adds the hide flags to these layout flags.
		uiRefreshPending = true;
		videoArea.postDelayed(this, 255);
	}

	/**
	 * The mode goes under the same "key" extra that setupPlayer reads with a default of 0.
	 */
	public static final void launch(short mode, Activity ctxt) {
		Intent intent = new Intent(ctxt, FullScreenMediaActivity.class);
		intent.putExtra("key", mode);
		ctxt.startActivity(intent);
	}

	/**
	 * requestWindowFeature has to run before setContentView, which is why onCreate calls this
	 * before inflating the layout.
	 */
	private final void setupWindow() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// 全屏显示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public void onControlEvent(View v, int id) {
		// Events 1, 13 and 14 close the activity and set finishing so the following onPause skips
		// savePosition once; event 12 schedules the bars to be hidden again after 255 ms.
		switch (id) {
		case 1:
		case 13:
		case 14:
			finishing = true;
			finish();
			break;
		case 12: {
			uiRefreshPending = true;
			videoArea.postDelayed(this, 255);
			break;
		}
		}
	}

	// showBars为false时同时隐藏状态栏与导航栏
	public final void setFullScreen(boolean showBars) {
		if (sdkVersion > 16) {
			// With showBars true only the two layout flags remain, so the content keeps its
			// full-screen layout while the bars show; false adds LOW_PROFILE, HIDE_NAVIGATION and
			// FULLSCREEN.
			int ver = showBars ? View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					: View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LOW_PROFILE
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN;
			videoArea.setSystemUiVisibility(ver);
		}
	}

	@Override
	public final void onBackPressed() {
		// If onControlEvent already set finishing, the position is not saved here.
		if (!finishing)
			player.savePosition();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupWindow();

		setContentView(R.layout.media_player_full);
		setupPlayer();
	}

	@Override
	protected void onDestroy() {
		// Only mode 0 stops the player when the activity is destroyed.
		if (0 == mode)
			player.resetPlayer();
		super.onDestroy();
	}

	@Override
	public final void onPause() {
		super.onPause();
		// A finish started from onControlEvent skips exactly one save and clears the flag, so
		// later pauses save again.
		if (!finishing)
			player.savePosition();
		else
			finishing = false;

		// Stats are written only when more than 2000 ms passed since lastActiveTime; playType 1
		// records category 3, playType 2 records category 2, any other type records nothing.
		// Example: resumed at t and paused at t+1500 writes nothing and keeps lastActiveTime
		// unchanged.
		if (System.currentTimeMillis() - lastActiveTime > 2000) {
			if (1 == MediaDataHolder.getInstance().playType) {
				StudyRecord.saveStats(this,
						UserAccount.getInstance().getStudentId(),
						3, lastActiveTime);
			} else if (2 == MediaDataHolder.getInstance().playType) {
				StudyRecord.saveStats(this,
						UserAccount.getInstance().getStudentId(),
						2, lastActiveTime);
			}

			lastActiveTime = System.currentTimeMillis();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// While the screen is off no playback work is scheduled; only lastActiveTime is refreshed
		// below.
		if (((PowerManager) getSystemService(POWER_SERVICE)).isScreenOn()) {
			switch (mode) {
			// In mode 1 the shared MediaItem decides: an active state (1 or 2) re-registers this
			// activity as listener and resumes after 31 ms, otherwise the activity closes.
			case 1: {
				if (null == player)
					break;

				if (AbsVideoPlayerCtrl.getMediaItem().isActive()) {
					player.setControlListener(this);
					resumePending = true;
					videoArea.postDelayed(this, 31);
				} else {
					finish();
				}
				break;
			}
			default: {
				// firstResume is false on the first on-screen resume after creation, so that one
				// posts nothing; every later on-screen resume schedules resumeMedia after 31 ms.
				if (null != videoArea && firstResume) {
					resumePending = true;
					videoArea.postDelayed(this, 31);
				}
				firstResume = true;
				break;
			}
			}
		}

		lastActiveTime = System.currentTimeMillis();

	}

	@Override
	public void run() {
		// Both flags may be set for one run; the resume happens before the bar change, and each
		// flag is cleared before acting so one post performs each action once.
		if (resumePending) {
			resumePending = false;
			player.resumeMedia();
		}
		if (uiRefreshPending) {
			uiRefreshPending = false;
			setFullScreen(false);
		}
	}
}
