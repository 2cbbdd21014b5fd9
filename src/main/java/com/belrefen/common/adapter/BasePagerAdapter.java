/*
 * Pager adapter that uses each page's View as its own key and recycles pages that leave the pager.
 * destroyItem detaches a page and queues it. The next instantiateItem takes the oldest queued view
 * and hands it to createPageView to rebind for the new position.
 */
package com.belrefen.common.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;

/**
 * ViewPager适配器基类,移出的页面View缓存后交给下一个新页面复用
 */
public abstract class BasePagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

    // 已移出ViewPager、可复用的页面
    private final LinkedList<View> recycledViews = new LinkedList<View>();

    public BasePagerAdapter() {
    }

    /**
     * 创建或复用页面View
     *
     * @param ctx      ViewPager的Context
     * @param old      可复用的页面,没有时为null
     * @param position 页面位置
     * @return 页面View
     */
    protected abstract View createPageView(Context ctx, View old, int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // poll gives null when nothing is queued, so createPageView must then build a fresh view;
        // whatever it returns must have no parent, since it is added to the container.
        View old = recycledViews.poll();
        View view = createPageView(container.getContext(), old, position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        recycledViews.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works because instantiateItem returns the page View itself as the key.
        return view == object;
    }

    /**
     * 数据刷新时重建所有页面
     */
    @Override
    public int getItemPosition(Object object) {
        // Every page is destroyed on a data refresh, so all of them pass through the recycle
        // queue.
        return POSITION_NONE;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
