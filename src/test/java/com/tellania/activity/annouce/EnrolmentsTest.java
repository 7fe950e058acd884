/*
 * Drives the enrolment screens with Robolectric against the server that Screens.server() starts.
 * Users, announcements and enrolments are seeded straight into the shared store before anyone
 * signs in. Each test then taps through MyActivityActivity, EnrollDetailActivity or
 * ModelCardPreActivity, and checks both the rendered rows and the enrolment states written back to
 * the store. The helpers keep the order the screens need: sign in first, then the home tile, then
 * the row button. Background loads and server answers are awaited with Screens.waitUntil before
 * any list or store is read.
 */
package com.tellania.activity.annouce;

import static com.tellania.activity.annouce.AnnouceScreens.announce;
import static com.tellania.activity.annouce.AnnouceScreens.row;
import static com.tellania.activity.annouce.AnnouceScreens.store;
import static com.tellania.activity.annouce.AnnouceScreens.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tellania.R;
import com.tellania.Screens;
import com.tellania.chat.ChatGroupActivity;
import com.tellania.chat.ChatSingActivity;
import com.tellania.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** My activities, who enrolled, invite enrollees into the group, their model cards. */
@RunWith(RobolectricTestRunner.class)
public class EnrolmentsTest {
    private int publisher;
    private int anna;
    private int bea;
    /**
     * Published in setUp with anna enrolled, so every test starts with one enrolment at index 0 of
     * store().enrolments().
     */
    private Store.Announcement beach;

    @Before
    public void setUp() {
        // The server must exist before the store calls below can seed it.
        Screens.server();
        publisher = user(1, 2);
        anna = user(2, 1);
        bea = user(3, 1);
        beach = announce(publisher, "Beach");
        // Added without a state, so it keeps the store's default; invitingNobodyIsRefused shows
        // that default is 6.
        store().addEnrolment(beach.id, anna);
    }

    @Test
    public void modelAndPublisherSeeTheirActivities() {
        Store.Announcement park = announce(publisher, "Park");
        // State 7 on anna's Park enrolment makes her row show the already-invited text and a
        // working talk button, unlike Beach at the default.
        store().addEnrolment(park.id, anna).state = 7;
        // Signs in as anna, the number matching her user(2, 1) call, to see the enrollee's side of
        // the list.
        AnnouceScreens.signIn(2);
        AnnouceScreens.home().findViewById(R.id.my_activity_layout).performClick();
        MyActivityActivity mine = Screens.openNext();
        ListView list = (ListView) mine.findViewById(R.id.listView);
        assertEquals(mine.getString(R.string.wait_invited), text(row(list, R.id.title_txt, "Beach"), R.id.status_txt));
        View invited = row(list, R.id.title_txt, "Park");
        assertEquals(mine.getString(R.string.already_invited), text(invited, R.id.status_txt));
        invited.findViewById(R.id.talk_btn).performClick();
        Intent chat = Screens.nextStarted();
        assertEquals(ChatGroupActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(park.groupId, chat.getStringExtra("groupId"));
        // performItemClick needs the row's position, not its view, so the list's item listener
        // opens the detail with the announcement id as a string extra.
        list.performItemClick(null, AnnouceScreens.position(list, R.id.title_txt, "Beach"), 0);
        assertEquals(String.valueOf(beach.id), Screens.nextStarted().getStringExtra("DetailIdKey"));

        // Same test, now as the publisher; myActivities opens a fresh list rather than reusing the
        // one held in list.
        AnnouceScreens.signIn(1);
        list = (ListView) myActivities().findViewById(R.id.listView);
        View created = row(list, R.id.title_txt, "Beach");
        assertEquals(mine.getString(R.string.already_publish), text(created, R.id.status_txt));
        // attend_count is a format string; only anna is enrolled in Beach here, so it is filled
        // with 1.
        assertEquals(String.format(mine.getString(R.string.attend_count), 1), text(created, R.id.attend_count_txt));
        row(list, R.id.title_txt, "Park");
    }

    @Test
    public void publisherSeesWhoEnrolled() {
        // bea gets 7 while anna keeps the default, so only bea's row shows status_txt.
        store().addEnrolment(beach.id, bea).state = 7;
        AnnouceScreens.signIn(1);
        EnrollDetailActivity enrolled = enrolled("Beach");
        ListView list = (ListView) enrolled.findViewById(R.id.listView);
        assertEquals("Beach", text(enrolled.getWindow().getDecorView(), R.id.title_txt));
        // Rows are found by display name; the avatar click below proves "user2" is anna.
        View girl = row(list, R.id.name_txt, "user2");
        assertEquals(View.GONE, girl.findViewById(R.id.status_txt).getVisibility());
        assertEquals(R.drawable.icon_girl, shadowOf(((ImageView) girl.findViewById(R.id.gender_img)).getDrawable())
                .getCreatedFromResId());
        assertEquals(View.VISIBLE, row(list, R.id.name_txt, "user3").findViewById(R.id.status_txt).getVisibility());
        girl.findViewById(R.id.avatar_img).performClick();
        Intent card = Screens.nextStarted();
        assertEquals(String.valueOf(anna), card.getStringExtra("userIDKey"));
        // The default of true makes this fail unless the extra is present and false.
        assertFalse(card.getBooleanExtra("InGroupKey", true));
    }

    @Test
    public void publisherInvitesTheChosenEnrollees() {
        store().addEnrolment(beach.id, bea);
        AnnouceScreens.signIn(1);
        EnrollDetailActivity enrolled = enrolled("Beach");
        ListView list = (ListView) enrolled.findViewById(R.id.listView);
        // The first left_btn tap enters select mode and relabels the button; the second tap, after
        // choosing bea's row, sends the invitation.
        enrolled.findViewById(R.id.left_btn).performClick();
        assertEquals(enrolled.getString(R.string.invitation_done), text(enrolled.getWindow().getDecorView(), R.id.left_btn));
        row(list, R.id.name_txt, "user3").findViewById(R.id.item_layout).performClick();
        enrolled.findViewById(R.id.left_btn).performClick();
        // The invitation is answered in the background, and reading the store before the screen
        // leaves select mode would race it.
        Screens.waitUntil("the invitation", () -> !enrolled.isSelectMode());
        // Only the chosen enrollee changes: anna, added first, keeps 6 and bea moves to 7.
        assertEquals(6, store().enrolments().get(0).state);
        assertEquals(7, store().enrolments().get(1).state);
        assertEquals(View.VISIBLE, row(list, R.id.name_txt, "user3").findViewById(R.id.status_txt).getVisibility());

        enrolled.findViewById(R.id.right_btn).performClick();
        Intent chat = Screens.nextStarted();
        assertEquals(ChatGroupActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(beach.groupId, chat.getStringExtra("groupId"));
    }

    @Test
    public void invitingNobodyIsRefused() {
        AnnouceScreens.signIn(1);
        EnrollDetailActivity enrolled = enrolled("Beach");
        enrolled.findViewById(R.id.left_btn).performClick();
        // Second tap with nobody chosen: the screen refuses with a message and anna's enrolment
        // keeps its state.
        enrolled.findViewById(R.id.left_btn).performClick();
        assertEquals(enrolled.getString(R.string.not_invitation_object), AnnouceScreens.message());
        assertEquals(6, store().enrolments().get(0).state);
    }

    @Test
    public void publisherInvitesAndChatsFromTheModelCards() {
        store().addEnrolment(beach.id, bea);
        // Both enrollees get a card, so the card screen's header counts 1/2.
        card(anna);
        card(bea);
        AnnouceScreens.signIn(1);
        EnrollDetailActivity enrolled = enrolled("Beach");
        enrolled.findViewById(R.id.header_right_txt).performClick();
        // The header button opens a dialog, and its done button starts the card screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.done).performClick();
        ModelCardPreActivity cards = Screens.openNext();
        assertEquals("1/2", text(cards.findViewById(R.id.header), R.id.back));
        cards.findViewById(R.id.invite).performClick();
        // The invite label changes only after the server answers, so the store and the enrolment
        // list are read after this wait.
        Screens.waitUntil("the invitation", () -> cards.getString(R.string.already_in_gourp)
                .equals(text(cards.findViewById(R.id.header), R.id.invite)));
        // The first card is anna's, so her enrolment at index 0 moves to 7 and her row on the
        // still-open enrolment list shows status_txt.
        assertEquals(7, store().enrolments().get(0).state);
        ListView list = (ListView) enrolled.findViewById(R.id.listView);
        assertEquals(View.VISIBLE, row(list, R.id.name_txt, "user2").findViewById(R.id.status_txt).getVisibility());

        cards.findViewById(R.id.sing_chat).performClick();
        Intent chat = Screens.nextStarted();
        assertEquals(ChatSingActivity.class.getName(), chat.getComponent().getClassName());
        // Single chats address the user as the mmuser_ prefix followed by the user id.
        assertEquals("mmuser_" + anna, chat.getStringExtra("userId"));
    }

    @Test
    public void theModelCardsNeedEnrolleesWithCards() {
        AnnouceScreens.signIn(1);
        EnrollDetailActivity enrolled = enrolled("Beach");
        enrolled.findViewById(R.id.header_right_txt).performClick();
        // anna is enrolled but has no card, which gives a message dialog; an activity with no
        // enrollees gives a toast instead.
        assertEquals(enrolled.getString(R.string.no_all_model_card), AnnouceScreens.message());

        // A second announcement with no enrolments; the publisher is still signed in, so enrolled
        // can reopen the list for it.
        announce(publisher, "Park");
        EnrollDetailActivity nobody = enrolled("Park");
        nobody.findViewById(R.id.header_right_txt).performClick();
        assertEquals(nobody.getString(R.string.not_person_attend), AnnouceScreens.toast());
    }

    /** The signed-in publisher's enrolment list, from the enrol-detail button of their activity's row. */
    private static EnrollDetailActivity enrolled(String title) {
        ListView list = (ListView) myActivities().findViewById(R.id.listView);
        row(list, R.id.title_txt, title).findViewById(R.id.attend_detail_btn).performClick();
        EnrollDetailActivity enrolled = Screens.openNext();
        // Waits for the adapter so callers can read rows as soon as this returns.
        Screens.waitUntil("the enrollees", () -> enrolled.getAdapter() != null);
        return enrolled;
    }

    private static MyActivityActivity myActivities() {
        AnnouceScreens.tile(R.id.my_activity_layout).performClick();
        return Screens.openNext();
    }

    /** A model card of one picture. */
    private static void card(int model) {
        Store.Card card = new Store.Card();
        card.id = model;
        // Picture key 1 points to an image seeded from three arbitrary bytes; the card id equals
        // the model's user id.
        card.images.put(1, store().seedImage(new byte[] {1, 2, 3}));
        // Locks the store while attaching the card, as the other tests do when changing seeded
        // objects.
        synchronized (store()) {
            store().user(model).card = card;
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
