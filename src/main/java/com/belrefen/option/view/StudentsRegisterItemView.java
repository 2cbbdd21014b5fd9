/*
 * Fills one row of the registered-student list with a 1-based index, the phone number and the
 * registration time.
 */
package com.belrefen.option.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belrefen.common.stat.DateFormatUtil;
import com.belrefen.option.model.RegisteredUser;
import com.belrefen.util.ui.view.AbsLinearLayout;
import com.ixberix.tiku.yhzp.R;

public class StudentsRegisterItemView extends AbsLinearLayout {
	private TextView indexView;
	private TextView phoneView;
	private TextView timeView;
	public StudentsRegisterItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initViews() {
		indexView = (TextView) findViewById(R.id.op_tv_index);
		phoneView = (TextView) findViewById(R.id.op_tv_stu_phone);
		timeView = (TextView) findViewById(R.id.op_tv_register_time);
	}

	@Override
	protected void release() {

	}

	@Override
	protected void bindData(Object data) {
		if(data!= null && data instanceof RegisteredUser) {
			RegisteredUser user = (RegisteredUser) data;
			// position comes from the base class; adding 1 numbers rows from 1, so position 0
			// shows "1.".
			indexView.setText((position+1)+".");
			phoneView.setText(user.getPhone());
			// Date and time share one line, separated by two spaces.
			timeView.setText(DateFormatUtil.formatWithPattern(user.getRegTime(), "yyyy.MM.dd  HH:mm:ss"));
		}
	}

}
