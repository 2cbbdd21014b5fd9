/*
 * Runs a small media player screen whose body is a chapter picker and whose top is a title bar.
 * createFragment builds the chapter fragment and onFragmentsReady adds the title fragment to the
 * transaction, both with this activity as UI listener, so their events come back through onEvent.
 * Choosing a chapter (key 137) sets the title and exam subject, loads the course into the playlist
 * and plays its video. Other keys open account, question bank, consult or dialog screens, or stop
 * playback.
 */
package com.ixberix.tiku.yhzp;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.belrefen.common.stat.ToastUtil;
import com.belrefen.media.activity.SmallMediaPlayActivity;
import com.belrefen.tiku.fragment.PickChapterFragment;
import com.belrefen.tiku.fragment.PickTitleFragment;
import com.belrefen.tiku.model.Chapter;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.util.playlist.PlaylistManager;
import com.belrefen.util.ui.listener.CalendarListener;
import com.xiaoneng.a.ConsultChat;

public class PickChapterMediaActivity extends SmallMediaPlayActivity implements
		CalendarListener {


	public static final void start(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, PickChapterMediaActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
	}

	@Override
	public void onEvent(short key, Object... args) {
		switch (key) {
		case 100:
			AccountActivity.start(this, (short) 1);
			break;
		case 103:
			TikuActivity.start(this, (short) 103);
			break;
		case 107:
			ConsultChat.open(this);
			break;
		case 108:
			CustomDialogActivity.start(this, (short) 108);
			CustomDialogActivity.start(this, (short) 101);
			break;
		case 137:
			// args[0] is read without a length check, so key 137 must be sent with at least one
			// argument; a null or non-Chapter argument is ignored.
			Object obj = args[0];
			if (obj != null && obj instanceof Chapter) {
				Chapter info = (Chapter) obj;
				// The title fragment exists only after onFragmentsReady, hence the null check.
				if(titleFragment!=null){
					titleFragment.showTitle(info.getTitle());
				}
				ExamState.getInstance().subject = info.getTitle();
				PlaylistManager.getInstance().loadCourse(info);
				onControlEvent(null, 14);
				setControlMode(R.string.tk_video_introduce);
				setVideoSource(info.getVideoPath(), R.drawable.media_small_screen_default_img);
			}
			break;
		case 138:
			stopPlayer();
			finish();
			break;
		// Key 1077 shows dialog 101, sets needsInit so the screen is set up again, and stops
		// playback without finishing.
		case 1077:
			CustomDialogActivity.start(this, (short) 101);
			needsInit = true;
			stopPlayer();
			break;
		}
	}

	@Override
	protected void onRelease() {
		super.onRelease();
		stopPlayer();
		// The chapter list is no content fragment of the base class, so its requests are released here.
		mediaFragment.onRelease();
	}


	/**
	 * 视频播放的fragment
	 * 
	 */
	private PickChapterFragment mediaFragment;


	/**
	 * 
	 * 视频标题的fragment
	 * 
	 */
	private PickTitleFragment titleFragment;

	@Override
	public Fragment createFragment() {
		mediaFragment = new PickChapterFragment();
		mediaFragment.setUiListener(this);
		return mediaFragment;
	}

	@Override
	public void onFragmentsReady() {
		titleArea.setVisibility(View.VISIBLE);
		titleFragment = new PickTitleFragment();
		titleFragment.setUiListener(this);
		FrameLayout title = (FrameLayout) findViewById(R.id.media_fm_title);
		// From API 19 the status bar is made translucent, so the title area is made taller by the
		// status bar height to keep the title below it.
		if(Build.VERSION.SDK_INT >= 19){
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.gen_height_titlebar)+getStatusBarHeight());
	        title.setLayoutParams(lp);
		}
		fragmentTransaction.add(R.id.media_fm_title, titleFragment);
	}
	
	@Override
	public void onCustomAction() {
		ToastUtil toastUtil = new ToastUtil(this);
		toastUtil.showToast(R.string.media_hint_no_video);
	}

}
