/*
 * Drives the business home page under Robolectric against the StandInServer. setUp seeds two
 * business accounts. ownPage signs in as the first one and opens its page from tab 2, and the
 * tests then read the rows or edit them through the BizSteps helpers. Each confirmed edit is
 * followed by Screens.answered before the next row is tapped. The assertions read the seeded
 * Store.User objects and the app's current user. Refusals are checked by the message dialog's text
 * and by the stored fields staying as seeded.
 */
package com.tellania.activity.biz;

import static com.tellania.Screens.answered;
import static com.tellania.activity.biz.BizSteps.message;
import static com.tellania.activity.biz.BizSteps.pick;
import static com.tellania.activity.biz.BizSteps.pickPicture;
import static com.tellania.activity.biz.BizSteps.signedInOnTab;
import static com.tellania.activity.biz.BizSteps.type;
import static com.tellania.activity.biz.BizSteps.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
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
import org.robolectric.RuntimeEnvironment;

/** A business home page, one's own (from the Mine tab) and another's; editing one's own. */
@RunWith(RobolectricTestRunner.class)
public class BizHomeTest {

    /**
     * Read from StandInServer.store() after Screens.server() in every setUp, so each test works on
     * the store of its own server.
     */
    private Store store;
    /**
     * The account that signs in and edits its page; other is only ever viewed by id.
     */
    private Store.User own;
    private Store.User other;

    @Before
    public void setUp() {
        // Starts the server for this test before its store is fetched and seeded.
        Screens.server();
        store = StandInServer.store();
        // Seeded with bizType 3, which the first test expects to show as "Photo studio"; other's
        // bizType 2 is expected as "Fashion brand".
        own = business("13800000003", "AcmeStudio", 3, "We shoot catalogues");
        other = business("13800000004", "Brandly", 2, "Shoes and bags");
    }

    private Store.User business(String phone, String nick, int type, String sign) {
        Store.User u = store.user(store.seedUser(phone, "secret", 3, nick));
        // Seeded fields are changed while holding the store's monitor, as every direct edit of
        // store data in these tests is.
        synchronized (store) {
            u.bizType = type;
            u.sign = sign;
            u.website = "http://" + nick.toLowerCase() + ".example";
            u.avatar = store.seedImage(new byte[] {1, 2, 3});
        }
        return u;
    }

    /**
     * Signs in as own, shows tab 2 and taps its user_log view, then takes the next started
     * activity as the page. It returns only once bizEntity is set, so callers can read the rows at
     * once.
     */
    private BizHomeActivity ownPage() {
        signedInOnTab(own.phone, "secret", 2).findViewById(R.id.user_log).performClick();
        BizHomeActivity page = Screens.openNext();
        Screens.waitUntil("the business", () -> page.bizEntity != null);
        return page;
    }

    @Test
    public void ownAndAnotherBusinessPagesShowTheirProfiles() {
        BizHomeActivity page = ownPage();
        assertEquals("AcmeStudio", text(page, R.id.name));
        assertEquals("Photo studio", content(page, R.id.biz_type));
        assertEquals("http://acmestudio.example", content(page, R.id.biz_web));
        assertEquals("We shoot catalogues", text(page, R.id.biz_summery));
        // Only the own page shows the biz_nick editing row and hides bottom_layout; the other's
        // page below asserts the reverse and also shows header_right_btn.
        assertEquals(View.VISIBLE, page.findViewById(R.id.biz_nick).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.bottom_layout).getVisibility());

        // another's page, as a banner or the collection list opens it
        BizHomeActivity others = Screens.open(new Intent(RuntimeEnvironment.getApplication(), BizHomeActivity.class)
                .putExtra("userIDKey", String.valueOf(other.id)));
        // This page gets its business from the id passed as a string under "userIDKey", with no
        // sign-in step of its own.
        Screens.waitUntil("the other business", () -> others.bizEntity != null);
        assertEquals("Brandly", text(others, R.id.name));
        assertEquals("Fashion brand", content(others, R.id.biz_type));
        assertEquals("Shoes and bags", text(others, R.id.biz_summery));
        assertEquals(View.GONE, others.findViewById(R.id.biz_nick).getVisibility());
        assertEquals(View.VISIBLE, others.findViewById(R.id.bottom_layout).getVisibility());
        assertEquals(View.VISIBLE, others.findViewById(R.id.header_right_btn).getVisibility());
    }

    @Test
    public void theOwnerEditsNameTypeWebsiteSummaryAndLogo() throws IOException {
        BizHomeActivity page = ownPage();
        // Each row edit is followed by answered(), so the reply to one change comes before the
        // next row is tapped.
        type(page, R.id.biz_nick, "AcmePhoto");
        answered();
        // Menu position 0 is expected to save bizType 1, shown as "Model agency" at the end.
        pick(page, R.id.biz_type, 0);
        answered();
        type(page, R.id.biz_web, "http://acme.example");
        answered();
        write(page, R.id.biz_summery, "Studio and catalogues");
        answered();
        // The avatar id is taken before the pick, so the wait below can tell when the store holds
        // a different one.
        String oldLogo = own.avatar;
        pickPicture(page, R.id.biz_photo);
        // The logo upload has no answered() step, so the store's avatar id is polled until it
        // differs from the old one.
        Screens.waitUntil("the new logo", () -> !oldLogo.equals(store.user(own.id).avatar));

        assertEquals("AcmePhoto", own.nick);
        assertEquals(1, own.bizType);
        assertEquals("http://acme.example", own.website);
        assertEquals("Studio and catalogues", own.sign);
        assertNotNull(store.image(own.avatar));
        assertEquals("AcmePhoto", text(page, R.id.name));
        assertEquals("Model agency", content(page, R.id.biz_type));
        // The rename also has to reach the app's current user, not only the server and the page
        // header.
        assertEquals("AcmePhoto", MMApplication.getInstance().getCurrentUser().getName());
    }

    @Test
    public void wrongNamesAndAnEmptySummaryAreRefused() {
        BizHomeActivity page = ownPage();
        // The space makes the nick rule refuse "Acme Photo" with nick_input_error before anything
        // is saved.
        type(page, R.id.biz_nick, "Acme Photo");
        assertEquals(page.getString(R.string.nick_input_error), message());
        // "Brandly" is other's nick; after the reply the header still shows the old name.
        type(page, R.id.biz_nick, "Brandly");
        answered();
        assertEquals("AcmeStudio", text(page, R.id.name));
        // An empty summary from the input screen is refused with input_summary_error; the two
        // asserts after it show that neither refusal touched the stored nick or sign.
        write(page, R.id.biz_summery, "");
        assertEquals(page.getString(R.string.input_summary_error), message());
        assertEquals("AcmeStudio", own.nick);
        assertEquals("We shoot catalogues", own.sign);
    }

    /**
     * Reads a plain TextView; content below instead reads item_content_txt inside a row view,
     * where the type and website rows keep their value.
     */
    private static String text(BizHomeActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static String content(BizHomeActivity page, int id) {
        return ((TextView) page.findViewById(id).findViewById(R.id.item_content_txt)).getText().toString();
    }
}
