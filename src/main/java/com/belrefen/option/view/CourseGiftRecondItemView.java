/*
 * Fills one row of a course-gift list with the record's version, name and time; initViews must
 * have run first so the three TextViews are found.
 */
package com.belrefen.option.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belrefen.common.stat.DateFormatUtil;
import com.belrefen.option.model.GiftRecord;
import com.belrefen.util.ui.view.AbsLinearLayout;
import com.ixberix.tiku.yhzp.R;

public class CourseGiftRecondItemView extends AbsLinearLayout {
	private TextView versionView;
	private TextView courseNameView;
	private TextView timeView;
	public CourseGiftRecondItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initViews() {
		versionView = (TextView) findViewById(R.id.op_tv_invite_version);
		courseNameView = (TextView) findViewById(R.id.op_tv_course_name);
		timeView = (TextView) findViewById(R.id.op_tv_get_course_time);
	}

	@Override
	protected void release() {

	}

	@Override
	protected void bindData(Object data) {
		if(data!= null && data instanceof GiftRecord) {
			GiftRecord giftRecord = (GiftRecord) data;
			versionView.setText(giftRecord.getVersion());
			courseNameView.setText(giftRecord.getName());
			// The same timestamp is formatted twice so the yyyy.MM.dd date and the HH:mm:ss clock
			// time appear on separate lines.
			String date = DateFormatUtil.formatWithPattern(giftRecord.getTime(), "yyyy.MM.dd");
			String time = DateFormatUtil.formatWithPattern(giftRecord.getTime(), "HH:mm:ss");
			timeView.setText(date+"\n"+time);
		}
	}

}
