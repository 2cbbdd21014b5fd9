/*
 * Lists chapters in one shared layout, giving every row the same title string before binding its
 * chapter and position.
 */
package com.belrefen.tiku.adapter;

import android.view.View;

import com.belrefen.common.adapter.BaseListAdapter;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.Chapter;
import com.belrefen.tiku.view.CatItemView;

import java.util.List;

/**
 * 共用页面列表适配器
 */
public class CategoryAdapter extends BaseListAdapter<Chapter> {

    private String title;

    public CategoryAdapter(List<Chapter> items,String title) {
        super(items);
        this.title = title;
    }

    @Override
    protected int getLayoutId(int position) {
        return R.layout.tk_item_first_cat;
    }

    @Override
    protected void bindView(View view, int position) {
        CatItemView cat = (CatItemView) view;
        // Each row gets the adapter-wide title, set before its own chapter is bound.
        cat.setTitleTv(title);
        cat.bindData(items.get(position), position);
    }

}
