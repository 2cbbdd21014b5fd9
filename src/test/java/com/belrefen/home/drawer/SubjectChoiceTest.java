/*
 * Tests the two subject pickers, SubjectSelectFragment and LeftSliderFragment, each hosted in a
 * bare FragmentActivity. Before each test, a SubjectListTask thread fetches the project's subjects
 * from the Backend class rule, and the current secondary category is set to 410, the first
 * subject. The dropdown reads its rows from AppConfig.accounts, and the pane falls back to the
 * list saved through HomeDataFactory when that field is null. Both write the chosen subject into
 * UserAccount, and picking the current subject again changes nothing but closing the picker.
 */
package com.belrefen.home.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.belrefen.account.model.UserAccount;
import com.belrefen.common.stat.AppConfig;
import com.belrefen.db.UserPreferences;
import com.belrefen.home.request.SubjectListTask;
import com.belrefen.index.fragment.SubjectSelectFragment;
import com.belrefen.util.AppState;
import com.belrefen.util.cache.HomeDataFactory;
import com.belrefen.util.ui.listener.CalendarListener;
import com.ixberix.tiku.yhzp.R;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** Choosing the subject from the home title's dropdown and from the left pane, with the server's subject list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SubjectChoiceTest {

    @ClassRule
    public static final Backend BACKEND = new Backend();

    private SubjectListTask subjects;

    @Before
    public void loadSubjects() throws Exception {
        // As the main screen fetches them at start.
        subjects = new SubjectListTask(null, (short) 513, "45");
        // start followed by join runs the request thread to its end, so subjects.subjects and
        // subjects.data are filled before any test reads them.
        subjects.start();
        subjects.join();
        // 410 is the id of row 0, which the dropdown test expects to be drawn as the current
        // subject.
        UserAccount.getInstance().setSecondaryCategoryId("410");
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static FragmentActivity host(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow and the looper idle make the fragment's view exist, and its pending work run,
        // before the test looks the view up.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void dropdownMarksTheCurrentSubjectAndSavesAnotherOne() {
        // The dropdown takes its rows from this static field, so it is set before the fragment is
        // hosted.
        AppConfig.accounts = subjects.subjects;
        SubjectSelectFragment dropdown = new SubjectSelectFragment();
        FragmentActivity activity = host(dropdown);
        ListView list = (ListView) dropdown.getView().findViewById(R.id.subjects_list);
        int marked = context().getResources().getColor(R.color.gen_default);
        // Row 0, the current subject, uses the gen_default colour; row 1 is opaque white,
        // 0xFFFFFFFF.
        assertEquals(marked, ((TextView) list.getAdapter().getView(0, null, list)).getCurrentTextColor());
        assertEquals(0xFFFFFFFF, ((TextView) list.getAdapter().getView(1, null, list)).getCurrentTextColor());

        // Picking the current subject changes nothing, so the home page is not reloaded.
        AppState.getInstance().recordTime(3, true);
        list.performItemClick(null, 0, 0);
        assertFalse(AppState.getInstance().isIntervalElapsed(3));
        assertTrue(activity.isFinishing());

        // Row 1 sets the secondary id to 411 and the tertiary id to the subject's name, saves the
        // id in UserPreferences, and makes slot 3 count as elapsed.
        list.performItemClick(null, 1, 1);
        assertEquals("411", UserAccount.getInstance().getSecondaryCategoryId());
        assertEquals("财经法规", UserAccount.getInstance().getTertiaryCategoryId());
        assertEquals("411", UserPreferences.get(context()).getSecondaryCategoryId());
        assertTrue(AppState.getInstance().isIntervalElapsed(3));
    }

    @Test
    public void leftPaneListsTheCachedSubjectsAndAsksTheMainScreenToReload() {
        // No list from the server in this run: the pane shows the cached one.
        AppConfig.accounts = null;
        HomeDataFactory.saveSubjects(context(), subjects.data);
        LeftSliderFragment pane = new LeftSliderFragment();
        final List<Short> events = new ArrayList<>();
        pane.setUiListener(new CalendarListener() {
            @Override
            public void onEvent(short code, Object... params) {
                events.add(code);
            }
        });
        host(pane);
        ListView list = (ListView) pane.getView().findViewById(R.id.home_lv_subjects);
        assertEquals(3, list.getAdapter().getCount());

        list.performItemClick(null, 2, 2);
        assertEquals("412", UserAccount.getInstance().getSecondaryCategoryId());
        assertEquals("会计电算化", UserAccount.getInstance().getTertiaryCategoryId());
        // A new subject sends two events, 4081 then 255; picking it again sends only 255.
        assertEquals(2, events.size());
        assertEquals(4081, (int) events.get(0));
        assertEquals(255, (int) events.get(1));

        // The current subject again only closes the pane.
        events.clear();
        list.performItemClick(null, 2, 2);
        assertEquals(1, events.size());
        assertEquals(255, (int) events.get(0));
    }
}
