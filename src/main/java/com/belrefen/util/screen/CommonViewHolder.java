/*
 * Wraps a RecyclerView item view and caches child lookups by resource id in a SparseArray, so
 * rebinding the same holder calls findViewById once per id. The setters go through findView and
 * return the holder, so calls can be chained.
 */
package com.belrefen.util.screen;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * RecyclerView时使用的 ViewHolder
 * <br/>
 */
public class CommonViewHolder extends RecyclerView.ViewHolder {

    /** 缓存的view对象 */
    private SparseArray<View> viewCache;
    private View rootView;

    /**
     * 创建时，自动创建容器
     */
    public CommonViewHolder(View itemView) {
        super(itemView);
        viewCache = new SparseArray<>();
        rootView = itemView;
    }

    /**
     * 通过资源控件Id 查找对象
     */
    public View findView(int resId) {
        // An id absent from the item is searched again on every call, because a cached null reads
        // the same as no entry.
        View view = viewCache.get(resId);
        if (view == null) {
            view = rootView.findViewById(resId);
            viewCache.put(resId, view);
        }
        return view;
    }

    /**
     * 设置点击事件
     */
    public CommonViewHolder setOnClick(int resId, View.OnClickListener listener) {
        findView(resId).setOnClickListener(listener);
        return this;
    }

    /**
     * 设置文本内容 <br/>
     * 如果找到的对象，不是 TextView 的子类型，将产生 ClassCastException <br/>
     *
     * @param content 为 null 时，自动设置为 ""
     */
    public CommonViewHolder setText2(int resId, String content) {
        ((TextView) findView(resId)).setText(content);
        return this;
    }

    /**
     * 设置图像
     */
    public CommonViewHolder setImage(int resId, int imgId) {
        // Throws ClassCastException if the view found for the id is not an ImageView.
        ImageView v = (ImageView) findView(resId);
        v.setImageResource(imgId);
        return this;
    }
}
