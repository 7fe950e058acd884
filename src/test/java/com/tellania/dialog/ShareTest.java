/*
 * Tests the share sheet on profile pages and model cards: the shared text and link, and which user
 * the server credits with the share. `setUp` clears any current user and seeds Lily, a model (type
 * 1), and Ava, a cameraman (type 2). Each test opens a `ModelHomeActivity`, sometimes through the
 * menu from `pickMenuItem`. `shareToWechat` then presses WeChat and unwraps the chooser intent to
 * read the text. The checks show that the signed-in sharer's count grows, not the page owner's,
 * and that nothing is counted when signed out.
 */
package com.tellania.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.tellania.R;
import com.tellania.Screens;
import com.tellania.activity.MainActivity;
import com.tellania.activity.MineFragment;
import com.tellania.activity.model.ModelHomeActivity;
import com.tellania.activity.model.ShowModelCardActivity;
import com.tellania.application.MMApplication;
import com.tellania.customview.AsyncLoadImageView;
import com.tellania.photo.PhotoUploadTest;
import com.tellania.server.StandInServer;
import com.tellania.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Share a profile page, share a model card. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private Store store;
    private int lily;
    private int ava;

    /** Lily, a model, and Ava, a cameraman (whose sign-in brings no model card check). */
    @Before
    public void setUp() {
        Screens.server();
        // Clears any user from an earlier run, so the signed-out test really starts with no one
        // signed in.
        MMApplication.getInstance().setCurrentUser(null);
        store = StandInServer.store();
        lily = store.seedUser("13800000001", "secret1", 1, "Lily");
        ava = store.seedUser("13800000002", "secret1", 2, "Ava");
    }

    private static String string(int id) {
        return MMApplication.getInstance().getString(id);
    }

    private static ModelHomeActivity page(Intent intent) {
        ModelHomeActivity page = Screens.open(intent);
        // The name field fills in only once the profile has loaded, so it serves as the ready
        // signal.
        Screens.waitUntil("the profile", () -> ((TextView) page.findViewById(R.id.name_txt)).length() > 0);
        return page;
    }

    private static Intent pageOf(int uid) {
        return new Intent(RuntimeEnvironment.getApplication(), ModelHomeActivity.class)
                .putExtra("userIDKey", String.valueOf(uid)).putExtra("userTypeKey", 1);
    }

    /** Picks the item of the popup menu on screen. */
    private static void pickMenuItem(int position) {
        // The popup menu is not a dialog; it is reached through the application shadow's latest
        // popup window.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.menuList);
        shadowOf(list).performItemClick(position);
    }

    /** Shares to WeChat from the share sheet on screen; returns the text handed to the system. */
    private static String shareToWechat() {
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof ShareDialog && sheet.isShowing());
        sheet.findViewById(R.id.wechat).performClick();
        // The WeChat button starts a system chooser, not a send intent; the real send intent is
        // carried inside it as `EXTRA_INTENT`.
        Intent chooser = Screens.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    private static void waitForShares(int uid, int count) {
        Screens.waitUntil("the share count", () -> StandInServer.store().user(uid).shareCount == count);
    }

    @Test
    public void sharingMyOwnPageCountsOnTheServer() {
        Screens.signIn("13800000002", "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // Gives the Mine fragment time to attach after the tab switch, before its view is read.
        Screens.idle(100);
        MineFragment.getInstance().getView().findViewById(R.id.user_log).performClick();
        ModelHomeActivity page = page(Screens.nextStarted());
        // On one's own page the header button opens the share sheet directly; on another user's
        // page it opens a menu first, as the next test shows.
        page.findViewById(R.id.header_right_btn).performClick();
        String text = shareToWechat();
        assertTrue(text, text.contains("Ava" + string(R.string.whos_model_home)));
        assertTrue(text, text.contains("http://share.example:8080/server/share/shareUser?user_id=" + ava));
        // The share is counted for Ava, who is both the sharer and the page owner here.
        waitForShares(ava, 1);
    }

    @Test
    public void sharingAnotherPageFromItsMenuCountsForTheSharer() {
        Screens.signIn("13800000002", "secret1");
        ModelHomeActivity page = page(pageOf(lily));
        page.findViewById(R.id.header_right_btn).performClick();
        pickMenuItem(0);
        assertTrue(shareToWechat().contains("share/shareUser?user_id=" + lily));
        waitForShares(ava, 1);
        // Sharing Lily's page credits Ava, the signed-in sharer, and leaves Lily's count at zero.
        assertEquals(0, store.user(lily).shareCount);
    }

    @Test
    public void sharingWhileSignedOutCountsNothing() {
        ModelHomeActivity page = page(pageOf(lily));
        page.findViewById(R.id.header_right_btn).performClick();
        // The sheet still works while signed out, and the link still names the page owner.
        assertTrue(shareToWechat().contains("share/shareUser?user_id=" + lily));
        Screens.answered();
        assertEquals(0, store.user(lily).shareCount);
        assertEquals(0, store.user(ava).shareCount);
    }

    @Test
    public void sharingAModelCardCarriesTheCardsLink() throws Exception {
        // A card with id 7 and one image under key 1 is put on Lily in the store, so her profile
        // shows a model card.
        Store.Card card = new Store.Card();
        card.id = 7;
        card.images.put(1, store.seedImage(PhotoUploadTest.jpeg(60, 80)));
        store.user(lily).card = card;
        Screens.signIn("13800000002", "secret1");
        ModelHomeActivity page = page(pageOf(lily));
        // The card view gets its click listener only after the card has loaded, so clicking
        // earlier would do nothing.
        Screens.waitUntil("the card", () -> page.findViewById(R.id.model_card).hasOnClickListeners());
        page.findViewById(R.id.model_card).performClick();
        // The card button asks first; `check` opens the full card screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.check).performClick();
        ShowModelCardActivity show = Screens.openNext();
        Screens.waitUntil("the card", () -> ((AsyncLoadImageView) show.findViewById(R.id.load_image)).getImageUrl() != null);
        show.findViewById(R.id.menu).performClick();
        // Item 2 of the card screen's menu is the one that opens the share sheet.
        pickMenuItem(2);
        String text = shareToWechat();
        assertTrue(text, text.contains("Lily" + string(R.string.whos_model_card)));
        // The card link carries both the owner's id and the card id, 7 as set above.
        assertTrue(text, text.contains("http://www.app.example:8080/server/share/shareModelCard?user_id=" + lily
                + "&model_card_id=7"));
        waitForShares(ava, 1);
    }
}
