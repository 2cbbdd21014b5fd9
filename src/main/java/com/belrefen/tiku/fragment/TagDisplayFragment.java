/*
 * Shows one knowledge point of the current question and can fetch similar questions for it.
 * Callers set the static selectedIndex through showTag before asking the activity for this page,
 * and onInit reads it back and clamps it. The similar-question request answers in onResult, which
 * on success backs up ExamState, locks it and switches it to the new list. Closing goes through
 * interceptBack, which unlocks ExamState and releases the request.
 */
package com.belrefen.tiku.fragment;

import android.view.View;
import android.widget.TextView;

import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.paper.LikeItemTask;
import com.belrefen.util.net.ResultCallback;

import java.util.List;

/**
 * 标签详情页面
 */
public class TagDisplayFragment extends BaseFragment implements
		View.OnClickListener, ResultCallback {

	private TextView			tagTitleText;
	private Question			question;
	private List<Question.KnowledgePoint>	tags;
	/**
	 * Static so showTag can set it before this fragment exists; all instances share it and it
	 * keeps its last value.
	 */
	private static int			selectedIndex;
	private LikeItemTask		similarTask;

	public static final void showTag(BaseFragment fm, int index) {
		selectedIndex = index;
		fm.notifyActivity((short) 104);
	}
	
	@Override
	public void onInit() {
		question = ExamState.getInstance().currentQuestion;
		if (question != null) {
			tags = question.getKnowledgePoints();
			// Without a question or tags the method returns before any listener is attached, so
			// none of the buttons respond.
			if (tags == null || tags.size() == 0) {
				return;
			}
			// An out-of-range index, for example 3 with two tags, falls back to the first tag.
			if (selectedIndex < 0 || selectedIndex >= tags.size()) {
				selectedIndex = 0;
			}
			tagTitleText = (TextView) contentView.findViewById(R.id.tk_tag_title);
			contentView.findViewById(R.id.tk_ll_close)
					.setOnClickListener(this);
			contentView.findViewById(R.id.tk_tag_container)
					.setOnClickListener(this);
			contentView.findViewById(R.id.tk_tag_smilar_btn)
					.setOnClickListener(this);
			tagTitleText.setText(tags.get(selectedIndex)
					.getTitle());
		}
	}

	@Override
	public boolean interceptBack() {
		// Clears the lock set in onResult and releases any similar-question request that is still
		// running.
		ExamState.locked = false;
		CommonUtils.releaseAll(new Object[] { similarTask });
		return super.interceptBack();
	}

	@Override
	public void onResult(short res) {
		// 100 is the request code given to LikeItemTask.
		if (res != 100) {
			return;
		}
		dismissLoading();
		// A non-empty result swaps in the new questions with index -1 and notifies with 130.
		// Status 104 or 105 shows the logout message and notifies with 100, and anything else
		// shows the request's message.
		if (similarTask.items != null && similarTask.items.size() > 0) {
			// 类题
			ExamState.getInstance().backupInstance();
			ExamState.locked = true;
			ExamState.getInstance().state = 133;
			ExamState.getInstance().index = -1;
			ExamState.getInstance().questions = similarTask.items;
			notifyActivity((short) 130);
		} else if(similarTask.status == 104 ||
				similarTask.status == 105) {
			showToast(R.string.gen_logout);
			notifyActivity((short) 100);
		} else{
			showToast(similarTask.message);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.tk_fm_tag_display;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tk_ll_close) {
			if (interceptBack()) {
				finishActivity();
			}
		} else if (id == R.id.tk_tag_container) {
			if (interceptBack()) {
				finishActivity();
			}
		} else if (id == R.id.tk_tag_smilar_btn) {
			showLoading2();
			// selectedIndex is the value clamped in onInit; the request pairs the question id with
			// that knowledge point's id.
			Question.KnowledgePoint knowledgePoint = tags.get(selectedIndex);
			similarTask = new LikeItemTask(this, (short) 100, question.getId(),
					knowledgePoint.getId());
			similarTask.start();
		}
	}
}
