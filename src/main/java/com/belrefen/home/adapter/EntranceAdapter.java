/*
 * Binds the home screen entry tiles and routes taps to screens logged under the keys
 * home_exercise, home_testpaper, home_mokao and home_error_book. Each tile's action is chosen by
 * its position, not its data, so the list order must match the four cases in the click handler.
 * Logged-out users on the gated tiles are sent to AccountActivity with code 1 instead.
 */
package com.belrefen.home.adapter;

import android.app.Activity;
import android.view.View;

import com.belrefen.account.model.UserAccount;
import com.belrefen.common.adapter.BaseRecyclerAdapter;
import com.belrefen.common.stat.UmengStats;
import com.belrefen.home.model.EntranceItem;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.util.screen.CommonViewHolder;
import com.belrefen.util.ui.listener.CalendarListener;
import com.ixberix.tiku.yhzp.AccountActivity;
import com.ixberix.tiku.yhzp.PickChapterMediaActivity;
import com.ixberix.tiku.yhzp.R;
import com.ixberix.tiku.yhzp.TikuActivity;

import java.util.List;

/**
 * description: 首页的入口
 */

public class EntranceAdapter<T> extends BaseRecyclerAdapter<T> {

	public EntranceAdapter(CalendarListener eventListener, List<T> items, int layoutId) {
		super(eventListener, items, layoutId);
	}

	@Override protected void bindItem(final CommonViewHolder holder, final int position, List<T> items) {
		// Assumes the adapter's context is an Activity, because the screen starters below need
		// one.
		final Activity activity = (Activity) context;
		// Items must be EntranceItem instances whatever T is, or this cast throws.
		EntranceItem item = (EntranceItem) items.get(position);
		holder.setImage(R.id.item_entrance_img, item.getIcon())
                .setText2(R.id.item_entrance_title, item.getTitle())
                .setText2(R.id.item_entrance_content, item.getContent())
                .setOnClick(R.id.item_entrance_ll, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Position 0 needs no login; 1 and 3 check UserAccount first; any other
                        // position does nothing.
                        switch (position) {
                            case 0:
                                PickChapterMediaActivity.start(activity);
                                UmengStats.logSimpleEvent(activity, "home_exercise");
                                break;
                            case 1:
                                if (UserAccount.getInstance().isLoggedIn()) {
                                    startModule((short) 160, 1, "home_testpaper", activity);
                                } else {
                                    //登录
                                    AccountActivity.start(activity, (short) 1);
                                }

                                break;
                            // No login check here, unlike cases 1 and 3; the ExamState index
                            // becomes 3 before TikuActivity starts.
                            case 2:
                                //模考界面
                                startModule((short) 100, 3, "home_mokao", activity);
                                break;
                            case 3:

                                if(UserAccount.getInstance().isLoggedIn()){
                                    TikuActivity.start(activity, (short) 180);
                                    UmengStats.logSimpleEvent(activity, "home_error_book");
                                }else{
                                    //登录
                                    AccountActivity.start(activity, (short) 1);
                                }

                                break;

                            default:
                                break;
                        }

                    }
                });
	}

	/**
	 * Writes the shared ExamState index only when index is positive, so 0 keeps the old value,
	 * then starts TikuActivity with the given code and logs the key.
	 */
	private void startModule(short from, int index, String key, Activity activity) {
		if (index > 0) {
			ExamState.getInstance().index = index;
		}
		TikuActivity.start(activity, from);
		UmengStats.logSimpleEvent(activity, key);
	}
}
