/*
 * Controls an empty-data placeholder (icon, text, button and swipe refresh layout) inside a given
 * view, together with one data container of a chosen type. The container always has the id
 * gen_empty_data_container. One init method must run first: it binds the container, finds the
 * placeholder views and records the type in initState. After that, the setters fill in the
 * placeholder and setShown toggles it.
 */
package com.belrefen.common.framework;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belrefen.common.R;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.util.ui.view.RoundRectButton;

public class EmptyView {
    //初始化类型
    private int initState = 0;
    private SwipeRefreshLayout refreshLayout;
    /**
     * 判断是否有数据的容器
     */
    private LinearLayout container;
    /**
     * 显示图标
     */
    private ImageView iconView;
    /**
     * 显示内容
     */
    private TextView textView;
    /**
     * 加载无数据显示按钮
     */
    private RoundRectButton button;
    private ListView listView;
    private ExpandableListView expandableListView;
    private GridView gridView;
    private RecyclerView recyclerView;

    /**
     * The view must contain every gen_empty_* id, because the button is configured right away and
     * would fail if it were missing.
     */
    private void initViews(View view) {
        Resources res = view.getResources();
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.gen_empty_refresh_layout);
        container = (LinearLayout) view.findViewById(R.id.gen_empty_layout);
        iconView = (ImageView) view.findViewById(R.id.gen_empty_image);
        textView = (TextView) view.findViewById(R.id.gen_empty_text);
        button = (RoundRectButton) view.findViewById(R.id.gen_empty_button);
        int default1 = res.getColor(R.color.gen_default);
        int pressed = res.getColor(R.color.gen_pressed);
        int disable = res.getColor(R.color.gen_disable);
        // Gives the button its default, pressed and disabled colours from resources.
        button.setColors(default1, pressed, disable);
        button.setCorner(6);
    }

    public EmptyView setVisibility(int visibility) {
        // Affects only the button, not the whole placeholder; setShown toggles the placeholder.
        button.setVisibility(visibility);
        return this;
    }

    public EmptyView setOnClickListener(View.OnClickListener listener){
        button.setOnClickListener(listener);
        return this;
    }
    public EmptyView setButtonText(String text){
        button.setText(text);
        return this;
    }

    /**
     * 初始化无数据显示内容
     * @param drawId
     * @param text
     */
    public void setContent(int drawId, String text) {
        iconView.setImageResource(drawId);
        textView.setText(text);
    }

    /**
     * 初始化ListView
     *
     * @param view
     */
    public void initListView(View view) {
        // The cast throws ClassCastException if the container in the layout is not a ListView; the
        // other init methods work the same way.
        listView = (ListView) view.findViewById(R.id.gen_empty_data_container);
        initViews(view);
        initState = 1;
    }

    /**
     * 设置按钮
     *
     * @param text
     * @param onClickListener
     */
    public void setButton(String text, View.OnClickListener onClickListener) {
        // Null or empty text hides the button and keeps whatever listener it already had.
        if (TextUtils.isEmpty(text)) {
            button.setVisibility(View.GONE);
            return;
        }

        button.setVisibility(View.VISIBLE);
        button.setText(text);
        button.setOnClickListener(onClickListener);
    }

    /**
     * 显示无数据
     *
     * @param flag
     */
    public void setShown(boolean flag) {
        // Only this method checks initState; the other setters go straight to views that stay null
        // until an init method runs.
        if (initState == 0) {
            throw new IllegalArgumentException("Must init first");
        }
        // GONE also removes the placeholder from layout, so it takes no space while data is shown.
        container.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    public SwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    /**
     * 设置无数据显示文字
     *
     * @param text
     */
    public void setText(int text) {
        // Takes a string resource id, unlike setContent, which takes a String.
        textView.setText(text);
    }

    /**
     * 初始化 展开式listView
     *
     * @param view
     */
    public void initExpandableListView(View view) {
        expandableListView = (ExpandableListView) view.findViewById(R.id.gen_empty_data_container);
        initViews(view);
        initState = 2;
    }

    public ListView getListView() {
        return listView;
    }

    /**
     * 初始化GridView
     *
     * @param view
     */
    public void initGridView(View view) {
        gridView = (GridView) view.findViewById(R.id.gen_empty_data_container);
        initViews(view);
        initState = 4;
    }

    public ExpandableListView getExpandableListView() {
        return expandableListView;
    }

    /**
     * 初始化RecyclerView
     *
     * @param view
     */
    public void initRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.gen_empty_data_container);
        initViews(view);
        // The values look like bit flags but are assigned, not combined, so only the latest init
        // call is recorded; containers bound by earlier init calls keep their references.
        initState = 8;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public GridView getGridView() {
        return gridView;
    }
}
