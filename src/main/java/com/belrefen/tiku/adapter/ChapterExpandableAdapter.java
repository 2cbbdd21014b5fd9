/*
 * Feeds an expandable chapter list: each CatalogNode in the list is a group and its children are
 * the rows under it. Group and child rows use the same chapter layout and view class, and both
 * receive the listener set through setUIEventListener each time they are bound. A null list is
 * treated as having no groups, and a null child list as having no children.
 */
package com.belrefen.tiku.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.belrefen.tiku.R;
import com.belrefen.tiku.model.CatalogNode;
import com.belrefen.tiku.view.ChapterItemView;
import com.belrefen.util.ui.listener.CalendarListener;

import java.util.List;

/**
 * 章节节点列表适配器
 */
public class ChapterExpandableAdapter extends BaseExpandableListAdapter {

    private LayoutInflater inflater;
    private List<CatalogNode> chapters;
    /**
     * Null until setUIEventListener is called; rows bound before then get a null listener.
     */
    private CalendarListener uiEventListener;

    public ChapterExpandableAdapter(Context context, List<CatalogNode> chapters) {
        this.inflater = LayoutInflater.from(context);
        this.chapters = chapters;
    }

    public void setUIEventListener(CalendarListener listener) {
        this.uiEventListener = listener;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they do not follow an item when the list changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (chapters == null) {
            return null;
        }
        List<CatalogNode> items = chapters.get(groupPosition).getChildren();
        // Returns null when the list or the group's children are null; a position outside the list
        // still throws.
        return items == null ? null : items.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        if (convertView == null) {
            // Inflating with the parent but attachToRoot false gives the row the parent's layout
            // params without adding it yet.
            convertView = inflater.inflate(R.layout.tk_item_chapter, parent, false);
        }
        ChapterItemView chapter = (ChapterItemView) convertView;
        chapter.setUIEventListener(uiEventListener);
        // Set on every bind, so a recycled row does not keep the value from its previous position.
        chapter.isLast = isLastChild;
        chapter.bindData((CatalogNode) getChild(groupPosition, childPosition), childPosition);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (chapters == null) {
            return 0;
        }
        List<CatalogNode> items = chapters.get(groupPosition).getChildren();
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return chapters == null ? null : chapters.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return chapters == null ? 0 : chapters.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.tk_item_chapter, parent, false);
        }
        ChapterItemView chapter = (ChapterItemView) convertView;
        chapter.setUIEventListener(uiEventListener);
        // No null check is needed here: getGroupCount() is 0 for a null list, so no group view is
        // requested.
        CatalogNode item = chapters.get(groupPosition);
        // Stores the total group count on the node, not its position; with 5 chapters every group
        // gets index 5.
        item.index = getGroupCount();
        chapter.bindData(item, groupPosition);
        // Called after bindData on each bind, so the background follows the current expanded state
        // and position.
        chapter.updateBackgroundForIndex(isExpanded, groupPosition);
        return convertView;
    }

}
