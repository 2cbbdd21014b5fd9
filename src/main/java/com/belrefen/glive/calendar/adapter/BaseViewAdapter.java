/*
 * Base list adapter that keeps its own copy of the data, inflates one layout per row and reuses
 * rows through a holder stored in each view's tag. Subclasses supply the layout id and fill each
 * row in bindView, looking up child views through the holder so each id is searched once per row.
 */
package com.belrefen.glive.calendar.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用adapter
 *
 * @param <T> 数据对象类型
 */
public abstract class BaseViewAdapter<T> extends BaseAdapter {
	protected Context context;
	/**
	 * 数据源
	 */
	protected List items;

	protected BaseViewAdapter(Context context, List<T> items) {
		this.context = context;
		// Copying means later changes to the caller's list do not reach the adapter; a null list
		// gives an empty adapter.
		this.items = items == null ? new ArrayList<T>() : new ArrayList<>(items);
	}

	/**
	 * 绑定视图
	 *
	 * @param position 位置
	 * @param view     视图对象
	 * @param holder   视图持有者
	 * @return 视图对象
	 */
	public abstract View bindView(int position, View view, ViewHolder holder);

	/**
	 * 获取布局文件ID
	 *
	 * @return 布局文件ID
	 */
	public abstract int getLayoutId();

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end return null instead of throwing.
		return position >= items.size() ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;

		if (convertView == null) {
			view = View.inflate(context, getLayoutId(), null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			// A recycled view that carries no holder tag is not reused; a fresh row is inflated
			// and tagged instead.
			if (convertView.getTag() != null) {
				holder = (ViewHolder) convertView.getTag();
				view = convertView;
			} else {
				view = View.inflate(context, getLayoutId(), null);
				holder = new ViewHolder(view);
				view.setTag(holder);
			}
		}
		return bindView(position, view, holder);
	}

	/**
	 * 视图持有者
	 */
	public class ViewHolder {
		private SparseArray<View> views = new SparseArray<>();
		private View root;

		public ViewHolder(View root) {
			this.root = root;
		}

		public <T extends View> T findView(int id) {
			View view = views.get(id);
			if (view == null) {
				view = root.findViewById(id);
				views.put(id, view);
			}
			return (T) view;
		}
	}
}
