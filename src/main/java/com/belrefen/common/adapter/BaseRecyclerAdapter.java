/*
 * Base for RecyclerView adapters in which every row uses one layout and one holder type,
 * CommonViewHolder. onCreateViewHolder inflates layoutId into a new holder, and onBindViewHolder
 * forwards to bindItem together with the whole item list. Subclasses supply only bindItem. clear
 * and setItems change the list under a private lock and refresh every row; the listener is stored
 * for subclasses to use.
 */
package com.belrefen.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrefen.util.screen.CommonViewHolder;
import com.belrefen.util.ui.listener.CalendarListener;

import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter {
    protected List<T> items;
    /**
     * Taken from the first parent passed to inflateViewHolder and reused for every later
     * inflation.
     */
    protected Context context;
    protected CalendarListener listener;
    /**
     * The same layout is used for every view type; viewType is never consulted.
     */
    private int layoutId;

    private final Object lock = new Object();

    public BaseRecyclerAdapter(CalendarListener listener, List<T> items, int layoutId) {
        this.listener = listener;
        // The list is kept by reference; null is allowed and counts as zero rows.
        this.items = items;
        this.layoutId = layoutId;
    }

    public void clear() {
        synchronized (lock) {
            if (items != null) {
                items.clear();
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Receives the full list rather than a single item, so implementations index it by position
     * themselves; position lies in 0..getItemCount()-1.
     */
    protected abstract void bindItem(CommonViewHolder viewholder, int position, List<T> items);

    public void setItems(List<T> items) {
        synchronized (lock) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    public  CommonViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        if (context == null) context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        CommonViewHolder holder = new CommonViewHolder(view);
        return holder;
    }

    public void bindHolder(CommonViewHolder holder, int position) {
        bindItem(holder,position,items);
    }

    @Override
    public int getItemCount() {
        return (items == null) ? 0 : items.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds as long as onCreateViewHolder keeps returning CommonViewHolder instances.
        bindHolder((CommonViewHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent,viewType);
    }
}
