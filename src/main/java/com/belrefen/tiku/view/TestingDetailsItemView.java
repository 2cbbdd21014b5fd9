/*
 * Shows one page of a chapter's detail in a numbered sequence with a current/total counter. Page 0
 * presents the parent chapter with its summary page and a list of its sub-chapters; any later page
 * presents a single point and a toggle button recording whether the student has mastered it.
 * setTotalCount has to be called before bindData, which reads totalCount for the counter. A toggle
 * tap starts a KnowItRequest with this view as callback, and onResult writes the returned state
 * into the bound Chapter2, restyles the button and sets ExamState's submitted flag.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belrefen.account.model.UserAccount;
import com.belrefen.common.stat.AppConfig;
import com.belrefen.common.stat.DefaultUmengStats;
import com.belrefen.common.stat.SensorsTracker;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ExamPointAdapter;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.model.Chapter2;
import com.belrefen.tiku.paper.KnowItRequest;
import com.belrefen.tiku.widget.QuestionWebView;
import com.belrefen.util.net.ResultCallback;
import com.belrefen.util.ui.view.AbsRelativeLayout;

public class TestingDetailsItemView extends AbsRelativeLayout implements
		View.OnClickListener, QuestionWebView.OnWebClickListener, ResultCallback {

	private TextView titleView;
	private TextView showAllView;
	private StarProgressBar starBar;
	private QuestionWebView webView;
	private TextView positionView;
	private TextView allSizeView;
	private TextView analyzeView;
	private ListView listView;
	/** 我已掌握 */
	private TextView graspButton;
	private Chapter2 data;
	private KnowItRequest submitTask;
	private int totalCount;
	private int starWidth;

	public TestingDetailsItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置星级宽度
	 * 
	 * @param chapter
	 *            当前章节信息
	 */
	private void setStarBarWidth(Chapter2 chapter) {
		// Width is rank stars plus 2 dp gaps between them: with starWidth 30 px, rank 3 and
		// density 2 it is 30*3 + 2*2*2 = 98 px. A null chapter or a rank below 1 leaves the
		// current layout params unchanged.
		if (null != chapter) {
			float width;
			if (chapter.getRank() < 1) {
				return;
			}
			width = starWidth * chapter.getRank() + 2 * AppConfig.density
					* (chapter.getRank() - 1);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					(int) width, LinearLayout.LayoutParams.MATCH_PARENT);
			starBar.setLayoutParams(lp);
		}
	}

	/**
	 * 根据是否已掌握设置对应显示按钮状态
	 * 
	 * @param state
	 *            1 为已掌握
	 */
	private void setBtn(int state) {
		if (null != graspButton) {
			// Only 1 counts as mastered; every other value gets the hollow style.
			if (1 == state) {
				graspButton.setBackgroundResource(R.drawable.gen_maincolor_radius_20);
				graspButton.setTextColor(graspButton.getContext()
						.getResources().getColor(R.color.white));
			} else {
				graspButton.setBackgroundResource(R.drawable.gen_btn_hollow_bg);
				graspButton.setTextColor(graspButton.getContext()
						.getResources().getColor(R.color.gen_pressed));
			}
		}
	}

	@Override
	protected void initViews() {
		ScrollView scrollView = (ScrollView) findViewById(R.id.testing_detail_scrollview);
		listView = (ListView) findViewById(R.id.testing_detail_listview);
		titleView = (TextView) findViewById(R.id.testing_detail__titile);
		showAllView = (TextView) findViewById(R.id.testing_detail_show_all);
		starBar = (StarProgressBar) findViewById(R.id.testing_detail_ratingbar);
		starBar.setStatPadding(2);
		starBar.setDrawId(R.drawable.rating_img);
		// The star image is decoded only to read its pixel width, which setStarBarWidth multiplies
		// by the rank.
		Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.rating_img);
		starWidth = b.getWidth();
		webView = (QuestionWebView) findViewById(R.id.testing_detail_webview);
		webView.setOnWebClickListener(this);

		positionView = (TextView) findViewById(R.id.testing_detail_currentposition);
		allSizeView = (TextView) findViewById(R.id.testing_detail_all_size);
		analyzeView = (TextView) findViewById(R.id.testing_detail_analyze);
		graspButton = (TextView) findViewById(R.id.testing_detail_i_grasp_btns);
		graspButton.setOnClickListener(this);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	@Override
	protected void bindData(Object data) {
		// A null or non-Chapter2 argument is ignored and the page keeps what it showed before.
		if (null != data && data instanceof Chapter2) {
			this.data = (Chapter2) data;
			// totalCount stays 0 until setTotalCount is called.
			allSizeView.setText(String.valueOf(totalCount));
			// position is 0-based, so the first page reads 1.
			positionView.setText(String.valueOf(position + 1));
			// The first page has no mastery button; it shows the sub-chapter list instead.
			if (position == 0) {
				graspButton.setVisibility(View.GONE);

				listView.setVisibility(View.VISIBLE);
				showAllView.setVisibility(View.VISIBLE);
				analyzeView.setText((getResources().getString(
						R.string.tk_testing_father_analyze)));
				titleView.setText(this.data.getName());
				starBar.setNumStars(this.data.getRank());
				setStarBarWidth(this.data);
				webView.loadUrl(this.data.getSummaryUrl());
				ExamPointAdapter adapter = new ExamPointAdapter(
						this.data.getSonChapters());
				listView.setAdapter(adapter);
				listView.setSelector(R.color.transparent);
			} else {
				graspButton.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				showAllView.setVisibility(View.GONE);
				analyzeView.setText((getResources().getString(
						R.string.tk_testing_son_analyze)));
				if (null != this.data) {
					titleView.setText(this.data.getName());
					starBar.setNumStars(this.data.getRank());
					setStarBarWidth(this.data);
					webView.loadUrl(this.data.getSummaryUrl());
					setBtn(this.data.getStudentKnow());
				}
			}
		}
	}

	@Override
	protected void release() {
	}

	@Override
	public void onImageClick(QuestionWebView source, String url) {
		if (listener != null) {
			listener.onEvent((short) 140, url);
		}
	}

	@Override
	public void onOptionSelected2(QuestionWebView source, String option) {
	}

	@Override
	public void onResult(short taskCode) {
		// taskCode is not checked; the request read is the one started by the most recent click.
		if (null != submitTask) {
			// The button is re-enabled whatever the status, so a failed submit can be retried.
			graspButton.setEnabled(true);
			// Status 100 is the only one treated as success; on any other the stored state and
			// button style stay as they were.
			if (100 == submitTask.getStatus()) {
				int know = submitTask.getKnowIt();
				// Storing the returned value means the next click toggles from the server's answer
				// rather than from what was sent.
				data.setStudentKnow(know);
				ExamState.getInstance().submitted = true;
				// Tracking for the consult entry runs only when the result is 0 and a listener is
				// set.
				if (know == 0 && listener != null) {
					SensorsTracker.trackConsultClick(getContext(), 1);
					DefaultUmengStats.logTypedEvent(getContext(), "zixun_udesk",
							"kaodian_ask_udesk");
				}
				setBtn(know);
				ExamState.getInstance().submitted = true;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// A logged-out user triggers event 100 and no request is sent.
		if (!UserAccount.getInstance().isLoggedIn()) {
			if (listener != null) {
				listener.onEvent((short) 100);
			}
			return;
		}
		// Disabled until onResult runs, which keeps a second tap from starting another request
		// while one is pending.
		graspButton.setEnabled(false);
		int state;
		// The requested state is the inverse of the stored one: 1 sends 0, and any other value
		// sends 1.
		if (1 == data.getStudentKnow()) {
			state = 0;
			SensorsTracker.trackHandoutClick(getContext(), "No");
		} else {
			state = 1;
			SensorsTracker.trackHandoutClick(getContext(), "Yes");
		}
		submitTask = new KnowItRequest(this, (short) 512,
				data.getChapterId(), state);
		submitTask.start();
	}

	/**
	 * 设置试题总数
	 * 
	 * @param size
	 *            试题总数
	 */
	public void setTotalCount(int size) {
		this.totalCount = size;
	}
}
