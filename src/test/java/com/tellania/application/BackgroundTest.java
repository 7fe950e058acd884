/*
 * Covers the application's background work. The push client's saved token must reach the server
 * after sign-in. The check at start must stay quiet unless a newer version is published. The
 * default uncaught exception handler must restart the app at the splash screen. Each test begins
 * with no current user and reaches the main screen through start(). The crash test installs a
 * SecurityManager to trap System.exit and removes it again in a finally block.
 */
package com.tellania.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.tellania.Screens;
import com.tellania.activity.MainActivity;
import com.tellania.activity.SplashActivity;
import com.tellania.dialog.LoadingDialog;
import com.tellania.server.StandInServer;

import java.security.Permission;

import net.ralrodex.frameworks.util.DeviceUtil;
import net.ralrodex.frameworks.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The push token reaches the server, the update check at start, a crash restarts the app. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    @Before
    public void setUp() {
        Screens.server();
        MMApplication.getInstance().setCurrentUser(null);
    }

    /** Splash, past its delay, to the main screen (the guide already seen). */
    public static MainActivity start() {
        Context app = RuntimeEnvironment.getApplication();
        // Sets a flag under "Tellania" keyed by the app's version, which makes the splash go to
        // the main screen instead of the guide.
        PreferenceUtil.put("Tellania", DeviceUtil.getAppVersion(app), true);
        Screens.open(new Intent(app, SplashActivity.class));
        Screens.idle(3000);
        return Screens.openNext();
    }

    @Test
    public void thePushTokenReachesTheServerOnceSignedIn() {
        int uid = StandInServer.store().seedUser("13800000001", "secret1", 2, "Carl");
        // The token the push client stored in its "xg_push" preferences. The application must
        // report the same one.
        String token = RuntimeEnvironment.getApplication().getSharedPreferences("xg_push", Context.MODE_PRIVATE)
                .getString("token", null);
        assertEquals(token, MMApplication.getInstance().getPushToken());
        start();
        Screens.signIn("13800000001", "secret1");
        // The token is sent only once a user signs in, so the test waits for it to appear in the
        // store.
        Screens.waitUntil("the push token", () -> token.equals(StandInServer.store().user(uid).xgToken));
    }

    @Test
    public void theStartChecksForAnUpdateQuietly() {
        MainActivity main = start();
        // Gives the start's update check time to answer. With no newer version it must show no
        // toast, and no dialog on the main screen other than a loading dialog.
        Screens.idle(1000);
        assertFalse(main.isFinishing());
        assertNull(ShadowToast.getLatestToast());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertTrue(dialog + " shown", dialog.getOwnerActivity() != main || dialog instanceof LoadingDialog);
        }
    }

    @Test
    public void theStartTellsOfANewerVersion() {
        // A published 1.1 is newer than the app, so start shows a toast. The property is cleared
        // right after start, even if it throws.
        System.setProperty("stub.update.version", "1.1");
        try {
            start();
        } finally {
            System.clearProperty("stub.update.version");
        }
        assertEquals("Version 1.1 is available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCrashRestartsTheAppAtTheSplashScreen() {
        MainActivity main = start();
        // restartApp ends with System.exit, which would end the test JVM: the test traps it
        int[] exit = {-1};
        // Allows every other permission, so only exit is trapped and removing the manager later is
        // not refused.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Records the status and throws, so the JVM keeps running. The one-element array
                // lets the anonymous class set the value.
                exit[0] = status;
                throw new SecurityException("exit trapped by the test");
            }
        });
        try {
            // Calls the installed handler directly with a made-up exception. This runs the restart
            // path without a real uncaught throw ending the test thread.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                    new IllegalStateException("crash"));
        } finally {
            System.setSecurityManager(null);
        }
        Intent restart = Screens.nextStarted();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // The restart must start the splash in a new task, finish the main screen, kill this
        // process and exit with status 0.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(0, exit[0]);
        // The restarted splash must again lead to the main screen and finish itself.
        Activity splash = Screens.open(restart);
        Screens.idle(3000);
        assertEquals(MainActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
