/*
 * Binds AdInfo items into recommendation rows in a single layout.
 */
package com.belrefen.tiku.adapter;

import android.view.View;

import com.belrefen.common.adapter.BaseListAdapter;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.AdInfo;
import com.belrefen.tiku.view.RecommendItemView;

public class RecommendAdapter extends BaseListAdapter<AdInfo> {

    @Override
    protected void bindView(View view, int position) {
        // A row whose root is not a RecommendItemView is left unbound rather than failing a cast.
        if (view instanceof RecommendItemView) {
            ((RecommendItemView) view).bindData(items.get(position), position);
        }
    }


    @Override
    protected int getLayoutId(int position) {
        return R.layout.tk_item_recommend;
    }

}
