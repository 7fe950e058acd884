/*
 * Tests the certification screen opened from the home page's cert_layout tile for a type 2 account
 * seeded in setUp. openFromTheHomePage signs in from the splash, taps the tile and waits for the
 * expected status text with the ok button showing. The first test sends a picked photo and expects
 * status 1 in the store, the app's user and the "userInfo" preferences. The second starts from a
 * refused status 2 and checks two things. Ok without a new picture only shows a message, and the
 * screen finishes as it opens when no network is active.
 */
package com.tellania.activity.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.tellania.R;
import com.tellania.Screens;
import com.tellania.activity.MainActivity;
import com.tellania.application.MMApplication;
import com.tellania.server.Store;

import java.nio.file.Files;
import java.nio.file.Paths;

import net.ralrodex.frameworks.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A cameraman sends an ID photo for certification from the home page's certification tile. */
@RunWith(RobolectricTestRunner.class)
public class CertificationTest extends FormSteps {

    @Before
    public void setUp() {
        seedUser(2, "Leo");
    }

    @Test
    public void thePickedPhotoIsSentAndTheScreenShowsUnderReview() throws Exception {
        // A fresh account has never applied, so the screen opens in the no_approve state.
        CommonApproveActivity cert = openFromTheHomePage(R.string.no_approve);
        String photo = pickPicture(cert, cert.findViewById(R.id.upload), "id.jpg");
        cert.findViewById(R.id.ok).performClick();
        // The status line turns to now_approve once the send is answered.
        Screens.waitUntil("under review", () -> state(cert).equals(cert.getString(R.string.now_approve)));

        assertEquals(1, store.user(uid).certStatus);
        // The photo's bytes must be stored under the "cert_img" key of certImages.
        assertArrayEquals(Files.readAllBytes(Paths.get(photo)), store.image(store.user(uid).certImages.get("cert_img")));
        assertTrue(cert.findViewById(R.id.now_approve).isShown());
        assertFalse(cert.findViewById(R.id.ok).isShown());
        assertEquals(1, MMApplication.getInstance().getCurrentUser().getCertStatus());
        assertEquals(1, PreferenceUtil.getInt("userInfo", "userCertKey"));
    }

    @Test
    public void okNeedsANewPictureAndTheScreenNeedsANetwork() {
        // The refusal, its reason and an old image are seeded before sign-in, so the screen opens
        // in fail_approve with the reason shown.
        synchronized (store) {
            Store.User user = store.user(uid);
            user.certStatus = 2;
            user.certReason = "The photo is blurred.";
            user.certImages.put("cert_img", store.seedImage(new byte[] {1, 2, 3}));
        }
        CommonApproveActivity cert = openFromTheHomePage(R.string.fail_approve);
        assertEquals("The photo is blurred.", ((TextView) cert.findViewById(R.id.fail_reason)).getText().toString());
        cert.findViewById(R.id.ok).performClick();
        // Without a newly picked picture, ok shows app_fail_up; after 500 ms of idling the status
        // is still 2, so nothing was sent.
        assertEquals(cert.getString(R.string.app_fail_up), shownMessage());
        Screens.idle(500);
        assertEquals(2, store.user(uid).certStatus);

        // The first screen is finished so the tile opens a new one.
        cert.finish();
        ConnectivityManager connectivity = (ConnectivityManager) cert.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An empty active network on the ConnectivityManager shadow makes the device report no
        // connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity.getInstance().findViewById(R.id.cert_layout).performClick();
        // The newly opened screen is finishing at once instead of showing a status.
        assertTrue(Screens.<CommonApproveActivity>openNext().isFinishing());
    }

    /** Signs in, taps the home page's certification tile and waits for the status. */
    private CommonApproveActivity openFromTheHomePage(int status) {
        signInFromTheStart();
        Screens.idle(100);
        MainActivity.getInstance().findViewById(R.id.cert_layout).performClick();
        CommonApproveActivity cert = Screens.openNext();
        // Both the status text and a visible ok button are required before the test acts.
        Screens.waitUntil("the status", () -> state(cert).equals(cert.getString(status)) && cert.findViewById(R.id.ok).isShown());
        return cert;
    }

    private static String state(CommonApproveActivity cert) {
        return ((TextView) cert.findViewById(R.id.approve_state)).getText().toString();
    }
}
