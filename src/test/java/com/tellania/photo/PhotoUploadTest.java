package com.tellania.photo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.tellania.R;
import com.tellania.Screens;
import com.tellania.activity.model.CommonApproveActivity;
import com.tellania.customview.AsyncLoadImageView;
import com.tellania.server.StandInServer;
import com.tellania.server.Store;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Choose camera or album, and the upload chain, on the certification screen. */
@RunWith(RobolectricTestRunner.class)
public class PhotoUploadTest {

    private Store store;
    /**
     * The seeded user's id, the key for every store.user lookup below.
     */
    private int uid;
    private CommonApproveActivity approve;

    /** A JPEG of that size. */
    public static byte[] jpeg(int width, int height) throws Exception {
        // Every pixel of a fresh TYPE_INT_RGB image is zero, so the JPEG is tiny; the tests tell
        // images apart only by their width.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    /** A JPEG of random pixels, which compress poorly: 1800 by 1800 gives about 2 MB. */
    private static byte[] noise(int side) throws Exception {
        BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
        // A fixed seed makes the bytes the same on every run, so the size check in the last test
        // always sees the same length.
        Random random = new Random(1);
        for (int x = 0; x < side; x++) {
            for (int y = 0; y < side; y++) {
                image.setRGB(x, y, random.nextInt());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** Writes the bytes to that file under the shared storage; returns its path. */
    public static String file(String name, byte[] bytes) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // The name may contain folders, such as "DCIM/Camera/id.jpg", so the parents are made
        // before writing.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return file.getPath();
    }

    /** A signed-in model on the certification screen, as the app opens it. */
    @Before
    public void setUp() {
        Screens.server();
        // Storage is marked mounted before the screen opens, because the camera test expects the
        // capture path under the storage directory and file() writes there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        store = StandInServer.store();
        uid = store.seedUser("13800000001", "secret1", 1, "Mia");
        // Signs in with the same phone and password that were just seeded.
        Screens.signIn("13800000001", "secret1");
        approve = Screens.open(new Intent(RuntimeEnvironment.getApplication(), CommonApproveActivity.class));
        // A non-empty status text shows that the screen has loaded the status, so no test taps
        // anything before that.
        Screens.waitUntil("cert status", () -> text(R.id.approve_state).length() > 0);
    }

    private String text(int id) {
        return ((TextView) approve.findViewById(id)).getText().toString();
    }

    /** Taps the upload button and the chooser's camera (0) or album (1) entry; the intent it started. */
    private Intent choose(int entry) {
        approve.findViewById(R.id.upload).performClick();
        // The latest dialog is the chooser; 0 taps camera, and any other value taps the album
        // entry.
        ShadowDialog.getLatestDialog().findViewById(entry == 0 ? R.id.camera : R.id.picture).performClick();
        // This consumes the started intent; receiveResult must be given this same object for the
        // screen to match the answer.
        return shadowOf(approve).getNextStartedActivityForResult().intent;
    }

    private void pickFromAlbum(String path) {
        Intent pick = choose(1);
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(path);
        // The album's answer carries the chosen paths as a string list under "ImageChooseKey";
        // here it holds one path.
        shadowOf(approve).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("ImageChooseKey", chosen));
    }

    private int shownWidth() {
        AsyncLoadImageView photo = (AsyncLoadImageView) approve.findViewById(R.id.photo);
        // This assumes the view shows a BitmapDrawable; any other drawable fails the cast instead
        // of the assertion.
        return ((BitmapDrawable) photo.getImageView().getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void cameraAndAlbumAnswersComeBackToTheScreen() throws Exception {
        Intent capture = choose(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        String shot = ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        assertTrue(shot, shot.startsWith(Environment.getExternalStorageDirectory() + "/TellaNia/image/scale/"));
        // Cutting the storage path and its slash turns the absolute capture path into the relative
        // name that file() expects, and file() resolves it back to the same place. For a storage
        // path of n characters, substring(n + 1) starts at "TellaNia/image/scale/".
        file(shot.substring(Environment.getExternalStorageDirectory().getPath().length() + 1), jpeg(40, 30));
        // The camera writes to EXTRA_OUTPUT, so the answer carries no data intent; the screen has
        // to read the file it asked for.
        shadowOf(approve).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(View.GONE, approve.findViewById(R.id.photo_hint).getVisibility());
        assertEquals(40, shownWidth());

        Intent album = choose(1);
        // The album is asked for exactly one image.
        assertEquals(1, album.getIntExtra("ImageCountKey", 0));
        pickFromAlbum(file("DCIM/Camera/id.jpg", jpeg(50, 20)));
        assertEquals(50, shownWidth());
    }

    @Test
    public void pickedImageReachesTheServerWhichServesItAndItsIdIsSentOn() throws Exception {
        byte[] bytes = jpeg(40, 30);
        pickFromAlbum(file("DCIM/Camera/id.jpg", bytes));
        approve.findViewById(R.id.ok).performClick();
        Screens.waitUntil("under review", () -> approve.findViewById(R.id.now_approve).getVisibility() == View.VISIBLE);
        // The wait above only watched the UI; this checks that the server recorded status 1 for
        // the user.
        assertEquals(1, store.user(uid).certStatus);
        String imageId = store.user(uid).certImages.get("cert_img");
        // A 40 by 30 image is stored byte for byte, so small images are neither rescaled nor
        // re-encoded.
        assertArrayEquals(bytes, store.image(imageId));
        // The image is fetched with a query asking for width 9, yet the assertion requires the
        // original bytes, so the served file ignores that query.
        try (InputStream in = new URL("http://app.example:8080/app_server/img/" + imageId + ".jpg?imageView2/0/w/9").openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    @Test
    public void largeImagesAreScaledDownAndAFailedUploadSendsNothing() throws Exception {
        pickFromAlbum(file("DCIM/Camera/wide.jpg", jpeg(3000, 1200)));
        approve.findViewById(R.id.ok).performClick();
        Screens.waitUntil("under review", () -> store.user(uid).certStatus == 1);
        byte[] uploaded = store.image(store.user(uid).certImages.get("cert_img"));
        // The 3000-wide image reaches the server 2200 wide; only the width is checked, not the
        // height.
        assertEquals(2200, ImageIO.read(new ByteArrayInputStream(uploaded)).getWidth());

        // The status and images are reset, so a later 0 and a missing "cert_img" can only mean
        // that the second upload sent nothing.
        store.user(uid).certStatus = 0;
        store.user(uid).certImages.clear();
        String gone = file("DCIM/Camera/gone.jpg", jpeg(40, 30));
        pickFromAlbum(gone);
        // The file is deleted after it was picked but before submitting, so the upload cannot read
        // it.
        new File(gone).delete();
        approve.findViewById(R.id.ok).performClick();
        Screens.waitUntil("failure", () -> {
            // The latest dialog may have no content view, which gives null here, so the wait keeps
            // polling instead of failing.
            TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content);
            return message != null && message.getText().toString().equals(approve.getString(R.string.upload_card_fail));
        });
        assertEquals(0, store.user(uid).certStatus);
        assertNull(store.user(uid).certImages.get("cert_img"));
    }

    @Test
    public void aHeavyPhotoIsCompressedIntoACopyAndTheAlbumKeepsItsOwn() throws Exception {
        byte[] heavy = noise(1800);
        // 3 * 1024 * 1024 / 2 is 1,572,864 bytes, and the noise image must weigh more than that to
        // count as heavy here.
        assertTrue(heavy.length > 3 * 1024 * 1024 / 2);
        String picked = file("DCIM/Camera/heavy.jpg", heavy);
        pickFromAlbum(picked);
        approve.findViewById(R.id.ok).performClick();
        Screens.waitUntil("under review", () -> store.user(uid).certStatus == 1);
        // The album file is still byte for byte what was written, so compression wrote into a
        // copy.
        assertArrayEquals(heavy, Files.readAllBytes(new File(picked).toPath()));
        // A different uploaded length shows that the server got the compressed copy, not the
        // original.
        assertNotEquals(heavy.length, store.image(store.user(uid).certImages.get("cert_img")).length);
    }
}
