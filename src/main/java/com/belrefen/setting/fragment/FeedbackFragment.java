/*
 * Shows the feedback conversation as a pull-to-refresh list headed by a fixed default reply, with
 * a text box and send button below. A LoadFeedbackTask fetches one page at a time and a
 * SendFeedbackTask posts the typed text. Both report back through onResult, told apart by the
 * loadCode and sendCode request codes. One feedbackList instance is shared with the adapter and
 * only ever changed in place, so each change just needs notifyDataSetChanged.
 */
package com.belrefen.setting.fragment;

import android.annotation.TargetApi;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.LayoutRes;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrefen.common.framework.TitleBarFragment;
import com.belrefen.common.stat.AppConfig;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.setting.adapter.FeedbackAdapter;
import com.belrefen.setting.feedback.FeedbackItem;
import com.belrefen.setting.task.LoadFeedbackTask;
import com.belrefen.setting.task.SendFeedbackTask;
import com.belrefen.util.net.ResultCallback;
import com.belrefen.util.screen.SoftInputAdjuster;
import com.ixberix.tiku.yhzp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * <ul>
 * <li>Description: 设置页的意见反馈界面</li>
 * </ul>
 */
public class FeedbackFragment extends TitleBarFragment implements TextWatcher, View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener, ResultCallback {

	private FeedbackAdapter adapter;
	private ListView listView;
	private EditText editText;
	
	private TextView sendButton;
	
	private List<FeedbackItem> feedbackList;
	
	private SendFeedbackTask sendTask;
	
	private LoadFeedbackTask loadTask;
	
	/**
	 * Request codes given to the tasks and matched in onResult; as final fields with constant
	 * initializers they are valid switch case labels.
	 */
	private final short loadCode = 10;
	
	private final short sendCode = 11;
	
	/**
	 * Text captured when send is pressed, and read back by addSentItem once the send succeeds.
	 */
	private String pendingContent;
	

	/** 下拉刷新 */
	private SwipeRefreshLayout refreshLayout;
	/** 获取数据的页码 */
	private int page = 1;
	
	@Override
	protected @LayoutRes int getLayoutId() {
		return R.layout.feedback_fm_body;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onInit() {
		createBackButton();
		setTitle(getResources().getString(R.string.st_feedback));
		// 监听
		SoftInputAdjuster.assistActivity(getActivity());
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			titleBar.findViewById(R.id.feedback_rl).setPadding(0, 0, 0,
					getStatusBarHeight());
		}
		// Must run before the adapter is built, because on the first call it creates the list the
		// adapter is given.
		addDefaultItem();
		
		listView = (ListView) titleBar.findViewById(R.id.lv_communicate);
		adapter = new FeedbackAdapter(feedbackList);
		listView.setAdapter(adapter);
		
		editText = (EditText) titleBar.findViewById(R.id.edt_context);
		sendButton = (TextView) titleBar.findViewById(R.id.btn_send);
		// Stays disabled until onTextChanged sees at least one character.
		sendButton.setEnabled(false);
		
		GradientDrawable drawable = new GradientDrawable();
		// The radius is density-scaled pixels, e.g. 8 at density 2.0 gives 16 px.
		drawable.setCornerRadius((int) (8 * AppConfig.density));
		drawable.setStroke(1, getResources().getColor(
				R.color.gen_disable));
		editText.setBackgroundDrawable(drawable);
		
		editText.requestFocus();
		editText.addTextChangedListener(this);
		
		GradientDrawable sendBtnDrawable = new GradientDrawable();
		sendBtnDrawable.setCornerRadius((int) (6 * AppConfig.density));
		sendBtnDrawable.setColors(new int[] { 0xfffd9769, 0xfffe6d63,
				0xfffe445d });
		sendBtnDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
		
		sendButton.setBackgroundDrawable(sendBtnDrawable);
		sendButton.setOnClickListener(this);
		
		refreshLayout = (SwipeRefreshLayout) titleBar.findViewById(R.id.swipeRefresh);
		refreshLayout.setOnRefreshListener(this);
		
		loadFeedbackList();
	}

	@Override
	public void onRelease() {
		CommonUtils.releaseAll(loadTask, sendTask);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.gen_btn_topleft:
				CommonUtils.hideKeyboard(activity);
				activity.finish();
				break;
	
			case R.id.btn_send:
				// A load result on page 1 clears and rebuilds the list, so sending waits until
				// refreshing ends.
				if (refreshLayout.isRefreshing()) {
					showToast(R.string.st_send_wait);
					break;
				}
				CommonUtils.hideKeyboard(activity);
				// The button is enabled on the untrimmed length, so text of only spaces reaches
				// the send task as an empty string.
				pendingContent = editText.getText().toString().trim();
				sendFeedback(pendingContent);
				break;
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if(s.length() > 0){
			sendButton.setEnabled(true);
		} else {
			sendButton.setEnabled(false);
		}
	}

	private void sendFeedback(String content) {
		showLoading2();
		// Clearing the old task's listener leaves only the newest task able to call onResult,
		// which reads its status through this field.
		if(sendTask != null){
			sendTask.clearListener();
		}
		sendTask = new SendFeedbackTask(activity, content, this, sendCode);
		sendTask.start();
	}

	@Override
	public void onResult(short what) {
		// A result can arrive after the fragment is detached, when activity is null; it is then
		// dropped.
		if(activity == null){
			return;
		}
		switch (what) {
			case loadCode:
				refreshLayout.setRefreshing(false);
				
				// Status 100 is treated as success; on any other status the list is left as it is.
				if (loadTask.getStatus() == 100) {
					List<FeedbackItem> reList = loadTask.items;
					// After a refresh, for example, page is 1 and a result of 5 items leaves the
					// list as the default item plus those 5, with page becoming 2. An empty result
					// shows the task's message and leaves page unchanged.
					if (reList != null && reList.size() != 0) {
						// 若是第一页，则显示默认信息，然后数据加在默认信息后面
						if (page == 1) {
							addDefaultItem();
						}
						feedbackList.addAll(reList);
						adapter.notifyDataSetChanged();
						page++;
					} else {
						// 无更多数据
						showToast(loadTask.getRet());
					}
				}
				// Cleared so the next loadFeedbackList starts with no old listener to detach.
				loadTask = null;
				break;
			case sendCode:
				// On success the sent text is appended locally instead of reloading from the
				// server.
				if(sendTask.getStatus() == 100){
					//刷新界面
					addSentItem();
					
					adapter.notifyDataSetChanged();
					//滚动到最后
					listView.setSelection(listView.getBottom());
				} else {
					showToast(sendTask.getRet());
				}
				sendTask = null;
				break;
			default:
				break;
		}
		dismissLoading();
	}

	private void loadFeedbackList() {
		// The refreshing state set here is what blocks sending until onResult calls
		// setRefreshing(false).
		refreshLayout.startRefresh(activity);
		if(loadTask != null){
			loadTask.clearListener();
		}
		loadTask = new LoadFeedbackTask(this, loadCode, page);
		loadTask.start();
	}

	/**
	 * Clears in place rather than replacing the list, so the adapter keeps pointing at the same
	 * instance.
	 */
	private void addDefaultItem() {
		if(feedbackList == null){
			feedbackList = new ArrayList<FeedbackItem>();
		}else{
			feedbackList.clear();
		}
		
		FeedbackItem itm = new FeedbackItem();
		itm.setStatus("4");
		itm.setRet(getResources().getString(R.string.st_fb_defaultback));
		feedbackList.add(itm);
	}

	private void addSentItem() {
		FeedbackItem itm = new FeedbackItem();
		itm.setStatus("1");
		itm.setContent(pendingContent);
		// Time is stored in whole seconds, e.g. 12,345 ms becomes 12.
		itm.setTime(System.currentTimeMillis()/1000);
		feedbackList.add(itm);
		// Emptying the box fires onTextChanged with empty text, which disables the send button
		// again.
		editText.setText("");
	}

	@Override
	public void onRefresh(SwipeRefreshLayout layout, int direction) {
		// Restarting at page 1 makes the load result rebuild the list from the default item.
		page = 1;
		loadFeedbackList();
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}
}
