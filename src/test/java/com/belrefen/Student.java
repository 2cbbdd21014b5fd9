/*
 * Shared helpers for the tests. They register a fresh phone through the send-code and register
 * tasks and log it in through UserAccount. They also run a request on its own thread and let the
 * main looper deliver its result, poll the looper until a condition holds, and host a fragment in
 * a plain activity. A Student instance is itself a ResultCallback, so a test can hand it to a
 * request and read result or category() after run returns. UserAccount is one shared instance, so
 * login and logout change the session that every later request sees.
 */
package com.belrefen;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.belrefen.account.model.UserAccount;
import com.belrefen.account.task.RegisterTask;
import com.belrefen.account.task.SendCodeTask;
import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.util.net.AsyncRequest;
import com.belrefen.util.net.ResultCallback;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Random;
import java.util.concurrent.Callable;

import backend.AccountActs;

/**
 * What the tests share: a new student registered and logged in through the account tasks, requests run as the screens
 * get their results, screens hosted and waited for.
 */
public final class Student implements ResultCallback {

    /** The last result the requests given this callback reported. */
    public short result = -1;

    public static Student login() throws InterruptedException {
        // The number is 15 followed by 100000000 plus a random value below 899999999, always nine
        // digits, so phones run from 15100000000 to 15999999998 and repeated runs are unlikely to
        // reuse a registered phone.
        RegisterTask reg = register("15" + (100000000 + new Random().nextInt(899999999)));
        // The registered user becomes the session only through login2; until then later requests
        // go out without it.
        UserAccount.getInstance().login2(RuntimeEnvironment.getApplication(), reg.getUser());
        return new Student();
    }

    /** Registers phone with the backend, password "secret1", through the account tasks. */
    public static RegisterTask register(String phone) throws InterruptedException {
        // The send step must finish first, because its token is passed on to the register task.
        SendCodeTask send = new Student().run(new SendCodeTask(phone, 1, null, (short) 7));
        // The code is the one AccountActs recorded for this phone and kind 1, the kind the send
        // step used. The nickname takes the digits after the seventh, e.g. 15123456789 gives
        // 学员6789.
        return new Student().run(new RegisterTask(phone, AccountActs.sentCode(phone, 1), "学员" + phone.substring(7),
                "secret1", send.getToken(), null, (short) 8));
    }

    public static void logout() {
        UserAccount.getInstance().logout2(RuntimeEnvironment.getApplication());
    }

    /** Starts the request, waits for it and delivers its result on the main looper. */
    public <T extends AsyncRequest> T run(T request) throws InterruptedException {
        // Reset first, so a request whose callback never fires leaves -1 rather than the previous
        // request's code.
        result = -1;
        request.start();
        // start and join run the request on its own thread and block until that thread ends.
        request.join();
        // The callback is reached only when queued main-looper work runs, so idling here makes
        // result valid once run returns.
        shadowOf(Looper.getMainLooper()).idle();
        return request;
    }

    /** The category of the last result: 0 ok, 4096 refused, 8192 session expired. */
    public short category() {
        return JsonApiRequest.getCategory(result);
    }

    @Override
    public void onResult(short code) {
        result = code;
    }

    /** Lets the main looper run the screens' requests and timers until done holds, for at most 10 s. */
    public static void await(Callable<Boolean> done) throws Exception {
        // The deadline is 10000 ms from now and is checked before each round, so the last round
        // may start just before it.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Idles before checking, so work posted since the last round, such as a request's
            // result or a timer, runs first.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            // Sleeping 20 ms gives background threads time between rounds; roughly 500 rounds fit
            // in the 10 s.
            Thread.sleep(20);
        }
        // Reached only when done never returned true before the deadline.
        fail("timed out");
    }

    /** Shows fragment in the window content of an activity, as AbsFragmentActivity hosts its screens. */
    public static FragmentActivity host(Fragment fragment) {
        // setup() takes the activity through create, start and resume, so the fragment is added to
        // a live window.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so its view exists when host returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
