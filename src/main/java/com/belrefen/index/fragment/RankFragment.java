/*
 * Sets up the title bar, shows a loading state and starts one RankTask for the study-time rank.
 * The task calls back into onResult, which fills the list on status 100 and otherwise shows the
 * server message. onRelease hands the task to CommonUtils.releaseResource when the fragment goes
 * away.
 */
package com.belrefen.index.fragment;

import android.view.View;
import android.widget.ListView;

import com.belrefen.common.framework.TitleBarFragment;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.index.adapter.RankAdapter;
import com.belrefen.index.task.RankTask;
import com.belrefen.util.net.ResultCallback;
import com.ixberix.tiku.yhzp.R;

/**
 * 排行榜: the study-time rank (rank type 100) of the current subject.
 */
public class RankFragment extends TitleBarFragment implements ResultCallback
{

    private RankTask rankTask;
    private ListView listView;

    @Override
    public void onInit()
    {
        setTitle(R.string.idx_rank_title);
        createBackButton();
        listView = (ListView) titleBar.findViewById(R.id.idx_rank_list);
        showLoading2();
        // Request type 1 is passed through to the callback; rank type 100 picks the study-time
        // rank, and the same 100 is handed to the adapter.
        rankTask = new RankTask(this, (short) 1, 100);
        rankTask.start();
    }

    @Override
    public void onResult(short command)
    {
        dismissLoading();
        // Status 100 with a null list still counts as a failure and shows the message.
        if (rankTask.getResultCode() == 100 && rankTask.getRankList() != null)
        {
            listView.setAdapter(new RankAdapter(rankTask.getRankList(), 100));
        }
        else
        {
            showToast(rankTask.getResultMessage());
        }
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.idx_fm_rank;
    }

    @Override
    public void onRelease()
    {
        CommonUtils.releaseResource(rankTask);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // The back button made by createBackButton carries an id from the cn.udesk R class.
            case cn.udesk.R.id.gen_btn_topleft:
                finishActivity();
                break;
        }
    }

}
