/*
 * Drives the pull-to-refresh layout from gen_empty_listview with synthetic touch drags and records
 * the direction each onRefresh reports. setUp inflates the layout, fills its list with three rows,
 * measures and lays it out at 480x800, and then registers a listener that appends every reported
 * direction to directions. One test checks that a drag down from the top refreshes with TOP and a
 * drag up from the bottom refreshes with BOTTOM. The other checks that top-only mode ignores a
 * pull up and that a short pull down does nothing.
 */
package com.belrefen.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belrefen.common.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The pull directions of the shared list layout gen_empty_listview. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SwipeRefreshLayoutTest {

    private SwipeRefreshLayout layout;
    /**
     * Filled in call order by the listener; the tests read its size to count refreshes and its
     * entries to see TOP or BOTTOM.
     */
    private final List<Integer> directions = new ArrayList<>();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        layout = (SwipeRefreshLayout) LayoutInflater.from(app).inflate(R.layout.gen_empty_listview, null);
        ListView list = (ListView) layout.findViewById(R.id.gen_empty_data_container);
        list.setAdapter(new ArrayAdapter<>(app, android.R.layout.simple_list_item_1,
                new String[]{"一", "二", "三"}));
        // Measuring and laying out gives the layout and its list real bounds before any touch
        // event is dispatched.
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);
        layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipeRefreshLayout l, int direction) {
                directions.add(direction);
            }
        });
    }

    /** Drags a finger from fromY to toY in steps and lifts it. */
    private void drag(float fromY, float toY) {
        // Every event shares downTime 0 and event times advance 16 ms per step, so the events form
        // one stroke; x stays at 240, the middle of the 480-wide layout.
        long t = 0;
        layout.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_DOWN, 240, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            t += 16;
            // Ten equal steps: drag(100, 400) moves through y = 130, 160, ..., 400, so the last
            // move lands exactly on toY before the UP.
            float y = fromY + (toY - fromY) * i / 10;
            layout.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_MOVE, 240, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(0, t + 16, MotionEvent.ACTION_UP, 240, toY, 0));
    }

    @Test
    public void pullDownAtTopReloadsAndPullUpAtBottomLoadsMore() {
        drag(100, 400);
        assertEquals(1, directions.size());
        assertEquals(SwipeRefreshLayout.TOP, (int) directions.get(0));
        assertTrue(layout.isRefreshing());

        // Takes the layout out of the refreshing state before the second drag is made.
        layout.setRefreshing(false);
        drag(700, 400);
        assertEquals(2, directions.size());
        assertEquals(SwipeRefreshLayout.BOTTOM, (int) directions.get(1));
    }

    @Test
    public void topOnlyModeIgnoresPullUpAndShortPullDoesNothing() {
        layout.setDirection(SwipeRefreshLayout.TOP);
        drag(700, 400);
        // A pull of only 40 pixels at the top, which the test expects to fall short of a refresh.
        drag(100, 140);
        assertTrue(directions.isEmpty());
        assertFalse(layout.isRefreshing());
    }
}
