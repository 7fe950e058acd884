/*
 * Works a model's or cameraman's own home page: a camera avatar, album photos from the gallery,
 * the album's photo limit, and deletion in the picture viewer. Accounts, sign-in, pages, toasts
 * and the store come from ModelPages, and its app() rule wraps each test. The camera is played by
 * copying a JPEG to the file the capture intent names and returning RESULT_OK with no data. The
 * gallery is played by returning a path list under "ImageChooseKey". Uploads run asynchronously,
 * so each test polls the store and the page's photos list before it asserts.
 */
package com.tellania.activity.model;

import static com.tellania.activity.model.ModelPages.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.tellania.R;
import com.tellania.Screens;
import com.tellania.activity.MainActivity;
import com.tellania.activity.PictureViewTest;
import com.tellania.activity.cameraman.RegisterCameraManDetailActivity;
import com.tellania.application.MMApplication;
import com.tellania.customview.AsyncLoadImageView;
import com.tellania.server.Store;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The avatar, the album: photos added and one deleted. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    /**
     * The same store that ModelPages seeds and the server answers from.
     */
    private final Store store = ModelPages.store();

    @Rule
    public final TestRule app = ModelPages.app();

    /** Picks the camera in the picture chooser and plays the camera: a shot where it asks. Returns the shot. */
    private static File shoot(ModelHomeActivity own) throws IOException {
        // Needs the picture chooser dialog to be showing; its camera view starts the capture for a
        // result.
        dialog().findViewById(R.id.camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(own).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The shot is written to the file named by EXTRA_OUTPUT, because the result carries no
        // data and the page reads the file it asked for.
        File shot = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The target must not exist yet, since Files.copy without options refuses to overwrite a
        // file.
        Files.copy(new File(ModelPages.jpeg("shot.jpg")).toPath(), shot.toPath());
        shadowOf(own).receiveResult(camera.intent, Activity.RESULT_OK, null);
        return shot;
    }

    /**
     * Opens the photo in the viewer, deletes it there and goes back with the list left. The viewer
     * then shows another photo.
     */
    private static void delete(ModelHomeActivity own, int index, int left) {
        // Tapping a photo cell starts the viewer for a result; ModelPages.forResult runs it and
        // passes the result back.
        cell(own, index).performClick();
        ModelPages.forResult(own, screen -> {
            ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
            // The shown page's URL is recorded first, so after the deletion the pager can be shown
            // to have moved to another photo.
            String deleted = shownUrl(pager);
            screen.findViewById(R.id.header_right_btn).performClick();
            dialog().findViewById(R.id.done).performClick();
            // left is the pager count once the deletion lands, e.g. 3 after deleting one of 4.
            Screens.waitUntil("the deletion", () -> pager.getAdapter().getCount() == left);
            Screens.idle(100);
            assertNotEquals(deleted, shownUrl(pager));
            // Back press ends the viewer, and its result reaches the page through forResult.
            screen.onBackPressed();
        });
    }

    /**
     * Reads the AsyncLoadImageView of the page that PictureViewTest.shownPage reports as showing.
     */
    private static String shownUrl(ViewPager pager) {
        return ((AsyncLoadImageView) PictureViewTest.shownPage(pager).findViewById(R.id.load_image)).getImageUrl();
    }

    @Test
    public void aNewAvatarFromTheCameraIsUploadedAndSaved() throws Exception {
        int lily = ModelPages.model("13800000001", "Lily");
        ModelHomeActivity own = ModelPages.ownPage(ModelPages.signIn("13800000001"));
        own.findViewById(R.id.model_avatar).performClick();
        File shot = shoot(own);

        // Waits for both the store's new avatar id and the app's current user avatar URL
        // containing that id plus ".jpg".
        Screens.waitUntil("the avatar", () -> !store.user(lily).avatar.isEmpty()
                && MMApplication.getInstance().getCurrentUser().getAvatar().contains(store.user(lily).avatar + ".jpg"));
        // Only the byte length is compared with the shot.
        assertEquals(shot.length(), store.image(store.user(lily).avatar).length);
    }

    /** The album's image cells, row by row: left and right. */
    private static android.view.View cell(ModelHomeActivity home, int index) {
        // Two cells per row: index 3 is row 3 / 2 = 1, right side since 3 is odd. getChildAt
        // counts only laid-out rows, so index must fall in a visible row.
        ListView list = (ListView) home.findViewById(R.id.listView);
        return list.getChildAt(index / 2).findViewById(index % 2 == 0 ? R.id.left_img : R.id.right_img);
    }

    @Test
    public void photosAddedToTheAlbumAreUploadedAndOneIsDeleted() {
        int lily = ModelPages.model("13800000001", "Lily");
        ModelHomeActivity own = ModelPages.ownPage(ModelPages.signIn("13800000001"));
        // Cell 0 is the add cell on an album that isn't full: its tap opens the picture chooser.
        cell(own, 0).performClick();
        dialog().findViewById(R.id.picture).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(own).getNextStartedActivityForResult();
        // The gallery is started with ImageCountKey 5 for this model.
        assertEquals(5, gallery.intent.getIntExtra("ImageCountKey", 0));
        Intent chosen = new Intent().putStringArrayListExtra("ImageChooseKey",
                new ArrayList<>(Arrays.asList(ModelPages.jpeg("a.jpg"), ModelPages.jpeg("b.jpg"))));
        shadowOf(own).receiveResult(gallery.intent, Activity.RESULT_OK, chosen);

        // Two picks bring the store to 4 photos, so the model was seeded with 2; the success toast
        // must also show.
        Screens.waitUntil("the photos", () -> store.photos(lily).size() == 4
                && own.getString(R.string.update_photo_sucess).equals(ModelPages.toast()));
        // The page's list holds 5 entries against 4 stored: index 0 is the add cell tapped above.
        assertEquals(5, own.photos.size());
        Screens.idle(100);

        // The id at page index 2 is kept, to show afterwards that another photo moved into that
        // place and the store lost it.
        String second = own.photos.get(2).getId();
        delete(own, 2, 3);
        assertEquals(4, own.photos.size());
        assertNotEquals(second, own.photos.get(2).getId());
        assertFalse(store.photos(lily).contains(second));
        // A second deletion, from index 1, takes the viewer from 3 photos to 2.
        delete(own, 1, 2);
    }

    @Test
    public void theAlbumTakesEighteenPhotosAndWaitsForARegistrationUpload() {
        int lily = ModelPages.model("13800000001", "Lily");
        synchronized (store) {
            // 14 photos on top of the 2 seeded ones make 16, so the gallery below may add 18 - 16
            // = 2.
            for (int i = 0; i < 14; i++) {
                store.user(lily).photos.add(store.seedImage(new byte[] {9}));
            }
        }
        ModelHomeActivity own = ModelPages.ownPage(ModelPages.signIn("13800000001"));
        cell(own, 0).performClick();
        dialog().findViewById(R.id.picture).performClick();
        assertEquals(2, Screens.nextStarted().getIntExtra("ImageCountKey", 0));

        // submitStep is a static field, so it is reset in finally; left at 1 it would carry into
        // later tests on the same class loader.
        RegisterCameraManDetailActivity.submitStep = 1;
        try {
            cell(own, 0).performClick();
            // With submitStep 1 the add cell shows camera_man_save_photo_conn and starts nothing.
            ModelPages.assertToast(R.string.camera_man_save_photo_conn);
            assertNull(Screens.nextStarted());
        } finally {
            RegisterCameraManDetailActivity.submitStep = 0;
        }

        synchronized (store) {
            // Two more photos bring the album to 18, the full count.
            store.user(lily).photos.add(store.seedImage(new byte[] {9}));
            store.user(lily).photos.add(store.seedImage(new byte[] {9}));
        }
        // Reopened from MainActivity so the page loads the now full album.
        ModelHomeActivity full = ModelPages.ownPage(MainActivity.getInstance());
        // 18 photos fill 9 rows of two, and index 0 holds a photo with an id, so no add cell
        // remains.
        assertEquals(9, ((ListView) full.findViewById(R.id.listView)).getAdapter().getCount());
        assertTrue(full.photos.get(0).getId() != null);
    }

    @Test
    public void aCameramansPortfolioTakesAPhotoFromTheCameraAndLosesOne() throws Exception {
        int sam = ModelPages.cameraman("13800000002", "Sam");
        ModelHomeActivity own = ModelPages.ownPage(ModelPages.signIn("13800000002"));
        // The cameraman's seeded portfolio photo, which the deletion below must remove from the
        // store.
        String first = store.photos(sam).get(0);
        cell(own, 0).performClick();
        shoot(own);
        Screens.waitUntil("the photo", () -> store.photos(sam).size() == 2
                && own.getString(R.string.update_photo_sucess).equals(ModelPages.toast()));

        // Deleting page index 2 takes the viewer from 2 photos to 1 and removes the seeded photo;
        // the page keeps the add cell and the shot, whose id is the one left in the store.
        delete(own, 2, 1);
        assertFalse(store.photos(sam).contains(first));
        assertEquals(2, own.photos.size());
        assertEquals(store.photos(sam).get(0), own.photos.get(1).getId());
    }
}
