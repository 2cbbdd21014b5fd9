/*
 * Abstract base for screens that show a video in a 16:9 box above a subclass-supplied fragment and
 * can switch to a landscape full-screen layout. onCreate builds both layout parameter sets and
 * adds the fragment, onResume creates the MediaController once, and control events from the player
 * drive toggleOrientation, finish or onCustomAction. The fullScreen field is the shared state:
 * toggleOrientation flips it and hands it to the player and the title area, while onBackPressed
 * and events 13 and 14 read it to leave full screen before leaving the activity.
 */
package com.belrefen.media.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belrefen.common.framework.BaseFragmentActivity;
import com.belrefen.media.MediaController;
import com.belrefen.media.MediaDataHolder;
import com.belrefen.media.R;
import com.belrefen.util.screen.ScreenHelper;
import com.belrefen.util.ui.listener.ControlListener;

public abstract class SmallMediaPlayActivity extends BaseFragmentActivity
		implements ControlListener, Runnable {

	// 控制容器
	protected FrameLayout titleArea;
	private View videoArea;

	protected FragmentTransaction fragmentTransaction;
	// 控制播放器
	private MediaController player;

	protected boolean needsInit;

	private LinearLayout.LayoutParams smallLayoutParams;
	private LinearLayout.LayoutParams fullLayoutParams;

	private boolean pendingResume;
	private boolean fullScreen = false;

	/**
	 * 设置是否隐藏标题区
	 * 
	 * @param hide
	 *            为true时隐藏标题区
	 */
	private void setTitleVisible(boolean hide) {
		// The player controls are hidden on every call, whatever the value of hide.
		if (null != player)
			player.showControls(false);
		if (hide)
			titleArea.setVisibility(View.GONE);
		else
			titleArea.setVisibility(View.VISIBLE);
	}

	private void toggleOrientation() {
		// The direction comes from the requested orientation, not the current one: any request
		// other than sensor portrait or portrait, including the unspecified default, is handled as
		// landscape and switches to the small box in portrait, so on a fresh activity the first
		// call selects the small layout.
		int orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
		int requested = getRequestedOrientation();
		if (requested != ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
				&& requested != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			videoArea.setLayoutParams(smallLayoutParams);
			ScreenHelper.setFullScreen(this, false);
			fullScreen = false;
		} else {
			orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
			videoArea.setLayoutParams(fullLayoutParams);
			ScreenHelper.setFullScreen(this, true);
			fullScreen = true;
		}
		if (null != player)
			player.setFullScreen(fullScreen);
		setTitleVisible(fullScreen);
		setRequestedOrientation(orientation);
	}

	/**
	 * Called once from onResume while needsInit is set; the player starts with whatever fullScreen
	 * holds at that moment.
	 */
	public void initPlayer() {
		player = new MediaController(videoArea, false, false);
		player.setControlListener(this);
		player.setFullScreen(fullScreen);
	}

	protected void setControlMode(int mode) {
		if (null != player) {
			player.setPlayMode(mode);
		}
	}

	/**
	 * 响应视频控制动作。
	 */
	@Override
	public void onControlEvent(View v, int id) {
		// Event 1 always toggles, 14 only leaves full screen, 13 leaves full screen or finishes
		// from the small layout, and 15 goes to the subclass.
		switch (id) {

		case 1: {
			toggleOrientation();
			break;
		}
		case 14: {
			if (fullScreen)
				toggleOrientation();
			break;
		}
		case 13: {
			if (fullScreen)
				toggleOrientation();
			else
				this.finish();
			break;
		}
		case 15:
			onCustomAction();
			break;
		}
	}

	public abstract Fragment createFragment();

	/**
	 * Called in onCreate after the fragment is added but before commit, so subclasses can put more
	 * operations on fragmentTransaction.
	 */
	public void onFragmentsReady() {
	}

	/**
	 * player is set only in initPlayer, so this must be called after the first onResume.
	 */
	public void setVideoSource(String url, int type) {
		player.loadBanner(url, type);
	}

	public abstract void onCustomAction();

	/**
	 * Besides stopping the player, resets the play type and current media kept in MediaDataHolder.
	 */
	@Override
	protected void onRelease() {
		super.onRelease();
		if (null != player)
			player.resetPlayer();
		MediaDataHolder.getInstance().setPlayType(0);
		MediaDataHolder.getInstance().currentMedia = null;
	}

	protected void stopPlayer() {
		if (null != player) {
			player.resetPlayer();
		}
	}

	/**
	 * Clears the shared MediaItem's play state before asking the player to refresh its current
	 * item.
	 */
	protected void backToDefaultScreen() {
		if (null != player) {
			MediaController.getMediaItem().clearState();
			player.refreshCurrentItem();
		}
	}

	@Override
	public final void onBackPressed() {
		// Back first leaves full screen; only a press in the small layout reaches the default
		// handling.
		if (fullScreen)
			toggleOrientation();
		else
			super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.media_video_group);

		videoArea = findViewById(R.id.gp_videoarea);
		needsInit = true;

		// 设置视频容器尺寸
		int width = getResources().getDisplayMetrics().widthPixels;
		// Example: a 1080-pixel-wide display gives a box 607 pixels high, since 1080 * 9 / 16 =
		// 607 in integer division.
		smallLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, width * 9 / 16);
		fullLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		titleArea = (FrameLayout) findViewById(R.id.media_fm_title);
		// 获取Fragment事务
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		// 添加视频区之外的fragment
		fragmentTransaction.add(R.id.media_fm_other, createFragment());
		onFragmentsReady();

		// Committed after onFragmentsReady so fragments added by subclasses go in the same
		// transaction.
		fragmentTransaction.commit();
	}

	@Override
	protected final void onPause() {
		super.onPause();
		// onPause is final, so every pause of a subclass stores the position and pauses playback
		// through savePosition.
		if (null != player) {
			player.savePosition();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Setting needsInit to true again makes the next onResume build a new player.
		if (needsInit) {
			needsInit = false;
			initPlayer();
		}
	}

	@Override
	public void run() {
		if (pendingResume) {
			pendingResume = false;
			player.resumeMedia();
		}
	}

}
