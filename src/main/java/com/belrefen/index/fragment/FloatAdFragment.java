/*
 * Reads the shared static adInfo when the screen is set up and loads its picture with Glide. Any
 * click closes the activity, after first opening the ad link if the picture was the view tapped.
 */
package com.belrefen.index.fragment;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.belrefen.common.framework.BaseFragment;
import com.belrefen.home.model.BannerItem;
import com.ixberix.tiku.yhzp.R;
import com.ixberix.tiku.yhzp.WebViewActivity;

/**
 * The float ad over the home screen: HomeFragment sets adInfo before it opens this screen. A tap on
 * the picture opens the ad's link, the close button just closes.
 */
public class FloatAdFragment extends BaseFragment implements View.OnClickListener
{

    /**
     * Static, so it has to be set before this fragment's onInit runs.
     */
    public static BannerItem adInfo;

    @Override
    public void onInit()
    {
        // With no ad there is nothing to show, so the host activity closes at once.
        if (adInfo == null)
        {
            finishActivity();
            return;
        }
        ImageView adImage = (ImageView) contentView.findViewById(R.id.idx_float_ad_img);
        Glide.with(this).load(adInfo.getPicUrl()).into(adImage);
        adImage.setOnClickListener(this);
        contentView.findViewById(R.id.idx_float_ad_close).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.idx_fm_float_ad;
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.idx_float_ad_img)
        {
            WebViewActivity.startWebView(adInfo.getUrl(), activity);
        }
        // Runs for both the picture and the close button, so every tap ends the screen.
        finishActivity();
    }

}
