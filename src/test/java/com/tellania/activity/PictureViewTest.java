/*
 * Tests the full-screen viewers reached from a model's home page: PictureViewActivity for album
 * photos and AvatorActivity for the avatar. setUp seeds one generated JPEG as both the avatar and
 * the first photo, so any saved file must equal bytes exactly; the second photo, added as a raw
 * id, is the one treated as not loadable. tap() sends a down and up pair and then waits out the
 * double-tap delay, so the viewer handles it as a single tap and closes.
 */
package com.tellania.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tellania.R;
import com.tellania.Screens;
import com.tellania.activity.model.ModelHomeActivity;
import com.tellania.photo.PhotoUploadTest;
import com.tellania.server.StandInServer;
import com.tellania.server.Store;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** View photos full screen and save one, view an avatar full screen and save it. */
@RunWith(RobolectricTestRunner.class)
public class PictureViewTest {

    /**
     * A 60x80 JPEG, kept so saved files can be compared byte for byte.
     */
    private byte[] bytes;
    private ModelHomeActivity home;

    /** Another model's page with an avatar and two album photos, the second not loadable. */
    @Before
    public void setUp() throws Exception {
        Screens.server();
        // External storage is reported as mounted so saving to it can go ahead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Store store = StandInServer.store();
        int uid = store.seedUser("13800000002", "secret1", 1, "Ava");
        bytes = PhotoUploadTest.jpeg(60, 80);
        store.user(uid).avatar = store.seedImage(bytes);
        store.user(uid).photos.add(store.seedImage(bytes));
        store.user(uid).photos.add("999");
        home = Screens.open(new Intent(RuntimeEnvironment.getApplication(), ModelHomeActivity.class)
                .putExtra("userIDKey", String.valueOf(uid)).putExtra("userTypeKey", 1));
        // The album list has no rows until the user's photos arrive.
        Screens.waitUntil("album", () -> ((ListView) home.findViewById(R.id.listView)).getChildCount() > 0);
    }

    private PictureViewActivity openPhoto(int cell) {
        ((ListView) home.findViewById(R.id.listView)).getChildAt(0).findViewById(cell).performClick();
        return Screens.openNext();
    }

    /** The page in view: the pager's child at its scroll offset. */
    public static View shownPage(View pager) {
        ViewGroup pages = (ViewGroup) pager;
        for (int i = 0; i < pages.getChildCount(); i++) {
            // A page is in view when its left edge equals the pager's scroll offset: with pages at
            // 0 and 480 and scrollX 480, the second one is returned.
            if (pages.getChildAt(i).getLeft() == pages.getScrollX()) {
                return pages.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    private static View shownImage(PictureViewActivity viewer) {
        return shownPage(viewer.findViewById(R.id.pager)).findViewById(R.id.load_image);
    }

    private void assertSavedOnce() throws Exception {
        // The app's own toast keeps its text in R.id.content.
        assertEquals("Saved", ShadowToast.getLatestToast().getView().<TextView>findViewById(R.id.content).getText());
        File[] saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles();
        // Exactly one file is required, so a second save or a leftover file fails the test, and
        // its bytes must be unchanged.
        assertEquals(1, saved.length);
        assertArrayEquals(bytes, Files.readAllBytes(saved[0].toPath()));
    }

    /** A single tap in the middle of the view, past the double-tap wait. */
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        // Both events hit the centre; the up comes 50 ms after the down.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // 500 ms is longer than the platform's double-tap timeout, so the tap is handled as a
        // single tap.
        Screens.idle(500);
    }

    @Test
    public void albumPhotoOpensFullScreenAndIsSaved() throws Exception {
        PictureViewActivity viewer = openPhoto(R.id.left_img);
        // Waits until the viewer's extras hold key "0", taken here to mean the first photo has
        // loaded.
        Screens.waitUntil("photo", () -> viewer.getExtras().containsKey("0"));
        // The counter shows position and total: first of two.
        assertEquals("1/2", ((TextView) viewer.findViewById(R.id.picture_number)).getText().toString());
        viewer.getSaveButton().performClick();
        assertSavedOnce();
    }

    @Test
    public void avatarOpensFullScreenAndIsSaved() throws Exception {
        home.findViewById(R.id.model_avatar).performClick();
        AvatorActivity avatar = Screens.openNext();
        View save = avatar.findViewById(R.id.save_image);
        // The save button becomes visible only once the avatar has loaded.
        Screens.waitUntil("avatar", () -> save.getVisibility() == View.VISIBLE);
        save.performClick();
        assertSavedOnce();
        tap(avatar.findViewById(R.id.load_image));
        assertTrue(avatar.isFinishing());
    }

    @Test
    public void savingWaitsForTheImageAndATapClosesTheViewer() throws Exception {
        PictureViewActivity viewer = openPhoto(R.id.right_img);
        // right_img opens the second photo, so the counter reads "2/2".
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.picture_number)).getText().toString());
        Screens.idle(1000);
        // After 1000 ms that photo still has not loaded, so saving only answers with the loading
        // toast.
        viewer.getSaveButton().performClick();
        assertEquals("Image loading", ShadowToast.getLatestToast().getView().<TextView>findViewById(R.id.content).getText());
        tap(shownImage(viewer));
        assertTrue(viewer.isFinishing());

        PictureViewActivity loaded = openPhoto(R.id.left_img);
        Screens.waitUntil("photo", () -> loaded.getExtras().containsKey("0"));
        // A loaded viewer stays open until it is tapped.
        assertFalse(loaded.isFinishing());
        tap(shownImage(loaded));
        assertTrue(loaded.isFinishing());
    }
}
