/*
 * Runs the settings screen: a push switch, cache size and clearing, feedback and system message
 * entries, update check, hotline call and logout. onInit starts a VersionTask, which supplies the
 * hotline number, and a CacheSizeTask that measures the cache and files directories. Network-style
 * results come back through onResult, keyed by JsonApiRequest.getCode, while cache tasks report
 * through onFinished, keyed by the raw short code. onResume refreshes the home data that the push
 * switch writes to, and re-reads the unread message count and update badge.
 */
package com.belrefen.setting.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrefen.account.model.UserAccount;
import com.belrefen.common.framework.ConfirmDialog;
import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.common.framework.TitleBarFragment;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.common.stat.DebugFlags;
import com.belrefen.common.stat.FileUtils;
import com.belrefen.common.stat.SharedPrefs;
import com.belrefen.common.ui.SlideSwitcher;
import com.belrefen.home.adapter.HomeDataHolder;
import com.belrefen.home.model.HomeData;
import com.belrefen.setting.task.CacheSizeTask;
import com.belrefen.setting.task.PushTask;
import com.belrefen.setting.task.VersionTask;
import com.belrefen.util.AppState;
import com.belrefen.util.net.ResultCallback;
import com.ixberix.tiku.yhzp.AccountActivity;
import com.ixberix.tiku.yhzp.IndexActivity;
import com.ixberix.tiku.yhzp.R;
import com.ixberix.tiku.yhzp.SettingsActivity;
import com.umeng.message.PushAgent;

import java.io.File;

public class SettingFragment extends TitleBarFragment implements SlideSwitcher.OnSlideListener,
		CacheSizeTask.CacheListener, ResultCallback {

	private VersionTask versionTask;
	private CacheSizeTask cacheSizeTask;
	private CacheSizeTask clearCacheTask;
	private PushTask pushTask;

	private TextView versionText;
	private TextView cacheSizeText;
	private SlideSwitcher pushSwitcher;
	private TextView msgCountText;
	private Button logoutButton;
	private TextView hotlineText;
	private String hotline;

	private HomeData homeData;

	private View updateTag;

	/**
	 * Each of these rows gets this fragment as its click listener in onInit and is dispatched in
	 * onClick.
	 */
	private int[] menuIds = { 
			R.id.st_sysem_message, 
			R.id.st_clear_cache, 
			R.id.st_feedback,
			R.id.st_hotline, 
			R.id.st_update
	};

	@Override
	protected int getLayoutId() {
		return R.layout.st_fm_index;
	}

	@Override
	public void onInit() {

		createBackButton();
		setTitle(getString(R.string.st_title));

		logoutButton = (Button) titleBar.findViewById(R.id.logout);

		logoutButton.setOnClickListener(this);

		// The button is hidden when logged out, but its listener is still attached.
		if (!UserAccount.getInstance().isLoggedIn()) {
			logoutButton.setVisibility(View.GONE);
		}

		pushSwitcher = (SlideSwitcher) titleBar.findViewById(R.id.switch_btn);
		pushSwitcher.setSlideListener(this);
		// push 存状态
		boolean isOpen = SharedPrefs.getBoolean2(activity, "open_push", true);
		// Home data wins over the stored preference: if the stored value is true but home data
		// says false, the preference is rewritten to false and the switch shows off.
		if (HomeDataHolder.getInstance().getHomeData(activity) != null) {
			boolean pushLive = HomeDataHolder.getInstance().getHomeData(activity).isPushLiveSet();
			if (isOpen != pushLive) {
				isOpen = pushLive;
				SharedPrefs.putBoolean2(activity, "open_push", isOpen);
			}
		}
		pushSwitcher.setOpen(isOpen);
		for (int id : menuIds) {
			titleBar.findViewById(id).setOnClickListener(this);
		}
		hotlineText = (TextView) titleBar.findViewById(R.id.hotline_text);

		msgCountText = (TextView) titleBar.findViewById(R.id.msg_count_text);

		cacheSizeText = (TextView) titleBar.findViewById(R.id.cache_size_text);

		versionText = (TextView) titleBar.findViewById(R.id.tv_version_code);
		String ver = CommonUtils.getVersionName(activity);
		if (DebugFlags.debugMode) {
			ver = ver + " (Test Version)";
		}
		versionText.setText(ver);
		// Code 2 comes back through onResult as case 2, which sets both the hotline field and its
		// text.
		versionTask = new VersionTask(this, (short) 2);
		versionTask.start();
		// Only the label is filled here; the hotline field used for dialling is assigned only in
		// onResult.
		hotlineText.setText(versionTask.getPhone());

		// The measured set includes the files directory, unlike the two cache directories cleared
		// from onClick.
		File[] files = new File[] { FileUtils.getAnyCacheDir(activity, ""),
				FileUtils.getInternalCacheDir(activity, ""), FileUtils.getAnyFilesDir(activity, "") };
		// 4096 and 8192 tell a size count apart from a clear in onFinished.
		cacheSizeTask = new CacheSizeTask(files, (short) 4096, this);
		cacheSizeTask.start();

		updateTag = titleBar.findViewById(R.id.vw_tag_update_apk);
	}

	@Override
	public void onRelease() {
		cacheSizeTask.cancel();
	}

	@Override
	public void onResult(short what) {
		// getCode extracts the request code, so 2 and 3838 match the shorts passed to VersionTask
		// and startTask.
		switch (JsonApiRequest.getCode(what)) {
		case 2:
			hotline = versionTask.getPhone();
			hotlineText.setText(versionTask.getPhone());
			break;
		case 3838:
			dismissLoading();
			// The update dialog is shown only when type is nonzero and paused is set; otherwise a
			// "current version" toast appears.
			if (AppState.getInstance().type != 0 && AppState.getInstance().paused) {
				AppState.getInstance().showUpdate(activity);
			} else {
				showToast(R.string.new_version_currnet);
			}
			break;
		}
	}

	@Override
	public void onSlideChanged(SlideSwitcher slideSwitcher, boolean open) {
		// The held home data is what the switch is set from when the settings open again.
		if (homeData != null) {
			homeData.setPushLiveSet(open);
		}
		if (open) {
			// "2" is sent when switching on and "1" when switching off. Request code 1 has no case
			// in onResult, so the reply changes nothing on screen.
			pushTask = new PushTask(this, (short) 1, "2");
			pushTask.start();
			// The preference is written at once, without waiting for the task, and onInit reads it
			// back next time.
			SharedPrefs.putBoolean2(activity, "open_push", true);
			PushAgent.getInstance(activity);
		} else {
			pushTask = new PushTask(this, (short) 1, "1");
			pushTask.start();
			SharedPrefs.putBoolean2(activity, "open_push", false);
			PushAgent.getInstance(activity);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.gen_btn_topleft:
			finishActivity();
			break;
		case R.id.st_sysem_message:
			// System messages and feedback both need a login; otherwise the account screen opens
			// with code 1.
			if (UserAccount.getInstance().isLoggedIn()) {
				IndexActivity.start(activity, (short) 4);
			} else {
				AccountActivity.start(activity, (short) 1);
			}
			break;
		case R.id.st_feedback:
			if (UserAccount.getInstance().isLoggedIn()) {
				SettingsActivity.start(activity, (short)2);
			} else {
				AccountActivity.start(activity, (short) 1);
			}
			break;
		case R.id.st_clear_cache:
			
			File[] files = new File[] {FileUtils.getExternalCacheDir(activity, ""), FileUtils.getInternalCacheDir(activity, "")};
			// Code 8192 makes onFinished show "0K" and a done toast instead of a measured size.
			clearCacheTask = new CacheSizeTask(files, (short) 8192, this);
			clearCacheTask.start();
			break;
		case R.id.st_update:
			// When loading is already set, the update dialog is shown directly. Otherwise a
			// spinner is shown and a check is started with code 3838, whose case in onResult
			// dismisses it.
			if (AppState.getInstance().loading) {
				AppState.getInstance().showUpdate(activity);
			} else {
				showLoading2();
				AppState.getInstance().setContext((Context) activity);
				AppState.getInstance().startTask(this, (short) 3838);
			}
			break;
		case R.id.st_hotline:
			callHotline();
			break;
		case R.id.logout:
			confirmLogout();
			break;
		}
	}

	private void callHotline() {
		new ConfirmDialog().setMessage(getString(R.string.ac_hotline_tips, hotline)).setCallback(new ConfirmDialog.ConfirmListener() {

			@Override
			public void onConfirm(long flag, Object... objects) {
				try {
					// ACTION_CALL needs the CALL_PHONE permission; any exception, such as a
					// SecurityException, is swallowed, so a failed call does nothing.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + hotline));
					startActivity(intent);
				} catch (Exception e) {
				}
			}

			@Override
			public void onCancel() {
			}

		}).showDialog(getChildFragmentManager());
	}

	private void confirmLogout() {
		new ConfirmDialog().setMessage(getString(R.string.ac_logout_tips)).setCallback(new ConfirmDialog.ConfirmListener() {
			@Override
			public void onConfirm(long flag, Object... objects) {
				UserAccount.getInstance().logout2(activity);
				// Setting updating makes onResume hide the system message count after logout.
				UserAccount.getInstance().updating = true;
				AppState.getInstance().recordTime(3, false);
				AppState.getInstance().recordTime(4, false);
				HomeData homeData = HomeDataHolder.getInstance().getHomeData(activity);
				if (homeData != null) {
					homeData.setIsSign(false);
					homeData.setSignNum(0);
				}
				finishActivity();
			}

			@Override
			public void onCancel() {
			}
		}).showDialog(getChildFragmentManager());
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloaded on each resume so that onSlideChanged writes to the current home data.
		homeData = HomeDataHolder.getInstance().getHomeData(activity);
		// The count shows only when not updating, home data exists and the count is above 0.
		if (!UserAccount.getInstance().updating && homeData != null && homeData.getSystemMessageNum() > 0) {
			msgCountText.setVisibility(View.VISIBLE);
			msgCountText.setText(homeData.getSystemMessageNum() + "");
		} else {
			msgCountText.setVisibility(View.GONE);
		}
		if(AppState.getInstance().loading){
			updateTag.setVisibility(View.VISIBLE);
		} else {
			updateTag.setVisibility(View.GONE);
		}
	}

	@Override
	public void onFinished(short what) {
		switch (what) {
		case 4096:
			// cleanedSize is the total the measuring task computed for the three directories from
			// onInit.
			cacheSizeText.setText(FileUtils.formatFileSize(cacheSizeTask.cleanedSize));
			break;
		case 8192:
			// The text is set directly rather than measured again after clearing.
			cacheSizeText.setText("0K");
			showToast(R.string.st_clear_cache_end);
			break;
		}
	}
}
