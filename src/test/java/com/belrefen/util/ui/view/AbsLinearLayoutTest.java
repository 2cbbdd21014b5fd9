/*
 * Checks AbsLinearLayout's hooks through RowView, a subclass that logs each hook call in calls.
 * The row is added to an activity's content view, bound with data and a position, and then
 * removed, and the log must show the bind followed by release.
 */
package com.belrefen.util.ui.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The row base class: data set by an adapter is bound at the position given with it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AbsLinearLayoutTest {

	static class RowView extends AbsLinearLayout {
		final List<String> calls = new ArrayList<String>();

		RowView(Context context) {
			super(context);
		}

		@Override
		protected void initViews() {
			calls.add("init");
		}

		@Override
		protected void bindData(Object data) {
			// position is the base-class field that the two-argument bindData sets before calling
			// this hook.
			calls.add("bind " + data + " at " + position);
		}

		@Override
		protected void release() {
			calls.add("release");
		}
	}

	@Test
	public void releaseRunsWhenRowLeavesWindow() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		RowView row = new RowView(activity);
		content.addView(row);
		// With "item" and 1, the log reads "bind item at 1".
		row.bindData("item", 1);

		// Removing the row takes it out of the window, which is what triggers release.
		content.removeView(row);

		assertEquals(Arrays.asList("bind item at 1", "release"), row.calls);
	}
}
