/*
 * Feeds FeedbackItem rows to a list view: every row type inflates feedback_lv_item, and each row
 * is bound by handing the item at its position, with that position, to the row view.
 */
package com.belrefen.setting.adapter;

import android.view.View;

import com.belrefen.common.adapter.BaseListAdapter;
import com.belrefen.setting.feedback.FeedbackItem;
import com.belrefen.setting.view.FeedbackItemView;
import com.ixberix.tiku.yhzp.R;

import java.util.List;

public class FeedbackAdapter extends BaseListAdapter<FeedbackItem> {

    public FeedbackAdapter(List<FeedbackItem> data) {
        super(data);
    }

    @Override
    protected int getLayoutId(int type) {
        return R.layout.feedback_lv_item;
    }

    @Override
    protected void bindView(View view, int position) {
        // The cast requires the root of feedback_lv_item to be a FeedbackItemView, otherwise
        // binding throws ClassCastException.
        FeedbackItemView itemView = (FeedbackItemView) view;
        itemView.bindData(items.get(position), position);
    }
}
