/*
 * Binds RankData rows into RankItemView cells from a single layout. Each row gets the list's rank
 * type and a display mode chosen from its ranking, and only then its data.
 */
package com.belrefen.index.adapter;

import android.view.View;

import com.belrefen.common.adapter.BaseListAdapter;
import com.belrefen.index.model.RankData;
import com.belrefen.index.view.RankItemView;
import com.ixberix.tiku.yhzp.R;

import java.util.List;

/**
 * Rows of a rank list; the first three places are drawn in the main colour (display mode 0).
 */
public class RankAdapter extends BaseListAdapter<RankData> {

    private int rankType;

    public RankAdapter(List<RankData> items, int rankType) {
        super(items);
        this.rankType = rankType;
    }

    @Override
    protected int getLayoutId(int position) {
        return R.layout.idx_item_rank;
    }

    @Override
    protected void bindView(View convertView, int position) {
        RankItemView itemView = (RankItemView) convertView;
        RankData data = items.get(position);
        // A ranking of 1 to 3 gives mode 0 and anything else mode 1; the lower bound keeps the -1
        // of an unranked student out of the top group.
        itemView.setParams(rankType, data.getRanking() > 0 && data.getRanking() <= 3 ? 0 : 1);
        itemView.bindData(data, position);
    }
}
