/*
 * Walks a fresh install through guide, login and exam date to the home, then starts again with the
 * student it logged in, implementing App.Watcher to print each activity opened and each settled
 * screen. shown draws the front activity's decor view into a bitmap and saves it as a numbered
 * PNG, with native graphics mode rendering real pixels.
 */
package com.ixberix.tiku.yhzp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.belrefen.Student;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import backend.Backend;

/**
 * The app's start (not a test; run it with mvn test -Dtest=LaunchApp): with the stand-in backend up, it launches the
 * launcher activity as a fresh install, follows splash, guide and the login screen, logs in a student registered on the
 * backend, and starts the app once more with that student logged in, which goes from the splash to the main screen.
 * It prints each activity opened and each screen shown, and saves a screenshot of each screen into target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp implements App.Watcher {

    @ClassRule
    public static final Backend BACKEND = new Backend();

    /**
     * Emptied at the start of each run, so it holds only this run's shots.
     */
    private final File screens = new File("target/screens");
    private int shots;

    @Test
    public void start() throws Exception {
        screens.mkdirs();
        for (File old : screens.listFiles()) {
            old.delete();
        }
        // For a non-negative nanoTime the remainder is below 899999999, so adding 100000000 gives
        // nine digits and the phone eleven, starting with 13.
        String phone = "13" + (100000000 + (int) (System.nanoTime() % 899999999));
        Student.register(phone);

        System.out.println("== fresh install");
        App app = App.launch(this);
        app.await("FloatAdFragment"); // the home screen under the login screen shows its ad on top
        app.tap(R.id.idx_float_ad_close);
        app.await("LoginFragment");
        // Half a second of app time passes before the login fields are typed into.
        app.run(500);
        app.type(R.id.identifyEditText, phone);
        app.type(R.id.passwdEditText, "secret1");
        app.tap(R.id.loginBtn);
        app.await("SelectExamDateFragment");
        app.tap(R.id.ac_tv_start_learn);
        app.await("HomeFragment");
        app.run(1000);

        System.out.println("== started again, logged in as " + phone);
        // A new App with the same watcher, so this start's screens keep numbering after the first
        // start's.
        app = App.launch(this);
        app.await("HomeFragment");
        app.run(1000);
    }

    @Override
    public void opened(Activity activity) {
        System.out.println("opened " + activity.getClass().getSimpleName());
    }

    @Override
    public void shown(Activity activity, String screen) {
        View decor = activity.getWindow().getDecorView();
        // shots numbers files in the order screens settled, so the third shot, of MainActivity, is
        // "03-MainActivity.png".
        File file = new File(screens, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
        // A decor view not yet laid out has zero size, which createBitmap rejects; the line below
        // is printed with the file name either way.
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try {
                OutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        System.out.println("shown  " + screen + " -> " + file);
    }
}
