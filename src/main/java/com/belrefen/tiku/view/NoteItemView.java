/*
 * Shows one note entry from a ProgressState: a Glide-loaded avatar, nickname, content, send time,
 * a visibility toggle and a collect count. It also lets the user collect or uncollect the note
 * over the network. A click updates the collect label at once, disables it and starts a
 * CollectRequest with this view as the callback. onResult then either commits the change to the
 * ProgressState or restores the label from it. The click and the callback share the request field
 * and the bound note.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.ProgressState;
import com.belrefen.tiku.paper.CollectRequest;
import com.belrefen.util.net.ResultCallback;
import com.belrefen.util.ui.view.AbsLinearLayout;
import com.belrefen.util.ui.view.RoundImageView;

/**
 * @category 笔记中心
 */
public class NoteItemView extends AbsLinearLayout implements View.OnClickListener,
		ResultCallback {
	private RoundImageView avatarView;
	private TextView permissionView, nicknameView, contentView, dateView,
			collectView;
	private ProgressState note;

	private CollectRequest request;

	public NoteItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NoteItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoteItemView(Context context) {
		super(context);
	}

	@Override
	protected void initViews() {
		avatarView = (RoundImageView) findViewById(R.id.tk_note_avatar);
		nicknameView = (TextView) findViewById(R.id.tk_note_nickname_text);
		permissionView = (TextView) findViewById(R.id.tk_note_permission_btn);
		contentView = (TextView) findViewById(R.id.tk_note_content_text);
		collectView = (TextView) findViewById(R.id.tk_note_collect);
		collectView.setOnClickListener(this);
		dateView = (TextView) findViewById(R.id.tk_note_date_text);
	}

	@Override
	protected void release() {

	}

	@Override
	protected void bindData(Object obj) {
		note = (ProgressState) obj;
		Glide.with(getContext()).load(note.getUrl())
				.placeholder(R.drawable.ac_default_avatar).into(avatarView);
		// 设置昵称
		nicknameView.setText(note.getNote());
		// 设置公开设置
		if (note.isFinished()) {
			// The visibility toggle exists only for finished notes. Locked notes show it selected
			// with tk_note_pub; the others show it unselected with tk_note_hide.
			boolean isPrivated = note.isLocked();
			permissionView.setVisibility(View.VISIBLE);
			permissionView.setSelected(isPrivated);
			permissionView
					.setText(isPrivated ? R.string.tk_note_pub : R.string.tk_note_hide);
		} else {
			permissionView.setVisibility(View.GONE);
		}
		// 设置内容
		contentView.setText(note.getTitle());
		// 设置发布时间
		String sendTime = getResources().getString(
				R.string.tk_note_sendtime,
				CommonUtils.formatDateTime(note.getTimestamp()));
		dateView.setText(sendTime);

		// 设置收藏数
		collectView.setSelected(note.isEnabled());
		collectView.setText(getResources().getString(R.string.tk_note_do_collect,
				note.getTotal()));

	}

	@Override
	public void onResult(short msg) {
		if (msg != 512) {
			return;
		}
		if (request != null && collectView != null && note != null) {
			boolean enable = note.isEnabled();
			int collectCount = note.getTotal();
			// Only status 100 commits the change: the enabled flag flips and the total moves by
			// one, so a total of 10, not enabled, becomes 11 and enabled, and the listener gets
			// event 4660 with this row's position. Any other status leaves the note unchanged, so
			// the label below is reset to the stored values, undoing the display set in onClick.
			if (request.status == 100) {
				enable = !enable;
				collectCount = enable ? collectCount + 1 : collectCount - 1;
				note.setEnabled(enable);
				note.setTotal(collectCount);
				if (listener != null) {
					listener.onEvent((short) 4660, position);
				}
			}
			collectView.setText(getResources().getString(R.string.tk_note_do_collect,
					collectCount));
			collectView.setSelected(enable);
			// The label is re-enabled in every outcome, because onClick disabled it while the
			// request runs.
			collectView.setEnabled(true);
		}
	}

	@Override
	public void onClick(View v) {
		// 先假设请求成功并更新显示，失败时在回调中恢复
		boolean isCollect = !note.isEnabled();
		int collectNum = note.getTotal();
		collectNum = isCollect ? collectNum + 1 : collectNum - 1;
		collectView.setText(getResources().getString(R.string.tk_note_do_collect,
				collectNum));
		collectView.setSelected(isCollect);
		// 发送网络请求
		collectView.setEnabled(false);
		// The label stays disabled until onResult, so it takes no further clicks while this
		// request runs. The request is kept in the field so that onResult can read its status.
		request = new CollectRequest(this, (short) 512, note.getCount(),
				note.getLevel(), note.getId(), isCollect);
		request.start();
	}

}
