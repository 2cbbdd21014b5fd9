/*
 * Base for ListView adapters that hold a mutable list of items and build each row from a layout
 * id. clear, insert, appendItems, removeAt and setItems change the list under one private lock and
 * then call notifyDataSetChanged; getCount and getItem read it without the lock. getView inflates
 * a row only when no recycled view is passed in, then hands the row to bindView. Subclasses supply
 * the two hooks, getLayoutId and bindView.
 */
package com.belrefen.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<E> extends BaseAdapter {
    protected List<E> items;
    /**
     * Held by every mutating method, so two mutations never interleave with each other.
     */
    private final Object lock = new Object();

    public BaseListAdapter() {
        this.items = new ArrayList<E>();
    }

    public BaseListAdapter(List<E> items) {
        // Keeps the given list itself rather than a copy, so the adapter and the caller see each
        // other's changes; null is allowed and reads as an empty list.
        this.items = items;
    }

    protected abstract int getLayoutId(int position);

    public void clear() {
        synchronized (lock) {
            if (items != null) {
                items.clear();
                notifyDataSetChanged();
            }
        }
    }

    public void insert(int position, E item) {
        synchronized (lock) {
            if (items == null) {
                items = new ArrayList<E>();
            }
            // An out-of-range position appends instead of throwing: with 3 items, position -1 or 5
            // adds at index 3, and position 3 also lands at the end.
            if (position < 0 || position > items.size()) {
                items.add(item);
            } else {
                items.add(position, item);
            }
            notifyDataSetChanged();
        }
    }

    protected abstract void bindView(View convertView, int position);

    public void appendItems(List<E> items) {
        synchronized (lock) {
            // When no list exists yet, the caller's list is adopted as it is rather than copied.
            if (this.items == null) {
                this.items = items;
            } else {
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }
    }

    public void removeAt(int position) {
        synchronized (lock) {
            // A negative or too-large position is ignored, and no change notice is sent.
            if (items != null && position >= 0) {
                if (items.size() > 0 && items.size() > position) {
                    items.remove(position);
                    notifyDataSetChanged();
                }
            }
        }
    }

    public void setItems(List<E> items) {
        synchronized (lock) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return (items == null) ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes whenever items before it are inserted or
        // removed.
        return position;
    }

    protected LayoutInflater inflater;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getLayoutId is consulted only when a new row is inflated; a recycled convertView is
        // bound as it is.
        if (null == convertView) {
            if (null == inflater) {
                // The inflater is created once from the first parent's context and cached for all
                // later rows.
                inflater = LayoutInflater.from(parent.getContext());
            }
            convertView = inflater.inflate(getLayoutId(position), parent, false);
        }
        bindView(convertView, position);
        return convertView;
    }
}
