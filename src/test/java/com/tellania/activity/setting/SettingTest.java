/*
 * Checks the settings reached from a signed-in cameraman's Mine tab. It covers the version and
 * image cache size rows, clearing the cache, chat sound and vibration switches, feedback, the
 * WeChat dialog and the manual update check. Each test calls openSettings first, which sets the
 * settings field used by text() and openEntry. The image cache lives under external storage, so
 * setUp marks it mounted, and putFile creates cache contents before the screen measures them. The
 * update check compares against the version in the stub.update.version system property, which is
 * cleared afterwards.
 */
package com.tellania.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.tellania.R;
import com.tellania.Screens;
import com.tellania.activity.MainActivity;
import com.tellania.activity.MineFragment;
import com.tellania.application.MMApplication;
import com.tellania.dialog.WechatDialog;
import com.tellania.server.StandInServer;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Open settings, clear the image cache, chat sound and vibration, feedback, WeChat, update. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    /**
     * Id of the signed-in cameraman, which a stored complaint must carry.
     */
    private int uid;
    /**
     * Set by openSettings. text() and openEntry read it, so they must not be called before it.
     */
    private SettingActivity settings;

    /** A signed-in cameraman on his Mine tab (no model card check comes with his sign-in). */
    @Before
    public void setUp() {
        Screens.server();
        // Marks external storage as mounted, so the directory holding the cache can be used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        uid = StandInServer.store().seedUser("13800000001", "secret1", 2, "Carl");
        Screens.signIn("13800000001", "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        Screens.idle(100);
    }

    /** The settings the Mine tab's gear opens, once their cache size shows. */
    private void openSettings() {
        MineFragment.getInstance().getView().findViewById(R.id.header_right_btn).performClick();
        settings = Screens.openNext();
        Screens.waitUntil("the cache size", () -> text(R.id.cache_size).endsWith("M"));
    }

    /**
     * The returned screen's type comes from the assignment. A different screen starting fails with
     * a ClassCastException.
     */
    private <T extends Activity> T openEntry(int id) {
        settings.findViewById(id).performClick();
        return Screens.openNext();
    }

    private String text(int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    private static String string(int id) {
        return MMApplication.getInstance().getString(id);
    }

    private static File imageCache() {
        return new File(Environment.getExternalStorageDirectory(), "TellaNia/image");
    }

    /**
     * Creates parent directories, then sets the file's length. This gives a file of exactly that
     * many bytes without writing any content.
     */
    private static void putFile(File file, int bytes) throws Exception {
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(bytes);
        }
    }

    /**
     * Returns null when no dialog is showing, otherwise the text of its content view.
     */
    private static String shownMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing()
                ? ((TextView) dialog.findViewById(R.id.content)).getText().toString() : null;
    }

    @Test
    public void settingsShowTheVersionAndTheCacheSize() {
        openSettings();
        // The version row shows the app name followed by 1.0, and an empty cache reads 0M.
        assertEquals(string(R.string.app_name) + " 1.0", text(R.id.version));
        assertEquals("0M", text(R.id.cache_size));
    }

    @Test
    public void clearingTheCacheDeletesItsFiles() throws Exception {
        // 1.5 MiB plus 1 MiB in a subfolder is 2.5 MiB, shown as 2M. The size includes nested
        // folders and drops the fraction.
        putFile(new File(imageCache(), "a.jpg"), 1536 * 1024);
        putFile(new File(imageCache(), "scale/b.jpg"), 1024 * 1024);
        openSettings();
        assertEquals("2M", text(R.id.cache_size));
        settings.findViewById(R.id.clean_cache).performClick();
        // Clearing finishes asynchronously, so the test waits for 0M. Both files, the nested one
        // included, must then be gone.
        Screens.waitUntil("the cleared cache", () -> text(R.id.cache_size).equals("0M"));
        assertEquals(string(R.string.clear_success), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(imageCache(), "a.jpg").exists());
        assertFalse(new File(imageCache(), "scale/b.jpg").exists());
    }

    @Test
    public void chatSoundAndVibrationToggleInTheChatOptions() {
        EMChatOptions options = EMChatManager.getInstance().getChatOptions();
        // Both switches start on, so each click's effect shows.
        options.setNoticeBySound(true);
        options.setNoticedByVibrate(true);
        openSettings();
        GerenalActivity general = openEntry(R.id.set_all);
        // Tapping sound flips only sound, and its background becomes the off drawable.
        general.findViewById(R.id.sound).performClick();
        assertFalse(options.getNoticedBySound());
        assertTrue(options.getNoticedByVibrate());
        assertEquals(R.drawable.set_off, shadowOf(general.findViewById(R.id.sound).getBackground()).getCreatedFromResId());
        // Turns vibration off and sound back on.
        general.findViewById(R.id.vib).performClick();
        general.findViewById(R.id.sound).performClick();
        assertTrue(options.getNoticedBySound());
        assertFalse(options.getNoticedByVibrate());
        // The reopened general screen draws its switches from the chat options. Sound shows on and
        // vibration off.
        general = openEntry(R.id.set_all);
        assertEquals(R.drawable.set_open, shadowOf(general.findViewById(R.id.sound).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.set_off, shadowOf(general.findViewById(R.id.vib).getBackground()).getCreatedFromResId());
    }

    @Test
    public void feedbackReachesTheServer() {
        openSettings();
        AdviceActivity advice = openEntry(R.id.give_advice);
        ((EditText) advice.findViewById(R.id.advice_content)).setText("More cities, please");
        advice.findViewById(R.id.bt_advice).performClick();
        // Sending finishes the screen. The store then holds exactly one complaint, with the text
        // and the sender's id.
        Screens.waitUntil("the feedback sent", advice::isFinishing);
        assertEquals(string(R.string.advice_sucess), ShadowToast.getTextOfLatestToast());
        assertEquals(1, StandInServer.store().complaints().size());
        assertEquals("More cities, please", StandInServer.store().complaints().get(0).content);
        assertEquals(uid, StandInServer.store().complaints().get(0).userId);
    }

    @Test
    public void emptyFeedbackIsRefused() {
        openSettings();
        AdviceActivity advice = openEntry(R.id.give_advice);
        // Sending with nothing typed shows advice_error in a dialog, keeps the screen open and
        // stores nothing.
        advice.findViewById(R.id.bt_advice).performClick();
        assertEquals(string(R.string.advice_error), shownMessage());
        assertFalse(advice.isFinishing());
        assertTrue(StandInServer.store().complaints().isEmpty());
    }

    @Test
    public void theOfficialAccountShowsUntilTapped() {
        openSettings();
        settings.findViewById(R.id.auth_chat).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WechatDialog);
        assertTrue(dialog.isShowing());
        View image = dialog.findViewById(R.id.chat);
        assertEquals(R.drawable.wechat, shadowOf(((android.widget.ImageView) image).getDrawable()).getCreatedFromResId());
        // Tapping the account image closes the dialog.
        image.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theManualUpdateCheckComparesThePublishedVersionWithTheApps() {
        openSettings();
        // Each pair is a published version and the toast expected against app version 1.0. Null
        // leaves the property unset; 0.9.5 and 1.0.0 are not newer; 1.0.1 is.
        String[][] answers = {{null, "This is the newest version"}, {"0.9.5", "This is the newest version"},
                {"1.0.0", "This is the newest version"}, {"1.0.1", "Version 1.0.1 is available"}};
        try {
            for (String[] answer : answers) {
                if (answer[0] != null) {
                    System.setProperty("stub.update.version", answer[0]);
                }
                settings.findViewById(R.id.app_update).performClick();
                // The published version is the assertion's message, so a failure names its case.
                assertEquals(answer[0], answer[1], ShadowToast.getTextOfLatestToast());
            }
        } finally {
            // Cleared even on failure, so later tests see no published version.
            System.clearProperty("stub.update.version");
        }
    }
}
