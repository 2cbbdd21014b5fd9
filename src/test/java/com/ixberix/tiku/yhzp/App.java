package com.ixberix.tiku.yhzp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belrefen.Student;
import com.belrefen.common.stat.ToastUtil;
import com.belrefen.index.fragment.FloatAdFragment;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.util.AppState;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs the app from its launcher activity as the phone does: each activity the app starts is created and shown on top,
 * one that finishes is destroyed and the one below it resumes, and the main looper's clock moves on in 20 ms steps, so
 * the app's own timers fire (util.ui.LoadingView animates forever, so the looper is never idled to the end).
 */
public final class App {

    /** Told of each activity the app opens, and of each screen that stays on top for 300 ms: LaunchApp prints them. */
    public interface Watcher {
        void opened(Activity activity);

        void shown(Activity activity, String screen);
    }

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private String lastScreen = "";
    private String pending = "";
    private int stable;
    public Watcher watcher;

    /** Starts the app as its launcher icon does. */
    public static App launch(Watcher watcher) {
        App app = new App();
        app.watcher = watcher;
        app.open(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        app.step();
        return app;
    }

    /**
     * A new student logged in and the app started to its home screen, with the exam state a new start of the app has
     * (statics outlive a test in this JVM); the ad it shows once a run is closed.
     */
    public static App home() throws Exception {
        ExamState.getInstance().reset();
        ExamState.pendingAction = 0;
        ExamState.locked = false;
        Student.login();
        final App app = launch(null);
        app.until("the splash's ad or the home", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.front() instanceof MainActivity || app.front().findViewById(R.id.splash_time).isShown();
            }
        });
        if (!(app.front() instanceof MainActivity)) {
            app.tap(R.id.splash_time); // 跳过
        }
        app.await("HomeFragment");
        // the splash's version check has answered, and the home opens its float ad in the step its request answers,
        // once a run
        app.until("the version check and the home's float ad", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !AppState.getInstance().task.isAlive() && FloatAdFragment.adInfo != null;
            }
        });
        app.step();
        if (app.screen().contains("FloatAdFragment")) {
            app.tap(R.id.idx_float_ad_close);
            app.await("HomeFragment");
        }
        return app;
    }

    /** The activity on top. */
    public Activity front() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The front activity and the fragments shown in it, as "MainActivity [HomeFragment, ...]". */
    public String screen() {
        Activity top = front();
        if (top == null) {
            return "";
        }
        List<String> names = new ArrayList<>();
        if (top instanceof FragmentActivity) {
            fragments(((FragmentActivity) top).getSupportFragmentManager().getFragments(), names);
        }
        return top.getClass().getSimpleName() + " " + names;
    }

    private static void fragments(List<Fragment> list, List<String> names) {
        for (Fragment f : list) {
            // Glide keeps a headless fragment of its own in each screen that loads images: not a screen
            if (f != null && f.isAdded() && !f.isHidden() && !f.getClass().getName().startsWith("com.bumptech")) {
                names.add(f.getClass().getSimpleName());
                fragments(f.getChildFragmentManager().getFragments(), names);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        if (intent.getComponent() == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                return; // a link for another app (a browser, a phone call): nothing here shows it
            }
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        if (!stack.isEmpty() && !front().isFinishing()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        stack.add(Robolectric.buildActivity(type, intent).setup());
        if (watcher != null) {
            watcher.opened(front());
        }
    }

    /** One 20 ms step of the app's clock: opens what was started, closes what finished, reports a new screen. */
    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        List<Intent> started = new ArrayList<>();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            started.add(0, next); // the latest comes first
        }
        for (Intent intent : started) {
            open(intent);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                boolean top = i == stack.size() - 1;
                if (top) {
                    c.pause().stop();
                }
                c.destroy();
                stack.remove(i);
                if (top && !stack.isEmpty()) {
                    stack.get(stack.size() - 1).restart().resume();
                }
            }
        }
        String now = screen();
        if (!now.equals(pending)) {
            pending = now;
            stable = 0;
        } else if (++stable == 15 && !now.equals(lastScreen) && front() != null) {
            lastScreen = now;
            if (watcher != null) {
                watcher.shown(front(), now);
            }
        }
    }

    /** Lets the app run until done holds; fails after 20 s of real time. */
    public void until(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; on screen: " + screen());
            }
            step();
            Thread.sleep(10);
        }
    }

    /** Lets the app run ms of its time. */
    public void run(long ms) throws Exception {
        for (long t = 0; t < ms; t += 20) {
            step();
            Thread.sleep(5);
        }
    }

    /** Waits until the front screen shows a fragment or activity of this name, and returns the front activity. */
    public Activity await(final String name) throws Exception {
        until(name, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen().matches("(.*\\W)?" + name + "\\W.*");
            }
        });
        return front();
    }

    /**
     * Waits until a view with this text shows in the front window or its dialog, then taps it as a user does. The app's
     * clock doesn't move after the tap, so what the tap started can be read before the next step opens it.
     */
    public void tap(final String text) throws Exception {
        final View[] found = new View[1];
        until("\"" + text + "\" on screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                found[0] = find(text);
                return found[0] != null;
            }
        });
        click(found[0]);
    }

    /** Taps the view with this id in the front activity. */
    public void tap(int id) throws Exception {
        View v = front().findViewById(id);
        if (v == null) {
            fail("no view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id) + " on " + screen());
        }
        click(v);
    }

    /** Types text into the field with this id in the front activity. */
    public void type(int id, String text) {
        ((TextView) front().findViewById(id)).setText(text);
    }

    /** Waits until the view with this id in the front activity shows text. */
    public void shows(final int id, final String text) throws Exception {
        until(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View v = front().findViewById(id);
                return v != null && v.isShown() && text.equals(((TextView) v).getText().toString());
            }
        });
    }

    /** Waits for the toast; ToastUtil's memory of its last toast is dropped so the same text may show again. */
    public void toast(final String text) throws Exception {
        until("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        Field shown = ToastUtil.class.getDeclaredField("lastShowTime");
        shown.setAccessible(true);
        shown.setLong(null, 0);
        ShadowToast.reset();
    }

    /** The text of the view with this id in the front activity. */
    public String text(int id) {
        return ((TextView) front().findViewById(id)).getText().toString();
    }

    private View find(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View v = find(dialog.getWindow().getDecorView(), text);
            if (v != null) {
                return v;
            }
        }
        return front() == null ? null : find(front().getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View v = find(group.getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Clicks the view, or the nearest parent that takes clicks, or the list row it stands in. */
    private static void click(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners() || v instanceof CompoundButton) {
                v.performClick();
                return;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        fail("nothing takes a click on " + view);
    }
}
