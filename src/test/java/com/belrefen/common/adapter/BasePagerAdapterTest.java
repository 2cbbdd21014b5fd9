/*
 * Checks BasePagerAdapter's view recycling: a page view removed by destroyItem is offered as the
 * old view to the next createPageView, whatever the position. Pages records every view it is
 * offered and returns that view when it is non-null. This lets the test see both what was offered
 * and what was reused.
 */
package com.belrefen.common.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Pages removed from the pager are handed to the next page to be created. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BasePagerAdapterTest {

    static class Pages extends BasePagerAdapter {
        final List<View> offered = new ArrayList<View>();

        @Override
        protected View createPageView(Context ctx, View old, int position) {
            // Records null too, so offered.get(0) shows that the first page had no view to reuse.
            offered.add(old);
            return old != null ? old : new View(ctx);
        }

        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public void onPageSelected(int position) {
        }
    }

    @Test
    public void destroyedPageIsReusedForNextPage() {
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        Pages adapter = new Pages();

        Object first = adapter.instantiateItem(container, 0);
        assertNull(adapter.offered.get(0));
        assertEquals(1, container.getChildCount());
        // The returned object matches the view added to the container.
        assertTrue(adapter.isViewFromObject(container.getChildAt(0), first));

        adapter.destroyItem(container, 0, first);
        assertEquals(0, container.getChildCount());

        // Position 3 differs from 0, showing that reuse does not depend on position.
        Object next = adapter.instantiateItem(container, 3);
        assertSame(first, adapter.offered.get(1));
        // The same object is returned, so the destroyed view was reused rather than a new one
        // made.
        assertSame(first, next);
        assertEquals(1, container.getChildCount());
    }
}
