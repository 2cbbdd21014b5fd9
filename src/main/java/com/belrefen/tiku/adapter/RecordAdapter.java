/*
 * Shows practice history as an expandable list: each PracticeList is a group and its paper logs
 * are the children. Group and child rows both bind the whole PracticeList, children together with
 * their child position, and both receive the listener set through setUIEventListener. The inflater
 * is created lazily from the parent's context on the first view request. The histories list and
 * each group's logs are used without null checks, so both must be non-null.
 */
package com.belrefen.tiku.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.belrefen.tiku.R;
import com.belrefen.tiku.model.PracticeList;
import com.belrefen.tiku.view.ExamHistoryChildItemView;
import com.belrefen.tiku.view.ExamHistoryGroupItemView;
import com.belrefen.util.ui.listener.CalendarListener;

import java.util.List;

public class RecordAdapter extends BaseExpandableListAdapter {

    private LayoutInflater inflater;
    /**
     * The list passed in is stored as is, and its group and log counts are read on each call.
     */
    private List<PracticeList> histories;
    private CalendarListener uiEventListener;

    /**
     * No context is taken here; the inflater comes from the first parent passed to getChildView or
     * getGroupView.
     */
    public RecordAdapter(List<PracticeList> histories) {
        this.histories = histories;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildItem(groupPosition, childPosition);
    }

    public PracticeList.PaperLog getChildItem(int groupPosition, int childPosition) {

        // Throws IndexOutOfBoundsException when either position is outside its list.
        return histories.get(groupPosition).getLogs().get(childPosition);
    }

    public PracticeList getGroupItem(int groupPosition) {
        return histories.get(groupPosition);
    }

    public void setUIEventListener(CalendarListener listener) {
        this.uiEventListener = listener;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        if (convertView == null) {
            if (inflater == null) {
                inflater = LayoutInflater.from(parent.getContext());
            }
            convertView = inflater.inflate(R.layout.tk_item_exam_history_child, null, false);
        }
        ExamHistoryChildItemView item = (ExamHistoryChildItemView) convertView;
        item.setUIEventListener(uiEventListener);
        // The child row gets the group's PracticeList with the child position, not the single
        // PaperLog that getChildItem() returns.
        item.bindData(histories.get(groupPosition), childPosition);
        return item;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return histories.get(groupPosition).getLogs().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupItem(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return histories.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            if (inflater == null) {
                inflater = LayoutInflater.from(parent.getContext());
            }
            convertView = inflater.inflate(R.layout.tk_item_exam_history_group, null, false);
        }
        ExamHistoryGroupItemView item = (ExamHistoryGroupItemView) convertView;
        item.setUIEventListener(uiEventListener);
        item.bindData(histories.get(groupPosition), groupPosition);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are group and child positions, so they stay tied to an item only while the order of
        // groups and logs does not change.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are reported as not selectable, so the list does not treat them as clickable
        // items.
        return false;
    }

}
