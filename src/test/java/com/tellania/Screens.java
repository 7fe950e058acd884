package com.tellania;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.widget.EditText;

import com.tellania.activity.MainActivity;
import com.tellania.activity.account.LoginActivity;
import com.tellania.application.MMApplication;

import com.tellania.server.StandInServer;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import net.ralrodex.frameworks.http.RequestTask;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** What the tests share: the stand-in server, waiting for answers, following started screens. */
public final class Screens {

    private Screens() {
    }

    /**
     * The stand-in server with an empty store and its reference data. A main screen that an earlier
     * test left open is closed first: its tab fragments are singletons that a new one would reuse.
     */
    public static void server() {
        settleEarlierTests();
        if (MainActivity.getInstance() != null) {
            new Instrumentation().callActivityOnDestroy(MainActivity.getInstance());
        }
        StandInServer.start();
        StandInServer.reset();
    }

    /**
     * Requests that an earlier test of this JVM left running answer on the shared main looper:
     * let them arrive now, to the earlier test's screens, and forget what they showed.
     */
    private static void settleEarlierTests() {
        long end = System.currentTimeMillis() + 30000;
        while (requestRunning() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        try {
            ShadowLooper.idleMainLooper();
        } catch (RuntimeException leftover) {
            // an earlier test's screen failed on its late answer: not this test's concern
        }
        ShadowToast.reset();
        ShadowDialog.reset();
    }

    /** A request on HttpClientManager's pool, or an upload, is still running. */
    private static boolean requestRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey().getName().equals("upload")) {
                return true;
            }
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().equals(RequestTask.class.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs the main looper until the condition holds: requests run on HttpClientManager's pool
     * threads and post their answers back to it. Fails after 30 s.
     */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the main looper's clock run on, e.g. past a delay. */
    public static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** The intent of the next screen the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Creates, starts and resumes the screen that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        assertNotNull("no screen was started", intent);
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Signs in on the login screen (as the Mine tab's login button opens it) and waits until the
     * app holds the user. Returns the login screen.
     */
    public static LoginActivity signIn(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.account_edt)).setText(phone);
        ((EditText) login.findViewById(R.id.password_edt)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        waitUntil("sign-in", () -> MMApplication.getInstance().getCurrentUser() != null);
        return login;
    }

    /** Opens the next screen the app started. */
    public static <T extends Activity> T openNext() {
        return open(nextStarted());
    }
}
