/*
 * Runs the side drawer: a header with the user's name and avatar, a menu list built from two
 * parallel resource arrays, and a bottom link. Taps open account, index, order, settings or
 * TikuActivity screens, and logged-out users on the gated entries go to the account screen
 * instead. After a tap the drawer closes 300 ms later. The drawer comes from newInstance, or from
 * the nearest DrawerLayout ancestor of the fragment's view when that field is empty. The header is
 * refreshed on every resume, so changes made on other screens show on return.
 */
package com.belrefen.home.drawer;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrefen.account.model.UserAccount;
import com.belrefen.common.framework.BaseFragment;
import com.ixberix.tiku.yhzp.AccountActivity;
import com.ixberix.tiku.yhzp.IndexActivity;
import com.ixberix.tiku.yhzp.OrderActivity;
import com.ixberix.tiku.yhzp.R;
import com.ixberix.tiku.yhzp.SettingsActivity;
import com.ixberix.tiku.yhzp.TikuActivity;

/**
 * 侧边抽屉
 *
 */
public class SlideMenuFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private DrawerLayout drawerLayout;

    private ListView menuListView;
    private ImageView avatarView;
    private TextView usernameText;

    private MenuAdapter menuAdapter;

    /**
     * The drawer is kept in a field rather than in the arguments, so a fragment rebuilt by the
     * system looks for it among the parents of its view.
     */
    public static SlideMenuFragment newInstance(DrawerLayout drawerLayout) {
        SlideMenuFragment menuFragment = new SlideMenuFragment();
        menuFragment.drawerLayout = drawerLayout;
        return menuFragment;
    }

    /**
     * When the field is empty, the ancestor lookup happens when the runnable fires, not when it is
     * posted, so a fragment whose view is gone by then finds nothing and closes nothing.
     */
    private void closeDrawerDelayed() {
        // A Handler created here posts to the calling thread's looper, which for click callbacks
        // is the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DrawerLayout drawer = drawerLayout != null ? drawerLayout : findDrawerLayout();
                if (drawer != null) {
                    drawer.closeDrawers();
                }
            }
        }, 300);
    }

    /**
     * Walks up from the fragment's view to the first DrawerLayout; returns null when there is no
     * view yet or no such ancestor, since casting null is allowed.
     */
    private DrawerLayout findDrawerLayout() {
        View view = getView();
        ViewParent parent = view != null ? view.getParent() : null;
        while (parent != null && !(parent instanceof DrawerLayout)) {
            parent = parent.getParent();
        }
        return (DrawerLayout) parent;
    }

    @Override
    public void onInit() {
        // contentView must already hold the layout from getLayoutId when this runs.
        menuListView = (ListView) contentView
                .findViewById(R.id.slideMenuListView);
        // The adapter's constructor reads resources and its inflater reads the activity, so it
        // needs the fragment attached.
        menuAdapter = new MenuAdapter();
        menuListView.setAdapter(menuAdapter);
        menuListView.setOnItemClickListener(this);

        usernameText = (TextView) contentView.findViewById(R.id.usernameText);
        avatarView = (ImageView) contentView.findViewById(R.id.civHead);

        contentView.findViewById(R.id.slideBottomText).setOnClickListener(this);
        contentView.findViewById(R.id.userInfoLayout).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_drawer_slider;
    }

    public void refreshUserInfo() {
// 更新头像、用户名
        UserAccount account = UserAccount.getInstance();
        // Uses the views found in onInit, so those must be set first.
        if (account.isLoggedIn()) {
            usernameText.setText(account.getNickname());
            // The placeholder and the error image are the same default avatar, so a slow or failed
            // load looks like the logged-out header.
            Glide.with(this)
                    .load(account.getAvatarUrlWithTimestamp())
                    .placeholder(cn.udesk.R.drawable.ac_default_avatar)
                    .error(cn.udesk.R.drawable.ac_default_avatar)
                    .into(avatarView);
        } else {
            usernameText.setText(getString(R.string.ac_hi_login));
            avatarView.setImageResource(cn.udesk.R.drawable.ac_default_avatar);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.slideBottomText:
                IndexActivity.start(activity, (short) 6);
                closeDrawerDelayed();
                break;
            case R.id.userInfoLayout:
                // The same header opens AccountActivity with code 1 when logged out and code 16
                // when logged in.
                if (!UserAccount.getInstance().isLoggedIn()) {
                    AccountActivity.start(activity, (short) 1);
                } else {
                    AccountActivity.start(activity, (short) 16);
                }
                closeDrawerDelayed();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Positions 0 to 2 need a login and otherwise open AccountActivity with code 1; position 3
        // opens settings without a check.
        switch (position) {
            case 0:

                if (!UserAccount.getInstance().isLoggedIn()) {//若没登录
                    AccountActivity.start(activity, (short) 1);
                } else {
                    TikuActivity.start(activity, (short) 151);
                }
                break;
            case 1:
                if (!UserAccount.getInstance().isLoggedIn()) {//若没登录
                    AccountActivity.start(activity, (short) 1);
                } else {
                    TikuActivity.start(activity, (short) 203);
                }
                break;
            case 2:
                if (!UserAccount.getInstance().isLoggedIn()) {//若没登录
                    AccountActivity.start(activity, (short) 1);
                } else {
                    OrderActivity.start(activity, (short) 3);
                }
                break;
            case 3:
                //设置页面
                SettingsActivity.start(activity, (short) 1);
                break;
        }
        // Runs for every position, including positions with no case above.
        closeDrawerDelayed();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUserInfo();
    }

    /**
     * Rows pair titles and icons by index from two resource arrays.
     */
    class MenuAdapter extends BaseAdapter {

        private LayoutInflater inflater = LayoutInflater.from(activity);
        private String[] titles;
        private int[] iconIds;

        MenuAdapter() {
            Resources res = getResources();
            titles = res.getStringArray(R.array.menu_items);

            // Icons are read for as many entries as there are titles; a missing or non-resource
            // entry yields 0.
            TypedArray iconArray = res.obtainTypedArray(R.array.menu_item_resids);
            iconIds = new int[titles.length];
            for (int i = 0; i < iconIds.length; i++) {
                iconIds[i] = iconArray.getResourceId(i, 0);
            }
            // The TypedArray must be recycled once its values are copied out.
            iconArray.recycle();
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Object getItem(int position) {
            return titles[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated against the parent without being attached, so the list adds them
            // itself.
            convertView = inflater.inflate(R.layout.item_menu, parent, false);
            ImageView iconView = (ImageView) convertView.findViewById(R.id.menuTag);
            TextView titleView = (TextView) convertView.findViewById(R.id.menuTitle);
            iconView.setImageResource(iconIds[position]);
            titleView.setText(titles[position]);
            return convertView;
        }
    }

}
