/*
 * Tests the photo picker: album listing by folder, selection limits, refusals, and the preview
 * screen. `Media` is registered as the media store's provider and returns whatever paths `ROWS`
 * holds; `setUp` clears it, mounts storage and makes a plain host activity. `openPicker` drives
 * `PhotoPicker`'s chooser dialog into a `PhotoSelectActivity` with a given limit. `preview`
 * chooses two of three photos and opens `PhotoPreViewActivity`, storing the picker in `select` so
 * the tests can check it after the preview closes.
 */
package com.tellania.gallery.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tellania.R;
import com.tellania.Screens;
import com.tellania.activity.PictureViewTest;
import com.tellania.photo.PhotoPicker;
import com.tellania.photo.PhotoUploadTest;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Pick photos from the phone, preview and refine the selection. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPickTest {

    /** The media store: its image rows, newest first, as the app asks. */
    public static class Media extends ContentProvider {
        /**
         * Static, so it is shared by every provider instance and every test; `setUp` clears it.
         * Rows are returned exactly in insertion order, so tests add them newest first.
         */
        static final List<String> ROWS = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String row : ROWS) {
                cursor.addRow(new Object[]{row});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Activity caller;
    /**
     * Set only by `preview()`; tests that call it read the picker's state and result from here.
     */
    private PhotoSelectActivity select;

    @Before
    public void setUp() {
        Screens.server();
        // Storage must read as mounted, or the picker refuses to open, as the second test shows
        // with `MEDIA_REMOVED`.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Media.ROWS.clear();
        // Registering under `MediaStore.AUTHORITY` routes the app's media-store queries to
        // `Media`.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Image files on the shared storage, added to the media store in the given order. */
    private static List<String> photos(String... names) throws Exception {
        for (String name : names) {
            // Writes a 20×20 JPEG under the given relative name and records its path as a media
            // row.
            Media.ROWS.add(PhotoUploadTest.file(name, PhotoUploadTest.jpeg(20, 20)));
        }
        // Returns a copy of all rows so far, so tests index into it by insertion order.
        return new ArrayList<>(Media.ROWS);
    }

    /** Opens the album picker as PhotoPicker does from the chooser dialog. */
    private PhotoSelectActivity openPicker(int count) {
        PhotoPicker picker = new PhotoPicker(caller);
        // The limit set here is what the picker enforces, e.g. 1 makes a second tap refused.
        picker.setImageCount(count);
        picker.showConfirmDialog(R.string.import_img_camera, R.string.import_img_albums, R.string.import_img_albums);
        // The `picture` button of the chooser dialog is the one that starts the album picker.
        ShadowDialog.getLatestDialog().findViewById(R.id.picture).performClick();
        return Screens.openNext();
    }

    private static List<Object> items(GridView grid) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            items.add(grid.getAdapter().getItem(i));
        }
        return items;
    }

    private static void tap(GridView grid, int position) {
        // Uses the laid-out child, not the adapter, so the grid must already have its children;
        // that is why the tests wait for the child count.
        grid.getChildAt(position).findViewById(R.id.id_item_image).performClick();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void photosAreListedByFolderAndTheChosenOnesReturned() throws Exception {
        List<String> paths = photos("DCIM/Camera/a.jpg", "Pictures/Shots/b.png", "DCIM/Camera/c.jpeg");
        // A video path is also listed by the media store; the grid must leave it out and show only
        // the three images.
        Media.ROWS.add(new File(Environment.getExternalStorageDirectory(), "Movies/v.mp4").getPath());
        PhotoSelectActivity select = openPicker(2);
        GridView grid = (GridView) select.findViewById(R.id.id_gridView);
        Screens.waitUntil("photos", () -> grid.getAdapter() != null && grid.getChildCount() == 3);
        // The grid keeps the media store's order: a, b, c.
        assertEquals(new ArrayList<Object>(paths), items(grid));

        select.findViewById(R.id.id_choose_dir).performClick();
        ListView dirs = (ListView) select.dirPopup.getContentView().findViewById(R.id.id_list_dir);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < dirs.getAdapter().getCount(); i++) {
            View row = dirs.getAdapter().getView(i, null, dirs);
            rows.add(text(row, R.id.id_dir_item_name) + " " + text(row, R.id.id_dir_item_count));
        }
        // "All photos" comes first, then one row per parent folder with its image count: two in
        // Camera and one in Shots.
        assertEquals(Arrays.asList("All photos 3张", "Camera 2张", "Shots 1张"), rows);
        // Row 2 is Shots, so the grid narrows to b.png, and the folder button shows the folder's
        // name.
        dirs.performItemClick(null, 2, 2);
        assertEquals(Arrays.asList((Object) paths.get(1)), items(grid));
        assertEquals("Shots", text(select.getWindow().getDecorView(), R.id.id_choose_dir));

        select.findViewById(R.id.id_choose_dir).performClick();
        dirs.performItemClick(null, 0, 0);
        // Switching back to all photos refills the grid; idling lets it lay out its children again
        // before tapping by index.
        Screens.idle(100);
        tap(grid, 0);
        tap(grid, 2);
        // Taps on a and c give a count of two.
        assertEquals("Chosen(2)", text(select.getWindow().getDecorView(), R.id.id_total_count));
        select.findViewById(R.id.header_right_txt).performClick();
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // Confirming returns `RESULT_OK` with the chosen paths in the order they were tapped.
        assertEquals(Arrays.asList(paths.get(0), paths.get(2)),
                shadowOf(select).getResultIntent().getStringArrayListExtra(PhotoSelectActivity.IMAGE_CHOOSE_KEY));
    }

    private static String toast() {
        View view = ShadowToast.getLatestToast().getView();
        // Some toasts use a custom view whose text sits in `R.id.content`; plain toasts have no
        // view and are read by their text.
        return view == null ? ShadowToast.getTextOfLatestToast() : text(view, R.id.content);
    }

    @Test
    public void theLimitAnEmptyChoiceAndMissingPhotosOrCardAreRefused() throws Exception {
        photos("DCIM/Camera/a.jpg", "DCIM/Camera/b.jpg");
        PhotoSelectActivity select = openPicker(1);
        GridView grid = (GridView) select.findViewById(R.id.id_gridView);
        Screens.waitUntil("photos", () -> grid.getAdapter() != null && grid.getChildCount() == 2);
        // With nothing chosen, confirming shows a toast and keeps the picker open.
        select.findViewById(R.id.header_right_txt).performClick();
        assertEquals("Not choose image", toast());
        assertFalse(select.isFinishing());
        tap(grid, 0);
        tap(grid, 1);
        // With a limit of 1, the second tap is refused and the count stays at one.
        assertEquals("You can choose 1 photos at most", toast());
        assertEquals("Chosen(1)", text(select.getWindow().getDecorView(), R.id.id_total_count));
        tap(grid, 0);
        // Tapping a chosen photo again deselects it, and with none chosen the label loses its
        // number.
        assertEquals("Chosen", text(select.getWindow().getDecorView(), R.id.id_total_count));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // Without storage, the picker finishes at once with a toast.
        assertTrue(openPicker(1).isFinishing());
        assertEquals("No SD card", toast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Media.ROWS.clear();
        PhotoSelectActivity empty = openPicker(1);
        // An empty media store is noticed only after loading, so the close is awaited rather than
        // checked at once.
        Screens.waitUntil("closing", empty::isFinishing);
        assertEquals("No picture", toast());
    }

    /** Chooses the first two of three photos and opens the preview from the counter. */
    private PhotoPreViewActivity preview() {
        select = openPicker(3);
        GridView grid = (GridView) select.findViewById(R.id.id_gridView);
        Screens.waitUntil("photos", () -> grid.getAdapter() != null && grid.getChildCount() == 3);
        tap(grid, 0);
        tap(grid, 1);
        // Tapping the count opens the preview of the chosen photos.
        select.findViewById(R.id.id_total_count).performClick();
        return Screens.openNext();
    }

    @Test
    public void chosenPhotosArePreviewedRefinedAndReturned() throws Exception {
        List<String> paths = photos("DCIM/Camera/a.jpg", "DCIM/Camera/b.jpg", "DCIM/Camera/c.jpg");
        PhotoPreViewActivity preview = preview();
        View root = preview.getWindow().getDecorView();
        // "1/2" is the page among the chosen photos; "(2/3)" is how many are chosen out of the
        // limit of 3.
        assertEquals("1/2", text(root, R.id.picture_number));
        assertEquals("(2/3)photos", text(root, R.id.choosed));
        ImageView image = (ImageView) PictureViewTest.shownPage(preview.findViewById(R.id.pager)).findViewById(R.id.image);
        Screens.waitUntil("photo", () -> image.getDrawable() != null);
        // A tap on the photo hides the title and bottom bars, and a second tap shows them again.
        PictureViewTest.tap(image);
        assertEquals(View.GONE, preview.findViewById(R.id.title).getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.bottom).getVisibility());
        PictureViewTest.tap(image);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.title).getVisibility());

        // Unchecking the first page drops photo a, leaving one of three.
        preview.findViewById(R.id.selected).performClick();
        assertEquals("(1/3)photos", text(root, R.id.choosed));
        // Confirming from the preview closes both screens and sets the picker's result to b only.
        preview.findViewById(R.id.choosed).performClick();
        assertTrue(preview.isFinishing());
        assertTrue(select.isFinishing());
        assertEquals(Arrays.asList(paths.get(1)),
                shadowOf(select).getResultIntent().getStringArrayListExtra(PhotoSelectActivity.IMAGE_CHOOSE_KEY));
    }

    @Test
    public void thePreviewOpensOnlyWithAChoiceAndItsPageNumberGoesBackWithTheChanges() throws Exception {
        List<String> paths = photos("DCIM/Camera/a.jpg", "DCIM/Camera/b.jpg", "DCIM/Camera/c.jpg");
        PhotoSelectActivity none = openPicker(3);
        Screens.waitUntil("photos", () -> ((GridView) none.findViewById(R.id.id_gridView)).getChildCount() == 3);
        none.findViewById(R.id.id_total_count).performClick();
        // With nothing chosen, tapping the count starts no preview.
        assertNull(Screens.nextStarted());

        PhotoPreViewActivity preview = preview();
        preview.findViewById(R.id.selected).performClick();
        // The page number goes back to the picker without finishing it, carrying the deselection
        // so that only b stays chosen.
        preview.findViewById(R.id.picture_number).performClick();
        assertTrue(preview.isFinishing());
        assertFalse(select.isFinishing());
        assertEquals(Arrays.asList(paths.get(1)), select.getChosenPaths());

        select.findViewById(R.id.id_total_count).performClick();
        PhotoPreViewActivity again = Screens.openNext();
        // The reopened preview holds only the one remaining photo.
        assertEquals("1/1", text(again.getWindow().getDecorView(), R.id.picture_number));
        again.findViewById(R.id.selected).performClick();
        again.findViewById(R.id.choosed).performClick();
        // With the last photo deselected, confirming is refused and the preview stays open.
        assertFalse(again.isFinishing());
    }
}
