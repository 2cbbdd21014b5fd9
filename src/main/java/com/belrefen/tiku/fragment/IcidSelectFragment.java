/*
 * Lets the user tick chapters from ExamState.questionTypes in a list inside a panel that starts
 * half a screen down and can be dragged. Confirming joins the ids of the ticked chapters with
 * commas into ExamState.paperName, which FreeComboPaperFragment2 reads on resume; tapping the
 * outer layout clears every tick and closes. DragCallback moves the panel by changing its top
 * margin, and topOffset keeps the margin reached at the end of a drag so the next drag starts from
 * there.
 */
package com.belrefen.tiku.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.adapter.FreeComboIcidAdapter;
import com.belrefen.tiku.model.Chapter;
import com.belrefen.tiku.widget.DragView;
import com.belrefen.util.ui.view.RoundRectButton;

import java.util.Iterator;
import java.util.List;

public class IcidSelectFragment extends BaseFragment implements
		android.view.View.OnClickListener {

	private ListView listView;
	private LinearLayout layout;
	private View contentView2;
	private DragView dragView;
	private RoundRectButton sureButton;

	private List<Chapter> selectedItems;

	/**
	 * Base top margin for a drag: half the screen height at first, then the margin left by the
	 * last drag.
	 */
	private int topOffset;

	@Override
	protected int getLayoutId() {
		return R.layout.tk_fm_free_combo_select_icid;
	}

	/**
	 * With pre set, the drag distance is added to topOffset (offset 960 plus drag 40 gives margin
	 * 1000); otherwise topMargin is used as given.
	 */
	private void setContentTopMargin(int topMargin, boolean pre) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentView2
				.getLayoutParams();
		lp.topMargin = pre ? (topMargin + topOffset) : topMargin;
		contentView2.setLayoutParams(lp);
	}

	@Override
	public void onInit() {
		listView = (ListView) contentView.findViewById(R.id.tk_fc_select_listview);
		layout = (LinearLayout) contentView.findViewById(R.id.tk_fc_layout);
		layout.setOnClickListener(this);
		contentView2 = contentView.findViewById(R.id.tk_fc_content);
		dragView = (DragView) contentView.findViewById(R.id.tk_fc_drag);
		dragView.setTargetView(layout);
		dragView.setOnDragListener(new DragCallback());
		sureButton = (RoundRectButton) contentView.findViewById(R.id.tk_fc_sure_btn);
		sureButton.setCorner(4);
		sureButton.setBgColor(getResources().getColor(R.color.app_main_color_press));
		sureButton.setOnClickListener(this);
		// Panel starts half a screen down.
		topOffset = CommonUtils.getScreenSize(activity).y / 2;
		setContentTopMargin(topOffset, false);

		selectedItems = ExamState.getInstance().questionTypes;
		// With no chapters to show, the screen closes at once.
		if (selectedItems == null || selectedItems.size() == 0) {
			finishActivity();
		} else {
			listView.setAdapter(new FreeComboIcidAdapter(selectedItems));
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// Dismissing clears the selected flag on every chapter, so the shared list keeps no picks
		// from this visit.
		if (viewId == R.id.tk_fc_layout) {
			Iterator<Chapter> iterator = selectedItems.iterator();
			while (iterator.hasNext()) {
				iterator.next().setSelected(false);
			}
			finishActivity();
		} else if (viewId == R.id.tk_fc_sure_btn) {
			StringBuffer buffer = new StringBuffer();
			Iterator<Chapter> iterator = selectedItems.iterator();
			while (iterator.hasNext()) {
				Chapter item = iterator.next();
				if (item.isSelected()) {
					buffer.append(item.getId()).append(',');
				}
			}
			String result = buffer.toString();
			// The trailing comma is dropped, so ids 4 and 7 give "4,7"; with nothing ticked,
			// paperName keeps its earlier value.
			if (!TextUtils.isEmpty(result)) {
				ExamState.getInstance().paperName = result.substring(0,
						result.length() - 1);
			}
			finishActivity();
		}
	}

	class DragCallback implements DragView.OnDragListener {
		private int section = 0;

		@Override
		public void onDragStart(DragView dv) {
		}

		@Override
		public void onDragMove(DragView dv, int totalProgress) {
			// The margin updates only when progress enters a new 5-unit bucket; 0 to 4 share
			// bucket 0, 5 to 9 bucket 1, so small moves cause no relayout.
			int s = totalProgress / 5;
			if (section != s) {
				section = s;
				setContentTopMargin(totalProgress, true);
			}
		}

		@Override
		public void onDragEnd(DragView dv) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentView2
					.getLayoutParams();
			// The final margin becomes the base for the next drag.
			topOffset = lp.topMargin;
		}
	}

}
