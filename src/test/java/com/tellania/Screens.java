/*
 * Drives the app's screens under Robolectric against StandInServer. server prepares each test by
 * counting requests, settling and closing what earlier tests left, then resetting the server and
 * chat service. Tests then open screens, click, and call answered or waitUntil, which run the main
 * looper while the app's HTTP requests run on pool threads and post back to it. REQUESTS is the
 * count that CountingPool keeps and requestRunning reads.
 */
package com.tellania;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.widget.EditText;

import com.easemob.chat.EMChatManager;
import com.tellania.activity.FindFragment;
import com.tellania.activity.MainActivity;
import com.tellania.activity.MineFragment;
import com.tellania.activity.account.LoginActivity;
import com.tellania.activity.setting.SettingActivity;
import com.tellania.application.MMApplication;

import com.tellania.server.StandInServer;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import net.ralrodex.frameworks.http.HttpClientManager;
import net.ralrodex.frameworks.http.RequestTask;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** What the tests share: the stand-in server, waiting for answers, following started screens. */
public final class Screens {
    private static final AtomicInteger REQUESTS = new AtomicInteger();

    private Screens() {
    }

    /**
     * The stand-in server with an empty store and its reference data. A main screen that an earlier
     * test left open is closed first: its tab fragments are singletons that a new one would reuse.
     */
    public static void server() {
        // Counting comes first because the settling that follows relies on REQUESTS; once
        // installed, the counting pool stays in place for later tests.
        countRequests();
        settleEarlierTests();
        // Closing comes after settling, so late answers are delivered while the earlier screens
        // are still alive.
        closeMain();
        StandInServer.start();
        StandInServer.reset();
        resetChat();
    }

    /** The chat service keeps its accounts for the process: each test starts with none, signed out. */
    private static void resetChat() {
        try {
            Field accounts = EMChatManager.class.getDeclaredField("accounts");
            accounts.setAccessible(true);
            // Signs out first, then empties the accounts map read by reflection; a missing field
            // fails the test as an AssertionError.
            EMChatManager.getInstance().logout();
            ((Map<?, ?>) accounts.get(EMChatManager.getInstance())).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Closes the main screens left open (the latest, and the one holding the tab fragments) and lets
     * go of the Find tab, whose singleton outlives its screen: the next main screen makes its own tabs.
     */
    public static void closeMain() {
        try {
            Field mine = MineFragment.class.getDeclaredField("sInstance");
            Field find = FindFragment.class.getDeclaredField("sInstance");
            mine.setAccessible(true);
            find.setAccessible(true);
            MineFragment tabs = (MineFragment) mine.get(null);
            // The latest main screen and the tab fragments' owner may be the same activity.
            // isDestroyed keeps it from being destroyed twice, and null entries are skipped.
            for (Activity main : new Activity[] {MainActivity.getInstance(), tabs == null ? null : tabs.getActivity()}) {
                if (main != null && !main.isDestroyed()) {
                    new Instrumentation().callActivityOnDestroy(main);
                }
            }
            // Only Find's singleton is cleared here; Mine's is left as it is.
            find.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Requests that an earlier test of this JVM left running answer on the shared main looper:
     * let them arrive now, to the earlier test's screens, and forget what they showed.
     */
    private static void settleEarlierTests() {
        // Retried until one attempt passes. A RuntimeException from an earlier test's screen
        // starts a new wait, while the AssertionError from waitUntil's 30 s limit is not caught
        // and still fails this test.
        while (true) {
            try {
                waitUntil("earlier tests' answers", () -> {
                    releaseDroppedWrites();
                    return settled();
                });
                break;
            } catch (RuntimeException leftover) {
                // an earlier test's screen failed on its late answer: not this test's concern
            }
        }
        // Toasts and dialogs from those answers are cleared so that this test's checks see only
        // its own.
        ShadowToast.reset();
        ShadowDialog.reset();
    }

    /**
     * A request of an earlier test that saved preferences (commit) while the host reset QueuedWork
     * between the tests lost its disk write and would wait for it for ever: the interrupt makes
     * commit return false.
     */
    private static void releaseDroppedWrites() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            String frames = Arrays.toString(thread.getValue());
            // A thread is picked when its stack shows both a RequestTask frame and the preferences
            // editor; this runs on every poll of the wait in settleEarlierTests.
            if (frames.contains(RequestTask.class.getName()) && frames.contains("SharedPreferencesImpl$EditorImpl")) {
                thread.getKey().interrupt();
            }
        }
    }

    /**
     * Waits until every request the app has sent has been answered and the answers have reached
     * its screens (which may have sent further requests, answered too).
     */
    public static void answered() {
        waitUntil("the app's answers", Screens::settled);
    }

    /** No request was running, their answers have been handled and sent no new request. */
    private static boolean settled() {
        // Checked before and after idling. The idle handles a finished request's posted answer,
        // and if that answer sent a new request, the second check sees it: count 0, then the idle
        // runs an answer that starts another request, count 1, so the test is not yet settled.
        boolean quiet = !requestRunning();
        ShadowLooper.idleMainLooper();
        return quiet && !requestRunning();
    }

    /** Makes HttpClientManager's pool (a cached pool, as the app's own) count its requests. */
    private static void countRequests() {
        try {
            Field pool = HttpClientManager.class.getDeclaredField("executor");
            pool.setAccessible(true);
            HttpClientManager manager = HttpClientManager.getInstance(RuntimeEnvironment.getApplication());
            // The pool is swapped only once, so a count already kept by an earlier test's pool is
            // not lost.
            if (!(pool.get(manager) instanceof CountingPool)) {
                pool.set(manager, new CountingPool());
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Counts each request from its sending until its answer has been posted to the main looper. */
    private static final class CountingPool extends ThreadPoolExecutor {
        CountingPool() {
            // No core threads, an unbounded maximum and a SynchronousQueue: every request gets a
            // thread at once, none waits in a queue, and idle threads end after 60 s.
            super(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<>());
        }

        @Override
        public void execute(Runnable request) {
            REQUESTS.incrementAndGet();
            super.execute(request);
        }

        @Override
        protected void afterExecute(Runnable request, Throwable failure) {
            // afterExecute runs on the worker after the request's run returns, by which time its
            // answer has been posted.
            REQUESTS.decrementAndGet();
        }
    }

    /** A request on HttpClientManager's pool, or an upload, is still running. */
    private static boolean requestRunning() {
        if (REQUESTS.get() > 0) {
            return true;
        }
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Uploads run on their own thread outside the pool and are found by that thread's
            // name.
            if (thread.getName().equals("upload")) {
                return true;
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
            // Idling comes before each check so that posted answers are handled first. The sleep
            // then lets pool threads make progress, and the 30 s deadline is wall-clock time.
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
        // Each call takes the intent off the shadow application's queue, so a second call returns
        // the next one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Creates, starts and resumes the screen that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        assertNotNull("no screen was started", intent);
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup runs create, start, post-create, resume and visible, as when the system shows
            // the screen.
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
        // Builds the login screen directly instead of going through the Mine tab.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.account_edt)).setText(phone);
        ((EditText) login.findViewById(R.id.password_edt)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        // The wait ends when the app's current user is set, however many requests sign-in takes.
        waitUntil("sign-in", () -> MMApplication.getInstance().getCurrentUser() != null);
        return login;
    }

    /** Signs out on the settings screen (as the Mine tab's gear opens it) and waits until the app holds no user. */
    public static void signOut() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.account_exit).performClick();
        waitUntil("sign-out", () -> MMApplication.getInstance().getCurrentUser() == null);
    }

    /** Types the text on the chat screen and taps send. Returns the screen. */
    public static <T extends Activity> T say(T chat, String text) {
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
        // Nothing waits for the send; callers follow with answered when they need the reply.
        chat.findViewById(R.id.btn_send).performClick();
        return chat;
    }

    /** Opens the next screen the app started. */
    public static <T extends Activity> T openNext() {
        return open(nextStarted());
    }
}
