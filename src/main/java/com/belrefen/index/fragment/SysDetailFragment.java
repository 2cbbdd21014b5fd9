/*
 * Shows the title and text of the system message held in IndexHolder.selectedSystemItem, which
 * must be set before this screen opens, as SysInfoFragment does; the top-left button closes the
 * screen.
 */
package com.belrefen.index.fragment;

import android.view.View;
import android.widget.TextView;

import com.belrefen.common.framework.TitleBarFragment;
import com.belrefen.util.IndexHolder;
import com.belrefen.util.net.ResultCallback;
import com.ixberix.tiku.yhzp.R;

public class SysDetailFragment extends TitleBarFragment implements
        ResultCallback
{

    private TextView detailView;

    @Override
    public void onInit()
    {
        createBackButton();
        setTitle(IndexHolder.selectedSystemItem.getTitle());
        detailView = (TextView) titleBar.findViewById(R.id.tvDetail);
        detailView.setText(IndexHolder.selectedSystemItem.getContent());
    }

    /**
     * This screen starts no request, so there is no result to handle.
     */
    @Override
    public void onResult(short command)
    {

    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.sys_fm_detail;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case cn.udesk.R.id.gen_btn_topleft:
                finishActivity();
                break;
        }

    }

}
