/*
 * Shows paper orders as a two-level list: each CompletedOrder is a group and its PaperInfo list
 * holds the children. Group rows and child rows both inflate od_pager_order_item as a
 * PaperOrderItem and differ only in whether bindGroup or bindPaper is called. Both kinds get the
 * one ControlListener given at construction. Data arrives only through addGroups and is dropped
 * through clear, and each call notifies the list so it re-reads counts and rows.
 */
package com.belrefen.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.belrefen.order.model.CompletedOrder;
import com.belrefen.order.model.PaperInfo;
import com.belrefen.order.view.PaperOrderItem;
import com.belrefen.util.ui.listener.ControlListener;
import com.ixberix.tiku.yhzp.R;

import java.util.List;

public class OrderExpandAdapter extends BaseExpandableListAdapter {

	/**
	 * Null until the first addGroups call; the count and getter methods treat null as an empty
	 * list.
	 */
	private List<CompletedOrder> groups;

	private LayoutInflater inflater;
	private ControlListener eventListener;

	public OrderExpandAdapter(Context cxt, ControlListener listener) {
		inflater = LayoutInflater.from(cxt);
		eventListener = listener;
	}

	public void clear() {
		if (groups != null) {
			groups.clear();
			notifyDataSetChanged();
		}
	}

	/**
	 * The first call keeps the caller's list object itself as storage, so later addAll and clear
	 * calls change that same list; later calls append, so the groups grow page by page.
	 */
	public void addGroups(List<CompletedOrder> l) {
		if (groups == null) {
			groups = l;
		} else {
			groups.addAll(l);
		}
		notifyDataSetChanged();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		if (groups == null || groups.size() < groupPosition) { return null; }
		List<PaperInfo> subs = groups.get(groupPosition).getPapers();
		return subs == null ? null : subs.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Packs both positions into one id; for example, group 2 and child 3 give 20003. Ids stay
		// distinct while a group has fewer than 10000 children.
		return groupPosition * 10000 + childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View contentView,
			ViewGroup parent) {
		// Reuses a recycled row when the list passes one; otherwise it inflates a new row without
		// attaching it and leaves attaching to the list.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.od_pager_order_item, parent,
					false);
		}

		PaperOrderItem temp = (PaperOrderItem) contentView;
		temp.setViewEventListener(eventListener);
		temp.bindPaper(groups.get(groupPosition).getPapers().get(childPosition), childPosition);

		return contentView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if (groups == null || groups.size() < groupPosition) { return 0; }
		List<PaperInfo> subs = groups.get(groupPosition).getPapers();
		return subs == null ? 0 : subs.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups == null || groups.size() < groupPosition ? null : groups
				.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups == null ? 0 : groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View contentView,
			ViewGroup parent) {
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.od_pager_order_item, parent,
					false);
		}
		PaperOrderItem temp = (PaperOrderItem) contentView;
		temp.setViewEventListener(eventListener);
		temp.bindGroup(groups.get(groupPosition), groupPosition);
		return contentView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

}
