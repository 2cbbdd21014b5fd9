/*
 * Runs the home screen. A bottom category bar switches between three tab pages inside a sliding
 * pane, and the pane's left menu can open only on the home tab. Tab pages are created lazily and
 * kept, then shown or hidden together in one fragment transaction. A static pending tab lets other
 * screens choose which tab appears on the next resume. Background tasks report back through
 * onResult, where the packed key is split into an action and a result: 513 loads subjects, 521
 * stores the rating state and 77 triggers another stats upload. A stored push message is handled
 * once, 200 ms after creation.
 */
package com.ixberix.tiku.yhzp;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.View;

import com.belrefen.account.model.Subject;
import com.belrefen.account.model.UserAccount;
import com.belrefen.account.task.AvatarLoadTask;
import com.belrefen.account.task.FileUploadTask;
import com.belrefen.common.framework.BaseFragmentActivity;
import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.common.stat.AppConfig;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.common.stat.StudyRecord;
import com.belrefen.common.stat.ToastUtil;
import com.belrefen.common.stat.UmengStats;
import com.belrefen.db.UserPreferences;
import com.belrefen.glive.model.GliveHomeFragment;
import com.belrefen.home.adapter.HomeDataHolder;
import com.belrefen.home.drawer.HomeFragment;
import com.belrefen.home.drawer.LeftSliderFragment;
import com.belrefen.home.drawer.MineFragment;
import com.belrefen.home.request.CommentCheckTask;
import com.belrefen.home.request.SubjectListTask;
import com.belrefen.home.widget.PagerEnabledSlidingPaneLayout;
import com.belrefen.timer.GliveLocalService;
import com.belrefen.util.AppState;
import com.belrefen.util.net.ResultCallback;
import com.belrefen.util.cache.HomeDataFactory;
import com.belrefen.util.ui.BaseDialogPage;
import com.belrefen.util.ui.CategoryBarLayout;
import com.belrefen.util.ui.listener.CalendarListener;
import com.belrefen.util.ui.listener.ControlListener;
import com.umeng.message.entity.UMessage;

import java.io.File;
import java.util.List;
import java.util.Map;

public final class MainActivity extends BaseFragmentActivity implements SlidingPaneLayout.PanelSlideListener,
		FileUploadTask.UploadListener, ResultCallback, CalendarListener, ControlListener, Runnable
{

	/**
	 * Set in onCreate and set back to null only when a double back press exits.
	 */
	public static MainActivity instance = null;

	private static final String[] tabNames = { "home", "live", "personal" };

	private final static int TAB_HOME = 0;


	private final static int TAB_LIVE = 1;


	private final static int TAB_PERSONAL = 2;


	/**
	 * Holds -1 before the first switch and whenever selectTab forces a switch, so switchTab never
	 * treats a tab as already shown in that state.
	 */
	public int currentTab;


	private PagerEnabledSlidingPaneLayout slidingPane;


	private CategoryBarLayout categoryBar;


	private LeftSliderFragment leftMenuFragment;


	/**
	 * One slot per tab, filled lazily by switchTab; a null slot means that tab has never been
	 * shown.
	 */
	private BaseDialogPage[] tabFragments;


	private HomeFragment homeFragment;


	private SubjectListTask userInfoTask;


	/** 点击2次后退键退出应用 */
	private long lastBackPressTime = 0L;


	/** 返回并跳转到对应的Tab下 */
	private static int pendingTab;



	/**
	 * 设置Tab项
	 */
	public static final void setPendingTab(int tab)
	{
		// Because the value is static it survives while no page is resumed. onResume applies it
		// once and then resets it to -1, and while it is non-negative switchTab skips the fade.
		MainActivity.pendingTab = tab;
	}

	private int pendingTabIndex;



	private final void switchTab(int tabIndex)
	{
		// Switching to the tab already shown does nothing; selectTab with force resets currentTab
		// so this check passes.
		if (currentTab != tabIndex)
		{
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			// onResume still holds a non-negative pendingTab when it calls this, so that jump
			// happens without the fade, while user taps fade.
			if (pendingTab < 0)
			{
				ft.setCustomAnimations(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}

			for (int i = 0; i < tabFragments.length; i++)
			{
				if (i == tabIndex)
				{
					// A first visit adds a new page; later visits mark the page pending and show
					// the hidden instance, which keeps its state.
					if (tabFragments[i] == null)
					{
						tabFragments[i] = createTabFragment(i);
						ft.add(R.id.content, tabFragments[i]);
					}
					else
					{
						tabFragments[i].setDialogPending(true);
						ft.show(tabFragments[i]);
					}
					if (i == TAB_HOME)
					{
						slidingPane.setCanOpen(true);
					}
					else
					{
						slidingPane.setCanOpen(false);
					}
					UmengStats.logTypedEvent(this, "home_bottom", tabNames[i]);
				}
				else if (tabFragments[i] != null)
				{
					tabFragments[i].onDialogHidden();
					ft.hide(tabFragments[i]);
				}
			}
			ft.commitAllowingStateLoss();
			currentTab = tabIndex;
			if (tabFragments[currentTab] != null)
				tabFragments[tabIndex].onResume();
		}
	}


	/**
	 * Keeps the home page in homeFragment so onEvent and back handling can reach it; an index
	 * other than the three tabs yields null.
	 */
	private final BaseDialogPage createTabFragment(int tab)
	{
		switch (tab)
		{
			case TAB_HOME:
				homeFragment = new HomeFragment();
				homeFragment.setUiListener(this);
				return homeFragment;
			case TAB_LIVE:
				return new GliveHomeFragment();
			case TAB_PERSONAL:
				return new MineFragment();
		}
		return null;
	}

	private CommentCheckTask scoreTask;

	/**
	 * A logged-out user or account type 1 gets no prompt. A negative type means the state is
	 * unknown, so a CommentCheckTask with key 521 fetches it and onResult stores it. Otherwise a
	 * counter advances: for example, a stored 5 becomes 6, a multiple of 3, so dialog 37 opens and
	 * 6 is saved.
	 */
	public void checkToScore()
	{
		int type = UserAccount.getInstance().accountType;
		if (!UserAccount.getInstance().isLoggedIn() || type == 1) return;
		if (type < 0)
		{
			scoreTask = new CommentCheckTask(1, this, (short) 521);
			scoreTask.start();
		} else
		{
			int toScoreNum = UserPreferences.getToScoreNum(this) + 1;
			// 每第三次提示一次评分
			if (toScoreNum % 3 == 0)
			{
				CustomDialogActivity.start(this, (short) 37);
			}
			UserPreferences.saveToScoreNum(this, toScoreNum);
		}
	}

	public final void selectTab(int tabId, boolean force)
	{
		// Forcing resets currentTab to -1 so switchTab runs even when tabId is already selected;
		// the bar is updated first to match.
		if (force) currentTab = -1;
		categoryBar.setSelectedTab(tabId);
		switchTab(tabId);
	}


	@Override
	public final void onControlEvent(View v, int categoryId)
	{
		// Category ids are 1-based tab positions: id 2 becomes index 1, the live tab, and ids of 0
		// or less are ignored. Tapping the tab already shown calls onDialogShown on it instead of
		// switching.
		if (categoryId > 0)
		{
			categoryId--;
			if (categoryId == currentTab)
			{
				if (tabFragments[categoryId] != null)
					tabFragments[categoryId]
							.onDialogShown();
			}
			else
			{
				switchTab(categoryId);
			}
			pendingTabIndex = -1;
		}
	}


	@Override
	public void onEvent(short key, Object... args)
	{
		switch (key)
		{
			case 255:
				slidingPane.closePane(); // 关闭侧边栏
				break;
			case 240:
				slidingPane.openPane();// 打开侧边栏
				break;
			case 4081:
				AppState.getInstance().recordTime(3, false);
				if (homeFragment != null)
				{
					homeFragment.onDialogUnavailable();
				}
				break;
		}
	}

	private AvatarLoadTask loadTask;

	private FileUploadTask fileLoadTask;

	@Override
	public void handleAsyncStart(short key)
	{
		switch (key)
		{
			// Key 4096 is the upload started in onResume. When it starts, the stats file ids for
			// its student are looked up, and if there are any an AvatarLoadTask with key 77 is
			// started, which onResult then handles.
			case 4096:
			{
				if (fileLoadTask != null)
				{
					String ids = StudyRecord.getStatsFileIds(this, fileLoadTask.studentId);
					if (!CommonUtils.isNullOrEmpty(ids))
					{
						loadTask = new AvatarLoadTask(this, (short) 77, ids);
						loadTask.start();
					}
				}
			}
				break;
		}
	}

	@Override
	public void onResult(short key)
	{
		// The short key packs an action code and a result category; the action picks the case, and
		// a category of 0 counts as success for 521 and 77.
		short action = JsonApiRequest.getCode(key);
		short result = JsonApiRequest.getCategory(key);
		switch (action)
		{
			case 521:
				if (scoreTask != null && result == 0)
				{
					UserAccount.getInstance().accountType = scoreTask.getHadCommentApp();
					UserAccount.getInstance().saveToPreferences(this);
				}
				break;
			case 513:
				if (userInfoTask != null)
				{
					int code = userInfoTask.status;
					// Status 100 with a non-empty subject list replaces AppConfig.accounts,
					// refreshes the left menu and saves the raw data. Status 100 with an empty
					// list changes nothing, and any other status shows ret as a toast.
					if (code == 100)
					{
						List<Subject> list = userInfoTask.subjects;
						if (list != null && list.size() > 0)
						{
							AppConfig.accounts = userInfoTask.subjects;
							if (leftMenuFragment != null)
								leftMenuFragment.refreshSubjects();
							if (this != null)
								HomeDataFactory.saveSubjects(this, userInfoTask.data);
						}
					} else
					{
						ToastUtil toastUtil = new ToastUtil(this);
						toastUtil.showToast(userInfoTask.ret);
					}
				}
				break;
			case 77:
				// After key 77 succeeds, the logged-in student's stats files are uploaded again in
				// a new task with key 8192.
				if (loadTask != null && result == 0)
				{
					File[] files = StudyRecord.getStatsFiles(this, UserAccount.getInstance().getStudentId());
					FileUploadTask fileLoadTask = new FileUploadTask(files, (short) 8192, this);
					fileLoadTask.listener = this;
					fileLoadTask.start();
				}
				break;
		}
	}

	@Override
	public void onBackPressed()
	{
		if (pendingTabIndex > -1)
		{
			selectTab(pendingTabIndex, false);
			pendingTabIndex = -1;
		}
		else
		{
			// Two presses within 2000 ms of device uptime exit. A press at 10000 shows the toast
			// and stores 10000; a press at 11500 (gap 1500) exits, while one at 12500 (gap 2500)
			// shows the toast again and becomes the new reference.
			int keyDoubleClickInterval = 2000;
			long upTime = SystemClock.uptimeMillis();
			if ((upTime - lastBackPressTime) <= keyDoubleClickInterval)
			{
				instance = null;
				super.onBackPressed();
				if (homeFragment != null)
				{
					homeFragment.detachContext();
				}
			}
			else
			{
				// A first press also releases the subject list request and clears the in-memory
				// study records, even if the user never presses again.
				CommonUtils.releaseResource(userInfoTask);
				lastBackPressTime = upTime;
				if (StudyRecord.records != null)
				{
					StudyRecord.records.clear();
				}
				ToastUtil toastUtil = new ToastUtil(this);
				toastUtil.showToast(getString(R.string.click_again_toexit));
			}
		}
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		instance = this;

		setContentView(R.layout.activity_main);
		// currentTab starts at -1 so the switchTab(TAB_HOME) below always adds the home page.
		currentTab = -1;
		tabFragments = new BaseDialogPage[3];
		categoryBar = (CategoryBarLayout) findViewById(R.id.gp_category);
		categoryBar.setEventListener(this);

		slidingPane = (PagerEnabledSlidingPaneLayout) findViewById(R.id.main_sliding_pane_layout);
		slidingPane.setPanelSlideListener(this);

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		leftMenuFragment = new LeftSliderFragment();
		leftMenuFragment.setUiListener(this);

		ft.replace(R.id.home_sliding_left, leftMenuFragment);
		ft.commit();
		switchTab(TAB_HOME);

		// pendingTab is reset only after the first switch, so a value set before creation just
		// removes the fade here and is not applied again by onResume.
		pendingTab = -1;
		pendingTabIndex = -1;
		View v = findViewById(R.id.home_sliding_left);
		Point point = CommonUtils.getScreenSize(this);
		// The left menu takes two thirds of the screen width and the full height, for example 720
		// px on a 1080 px wide screen.
		SlidingPaneLayout.LayoutParams lp = new SlidingPaneLayout.LayoutParams(point.x * 2 / 3, SlidingPaneLayout.LayoutParams.MATCH_PARENT);
		v.setLayoutParams(lp);
		// run is posted 200 ms later on the menu view to handle any push message waiting in
		// HomeDataHolder.
		v.postDelayed(this, 200);

		userInfoTask = new SubjectListTask(this, (short) 513, UserAccount.getInstance()
				.getPrimaryCategoryId());
		userInfoTask.start();
		checkToScore();

		startService(new Intent(this, GliveLocalService.class));
	}

	/**
	 * PanelSlideListener requires the three panel callbacks, and all three do nothing.
	 */
	@Override
	public void onPanelClosed(View panel)
	{
	}

	@Override
	public void onPanelOpened(View panel)
	{

	}

	@Override
	public void onPanelSlide(View panel, float offset)
	{

	}

	@Override
	protected final void onPause()
	{
		super.onPause();
	}

	@Override
	protected final void onResume()
	{
		super.onResume();

		// Only the current tab's page is marked pending and the others are cleared, so a page
		// hidden before the pause stays not pending.
		for (int i = 0; i < tabFragments.length; i++)
		{
			if (tabFragments[i] != null)
			{
				tabFragments[i].setDialogPending(currentTab == i);
			}
		}

		if (pendingTab >= 0)
		{
			categoryBar.setSelectedTab(pendingTab);
			switchTab(pendingTab);
		}
		pendingTab = -1;
		// Each resume by a logged-in user starts a stats upload with key 4096, which
		// handleAsyncStart follows up; otherwise the in-memory study records are cleared.
		if (UserAccount.getInstance().isLoggedIn())
		{
			File[] files = StudyRecord.getStatsFiles(this, UserAccount.getInstance().getStudentId());
			fileLoadTask = new FileUploadTask(files, (short) 4096, this);
			fileLoadTask.listener = this;
			fileLoadTask.start();
		}
		else {
			StudyRecord.records.clear();
		}
	}

	@Override
	public void run()
	{
		// The "t" extra is parsed only if it is all digits. 2 opens a web view for "u", 14 opens
		// GliveDetailsActivity for a non-empty "gliveUrl", and any other number opens TikuActivity
		// with key 182. A missing or non-digit "t" opens nothing, but the message is still
		// cleared, so it is handled at most once.
		UMessage message = HomeDataHolder.getInstance().message;
		if (message != null)
		{
			Map<String, String> map = message.extra;
			if (map != null && map.containsKey("t"))
			{
				String urlString = map.get("t");
				if (CommonUtils.isDigits(urlString))
				{
					switch (Integer.parseInt(urlString))
					{
						case 2:
							WebViewActivity.startWebView(map.get("u"), this);
							break;
						case 14:
							String url = map.get("gliveUrl");
							if (!CommonUtils.isNullOrEmpty(url))
							{
								Intent intent = new Intent(this, GliveDetailsActivity.class);
								intent.putExtra("gliveUrl", url);
								startActivity(intent);
							}
							break;
						default:
							TikuActivity.start(this, (short) 182);
							break;
					}
				}
			}
			HomeDataHolder.getInstance().message = null;
		}
	}

}
