/*
 * Seeds a business account in the server's store, signs it in on the home tab and drives
 * BizApproveActivity through picture uploads and the submit button. Each upload is picked with
 * BizSteps.pickPicture and awaited until its status line reads reupload. Submitting then writes
 * certStatus and the three image keys onto the same Store.User the test holds. The refused cases
 * check that each missing document gets its own message, and that after a rejection a new picture
 * is needed before the status moves.
 */
package com.tellania.activity.biz;

import static com.tellania.Screens.answered;
import static com.tellania.activity.biz.BizSteps.message;
import static com.tellania.activity.biz.BizSteps.pickPicture;
import static com.tellania.activity.biz.BizSteps.signedInOnTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import com.tellania.R;
import com.tellania.Screens;
import com.tellania.application.MMApplication;
import com.tellania.server.StandInServer;
import com.tellania.server.Store;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A business sends its licence, institution code and tax certificate for review. */
@RunWith(RobolectricTestRunner.class)
public class BizApproveTest {

    private Store store;
    private Store.User biz;
    private BizApproveActivity screen;

    @Before
    public void setUp() {
        Screens.server();
        store = StandInServer.store();
        // seedUser returns an id; the Store.User itself is kept so later asserts read what the
        // server writes into it.
        biz = store.user(store.seedUser("13800000005", "secret", 3, "AcmeStudio"));
    }

    /** Signs in and taps the Home tab's certification tile. */
    private void openFromHome() {
        View home = signedInOnTab(biz.phone, "secret", 0);
        // The home view exists before its tiles do, so the tile lookup waits.
        Screens.waitUntil("the home tiles", () -> home.findViewById(R.id.cert_layout) != null);
        home.findViewById(R.id.cert_layout).performClick();
        screen = Screens.openNext();
        answered();
    }

    /** Picks a picture for one document and waits until it is uploaded. */
    private void upload(int button, int status) throws IOException {
        pickPicture(screen, button);
        TextView text = (TextView) screen.findViewById(status);
        // The status label switches to the reupload text once that document's upload has finished.
        Screens.waitUntil("the upload", () -> text.getText().toString().equals(screen.getString(R.string.reupload_card)));
    }

    @Test
    public void threeUploadedDocumentsAreSentForReview() throws IOException {
        openFromHome();
        upload(R.id.business_license, R.id.biz_license_statu);
        upload(R.id.institution, R.id.biz_institution_status);
        upload(R.id.tax_registration_certificate, R.id.biz_tax_status);
        screen.findViewById(R.id.ok).performClick();
        answered();

        // Status 1 after sending; the signed-in user in MMApplication is checked to carry the same
        // status.
        assertEquals(1, biz.certStatus);
        for (String key : new String[] {"cert_biz", "cert_code", "cert_tax"}) {
            // Each certification key must point to an image held by the store.
            assertNotNull(key, store.image(biz.certImages.get(key)));
        }
        assertEquals(View.VISIBLE, screen.findViewById(R.id.now_app).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.no_app).getVisibility());
        assertEquals(1, MMApplication.getInstance().getCurrentUser().getCertStatus());
    }

    @Test
    public void eachMissingDocumentHasItsOwnMessage() throws IOException {
        openFromHome();
        // Messages follow a fixed order: licence first, then institution code, then tax
        // certificate.
        assertRefused(R.string.biz_app_buss);
        upload(R.id.business_license, R.id.biz_license_statu);
        assertRefused(R.string.biz_app_in);
        upload(R.id.institution, R.id.biz_institution_status);
        assertRefused(R.string.biz_app_tax);
        // Refused submissions leave the status at 0.
        assertEquals(0, biz.certStatus);
    }

    @Test
    public void afterARejectionANewImageIsRequired() throws IOException {
        // Locks the store while seeding a rejection with all three images already present.
        synchronized (store) {
            biz.certStatus = 2;
            biz.certReason = "Blurry";
            biz.certImages.put("cert_biz", store.seedImage(new byte[] {1}));
            biz.certImages.put("cert_code", store.seedImage(new byte[] {2}));
            biz.certImages.put("cert_tax", store.seedImage(new byte[] {3}));
        }
        // Kept to show that the tax image is replaced, not reused.
        String oldTax = biz.certImages.get("cert_tax");
        openFromHome();
        assertEquals("(Blurry)", ((TextView) screen.findViewById(R.id.fail_reason)).getText().toString());
        // With only the old images, submitting is refused with biz_app_reason and the status stays
        // 2.
        assertRefused(R.string.biz_app_reason);
        assertEquals(2, biz.certStatus);

        // One new upload, the tax certificate, is enough for the resubmission to go through.
        upload(R.id.tax_registration_certificate, R.id.biz_tax_status);
        screen.findViewById(R.id.ok).performClick();
        answered();
        assertEquals(1, biz.certStatus);
        assertNotEquals(oldTax, biz.certImages.get("cert_tax"));
        assertNotNull(store.image(biz.certImages.get("cert_tax")));
    }

    private void assertRefused(int messageId) {
        screen.findViewById(R.id.ok).performClick();
        assertEquals(screen.getString(messageId), message());
    }
}
