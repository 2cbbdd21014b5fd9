package com.belrefen.util;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 允许拼音查找的下拉自动补全列表
 * 
 * @param <T> 列表项数据类型
 */
public class FilterableArrayAdapter<T> extends BaseAdapter implements Filterable {
	/**
	 * Contains the list of objects that represent the data of this
	 * ArrayAdapter. The content of this list is referred to as "the array" in the documentation.
	 */
	private List<T> objects;
	private int maxMatches = 10;
	
	/**
	 * Lock used to modify the content of {@link #objects}. Any write operation performed on the list should be synchronized
	 * on this lock. This lock is also used by the filter (see {@link #getFilter()} to make a synchronized copy of the original
	 * list of data.
	 */
	private final Object lock = new Object();
	
	/**
	 * The resource indicating what views to inflate to display the content of this array adapter.
	 */
	private int resource;
	
	/**
	 * If the inflated resource is not a TextView, this field is used to find a TextView inside the inflated hierarchy.
	 * This field represents the identifier of this TextView.
	 */
	private int textViewResourceId = 0;
	
	// A copy of the original objects array, initialized from and then used instead as soon as
	// the ArrayFilter is used. objects will then only contain the filtered values.
	private ArrayList<T> originalValues;
	private ArrayFilter filter;
	
	private LayoutInflater inflater;
	
	private List<Set<String>> pinyinSets;
	
	/**
	 * Constructor
	 * 
	 * @param context 上下文
	 * @param textViewResourceId itemTextView ID
	 * @param objects 数组
	 * @param maxMatches 返回项最多个数
	 */
	public FilterableArrayAdapter(Context context, int textViewResourceId, T[] objects, int maxMatches) {
		// The int passed here becomes the layout resource for each row, and the TextView id is 0,
		// so each row layout must itself be a TextView.
		init(context, textViewResourceId, 0, Arrays.asList(objects));
		// One pinyin set per item in the original order; filtering looks these up by index in
		// originalValues, so both lists must keep the same order.
		pinyinSets = buildPinyinSets(objects);
		this.maxMatches = maxMatches;
	}
	
	/**
	 * Reuses convertView when given. Fails with IllegalStateException when the row is not a
	 * TextView.
	 */
	private View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
		View view;
		TextView text;
		
		if (convertView == null) {
			view = inflater.inflate(resource, parent, false);
		} else {
			view = convertView;
		}
		
		try {
			if (textViewResourceId == 0) {
				// If no custom field is assigned, assume the whole resource is
				// a
				// TextView
				text = (TextView) view;
			} else {
				// Otherwise, find the TextView field within the layout
				text = (TextView) view.findViewById(textViewResourceId);
			}
		} catch (ClassCastException e) {
			Log.e("ArrayAdapter", "You must supply a resource ID for a TextView");
			throw new IllegalStateException("ArrayAdapter requires the resource ID to be a TextView", e);
		}
		
		text.setText(getItem(position).toString());
		return view;
	}
	
	/**
	 * 建立拼音匹配集合
	 * 
	 * @param objects 搜寻匹配的数组
	 * @return 装有拼音匹配集合的列表
	 */
	private List<Set<String>> buildPinyinSets(T[] objects) {
		List<Set<String>> pinyinSets = new ArrayList<Set<String>>();
		PinyinPermutator permuter = new PinyinPermutator();
		T t = null;
		for (int i = 0; i < objects.length; i++) {
			t = objects[i];
			pinyinSets.add(permuter.pinyinVariants(t.toString()));
		}
		return pinyinSets;
	}
	
	/**
	 * Initializes internal state.
	 * 
	 * @param context The Context within which to inflate the layout
	 * @param resource The resource ID representing the layout file, which each row should use
	 * @param textViewResourceId The ID of a TextView within the layout resource that should be populated with the data
	 *            from an item
	 * @param objects An array of objects to represent in the ListView
	 */
	private void init(Context context, int resource, int textViewResourceId, List<T> objects) {
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.resource = resource;
		this.objects = objects;
		this.textViewResourceId = textViewResourceId;
	}
	
	/**
	 * 将Set中的数据结构转移到List中
	 */
	public <T>List<T> toList(Set<T> set)
	{
		return new ArrayList<T>(set);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getCount() {
		return objects.size();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new ArrayFilter();
		}
		return filter;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public T getItem(int position) {
		return objects.get(position);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent, resource);
	}
	
	/**
	 * <p>
	 * Keeps the items whose text or whose pinyin initials contain the input, up to maxMatches items.
	 * </p>
	 */
	private class ArrayFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();
			
			// The first filter run copies the full list, because publishResults then replaces
			// objects with the filtered list.
			if (originalValues == null) {
				synchronized (lock) {
					originalValues = new ArrayList<T>(objects);
				}
			}
			
			// Empty input restores the full list.
			if (prefix == null || prefix.length() == 0) {
				synchronized (lock) {
					ArrayList<T> list = new ArrayList<T>(originalValues);
					results.values = list;
					results.count = list.size();
				}
			} else {//拼音搜索
				String prefixString = prefix.toString().toLowerCase();
				
				// An item matches when any of its pinyin combinations, or its own lower-cased
				// text, contains the input anywhere, not only at the start.
				ArrayList<T> values = originalValues;
				int count = values.size();
				T value;
				Set<T> newValues = new HashSet<T>(count); //set防止重复
				String valueText;
				
				for (int i = 0; i < count; i++) {
					value = values.get(i);
					valueText = value.toString().toLowerCase();
					
					Set<String> vocables = pinyinSets.get(i);
					for (Iterator<String> iterator = vocables.iterator(); iterator.hasNext();) {
						String string_ = iterator.next();
						boolean yes = string_.toLowerCase().indexOf(prefixString) != -1;
						if (yes) {
							newValues.add(value);
						} else if (valueText.indexOf(prefixString) != -1) {
							newValues.add(value);
						}
					}
					// Stops scanning once maxMatches items are collected; zero or less means no
					// limit. The set keeps items from being counted twice.
					if (maxMatches > 0) {
						if (newValues.size() > maxMatches - 1) {
							break;
						}
					}
				}
				
				// The result comes from a HashSet, so the matched items do not keep their original
				// order.
				List<T> newValuesL = toList(newValues);
				results.values = newValuesL;
				results.count = newValuesL.size();
			}
			
			return results;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Update the list
			objects = (List<T>) results.values;
			// An empty result invalidates the list instead of only reporting a change.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
}
