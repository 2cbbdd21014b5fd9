/*
 * Renders an expandable tree of TreeNode items: each row shows the node's name, its id in the
 * count field and an open or close icon, and bindData builds the rows for its children recursively
 * inside childGroup. A node's selected flag decides whether its child group is shown. Taps flip
 * that flag and tell the inherited listener, with event 139 and the node for a leaf or event 138
 * for a node with children; the views are not redrawn here.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrefen.common.stat.AppConfig;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.TreeNode;
import com.belrefen.util.ui.view.AbsLinearLayout;

import java.util.List;

public class WrongItemView extends AbsLinearLayout implements View.OnClickListener {

	protected ImageView tagImage;// 标识
	private TextView titleView;// 内容
	private TextView countView;// 题目数量
	private LinearLayout container;// 容器
	private LinearLayout childGroup;// 二级容器

	public WrongItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 添加子节点
	 *
	 * @param list
	 *            数据集合
	 * @param boxLayout
	 *            容器
	 * @param level
	 *            层级，决定左边距
	 */
	private void addChildViews(List<TreeNode> list, LinearLayout boxLayout,
			int level) {
		// A null or empty list returns without touching boxLayout.
		if (null == list || list.size() <= 0) {
			return;
		}
		TreeNode node;
		View v;
		WrongItemView wrongItemView;
		LinearLayout childLayout;
		// Clearing first keeps a rebind from stacking duplicate rows.
		boxLayout.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			node = list.get(i);
			v = LayoutInflater.from(context).inflate(
					R.layout.tk_item_favor_or_wrong, null);
			// The layout's root must be a WrongItemView, or this cast throws.
			wrongItemView = (WrongItemView) v;
			// Fills the child's view fields so the lines below can reach them.
			wrongItemView.initViews();
			wrongItemView.titleView.setText(node.getName());
			wrongItemView.countView.setText(String.valueOf(node.getId()));
			// Left padding is (level * 8 + 12) dp: level 1 gives 20 dp, which is 40 px at density
			// 2. The recursive call always passes 2, so every level below the first shares 28 dp.
			wrongItemView.container.setPadding(
					(int) (AppConfig.density * (level * 8 + 12)),
					0, (int) (12 * AppConfig.density), 0);
			// Every nested row reports to this top-level view's onClick, which finds the node
			// through the container tag.
			wrongItemView.container.setOnClickListener(this);
			wrongItemView.container.setTag(node);
			childLayout = ((WrongItemView) v).childGroup;
			if (node.isSelected()) {
				childLayout.setVisibility(View.VISIBLE);
				wrongItemView.tagImage
						.setImageResource(R.drawable.ic_exam_close);
			} else {
				childLayout.setVisibility(View.GONE);
				wrongItemView.tagImage.setImageResource(R.drawable.ic_exam_open);
			}
			List<TreeNode> childrenList = node.getChildren();
			if (null == childrenList || childrenList.size() < 1) {
				// Leaves hide the expand icon.
				wrongItemView.tagImage.setVisibility(View.GONE);
			} else {
				wrongItemView.tagImage.setVisibility(View.VISIBLE);
				addChildViews(childrenList, childLayout,2);
			}
			boxLayout.addView(v);
		}
	}

	@Override
	protected void initViews() {
		tagImage = (ImageView) findViewById(R.id.tk_record_tag);
		titleView = (TextView) findViewById(R.id.tk_record_title);
		countView = (TextView) findViewById(R.id.tk_record_num_text);
		container = (LinearLayout) findViewById(R.id.tk_record_container);
		container.setOnClickListener(this);
		childGroup = (LinearLayout) findViewById(R.id.tk_child_group);
	}

	@Override
	protected void bindData(Object data) {
		TreeNode item = (TreeNode) data;
		titleView.setText(item.getName());
		countView.setText(String.valueOf(item.getId()));
		container.setTag(item);
		if (item.isSelected()) {
			childGroup.setVisibility(View.VISIBLE);
			tagImage.setImageResource(R.drawable.ic_exam_close);
		} else {
			childGroup.setVisibility(View.GONE);
			tagImage.setImageResource(R.drawable.ic_exam_open);
		}
		List<TreeNode> childrenList = item.getChildren();
		addChildViews(childrenList, childGroup,1);
	}

	@Override
	protected void release() {
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (R.id.tk_record_container == id) {
			Object object = v.getTag();
			// Views without a TreeNode tag are ignored.
			if (null == object || !(object instanceof TreeNode)) {
				return;
			}
			TreeNode item = (TreeNode) object;
			item.setSelected(!item.isSelected());
			if (null != listener) {
				List<TreeNode> childrenList = item.getChildren();
				if (null == childrenList || childrenList.size() < 1) {
					listener.onEvent((short) 139, item);
				} else {
					listener.onEvent((short) 138);
				}
			}
		}
	}
}
