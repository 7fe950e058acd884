/*
 * Exercises the activity feed and an activity's detail screen against announcements seeded in the
 * store. It covers paging and pull-to-refresh on the Home list, the detail's fields, and how the
 * detail's bottom bar and status line follow the viewer and the state of announcements and
 * enrolments. Seeded records are changed under synchronized(store()), so code that holds the same
 * lock never sees a change half done. Each state check builds a new detail screen through
 * detail(a), which waits for the bottom bar before anything is read.
 */
package com.tellania.activity.annouce;

import static com.tellania.activity.annouce.AnnouceScreens.announce;
import static com.tellania.activity.annouce.AnnouceScreens.store;
import static com.tellania.activity.annouce.AnnouceScreens.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tellania.R;
import com.tellania.Screens;
import com.tellania.activity.account.LoginActivity;
import com.tellania.activity.biz.BizHomeActivity;
import com.tellania.application.MMApplication;
import com.tellania.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The activity feed, an activity's detail and its bottom bar, enrol, cancel the enrolment. */
@RunWith(RobolectricTestRunner.class)
public class EnrolActivityTest {
    private int publisher;
    private int model;

    @Before
    public void setUp() {
        Screens.server();
        // User 1 is of type 3 and publishes; user 2 is of type 1 and enrols.
        publisher = user(1, 3);
        model = user(2, 1);
    }

    @Test
    public void theFeedPagesAndRefreshes() {
        // Twenty-one announcements are seeded, one more than the list's first page.
        for (int i = 1; i <= 21; i++) {
            announce(publisher, "Shoot" + i);
        }
        ListView list = (ListView) AnnouceScreens.home().findViewById(R.id.listView);
        // The expected count adds three rows that are not announcements to a page of 20
        // announcements.
        Screens.waitUntil("a page and the banners", () -> list.getAdapter().getCount() == 2 + 1 + 20);
        // Shoot21 is expected on the first page and Shoot1 only after loading more, which then
        // brings the count to 21 + 3.
        AnnouceScreens.row(list, R.id.title, "Shoot21");
        ((com.tellania.customview.CustomListView) list).startLoadMore();
        AnnouceScreens.row(list, R.id.title, "Shoot1");
        assertEquals(2 + 1 + 21, list.getAdapter().getCount());

        announce(publisher, "Shoot22");
        // The refresh reloads from the first page, so the count falls back to 20 + 3 even though
        // 22 announcements now exist.
        pull(list);
        AnnouceScreens.row(list, R.id.title, "Shoot22");
        assertEquals(2 + 1 + 20, list.getAdapter().getCount());
    }

    @Test
    public void aFeedRowOpensTheActivity() {
        Store.Announcement a = announce(publisher, "Beach");
        // The new values of sex, address and content are shown in the detail as asserted below.
        synchronized (store()) {
            a.sex = 0;
            a.address = "Pier9";
            a.content = "Two models";
        }
        // A single enrolment gives an attend count of 1.
        store().addEnrolment(a.id, model);
        ListView list = (ListView) AnnouceScreens.home().findViewById(R.id.listView);
        // Taps the row by its position; the id argument is not used to find the row.
        list.performItemClick(null, AnnouceScreens.position(list, R.id.title, "Beach"), 0);
        ActivityDetailActivity detail = Screens.openNext();
        Screens.waitUntil("the detail", () -> "Beach".equals(text(detail, R.id.activity_title_txt)));

        assertEquals("user1", text(detail, R.id.biz_name_txt));
        assertEquals("(" + detail.getString(R.string.girl) + ")", text(detail, R.id.gender_limit_txt));
        // The address line is expected as the region names for BEIJING followed by the seeded
        // address, with no separators.
        assertEquals("BeijingBeijingPier9", text(detail, R.id.address_txt));
        assertEquals("Two models", text(detail, R.id.summary_txt));
        assertEquals(String.format(detail.getString(R.string.already_attend_count), 1), text(detail, R.id.attend_count_txt));
        assertEquals("100" + detail.getString(R.string.hour_price_unit), text(detail, R.id.price_txt));
        assertEquals(detail.getString(R.string.speed_enroll), text(detail, R.id.detail_left_btn));

        ((View) detail.findViewById(R.id.logo_img).getParent()).performClick();
        Intent publisherHome = Screens.nextStarted();
        assertEquals(BizHomeActivity.class.getName(), publisherHome.getComponent().getClassName());
        assertEquals(String.valueOf(publisher), publisherHome.getStringExtra("userIDKey"));
    }

    /**
     * The publisher sees the enrolment-detail and group-chat buttons, and with review set to 0
     * sees the detail_review status. The model, with review 2 and an enrolment in state 7, sees
     * go_in_talk_group. Moving that enrolment to another model while the announcement's count is 1
     * shows detail_enroll_end. Moving both times a day into the past shows detail_activity_end.
     */
    @Test
    public void theBottomBarFollowsTheViewer() {
        Store.Announcement a = announce(publisher, "Beach");
        AnnouceScreens.signIn(1);
        ActivityDetailActivity detail = detail(a);
        assertEquals(detail.getString(R.string.enroll_detail), text(detail, R.id.detail_left_btn));
        assertEquals(detail.getString(R.string.talk_group), text(detail, R.id.detail_right_btn));
        synchronized (store()) {
            a.review = 0;
        }
        // The detail already on screen keeps its old answer, so a new detail screen is built to
        // read the changed review.
        assertEquals(detail.getString(R.string.detail_review), text(detail(a), R.id.status_txt));

        AnnouceScreens.signIn(2);
        Store.Enrolment mine = store().addEnrolment(a.id, model);
        synchronized (store()) {
            a.review = 2;
            mine.state = 7;
        }
        assertEquals(detail.getString(R.string.go_in_talk_group), text(detail(a), R.id.detail_left_btn));
        synchronized (store()) {
            // This model loses the only place but the announcement stays seeded as before.
            mine.modelId = user(3, 1); // the only place goes to another model
            a.count = 1;
        }
        assertEquals(detail.getString(R.string.detail_enroll_end), text(detail(a), R.id.status_txt));
        synchronized (store()) {
            // Start and end both become a day ago.
            a.end = a.start = System.currentTimeMillis() / 1000 - AnnouceScreens.DAY;
        }
        assertEquals(detail.getString(R.string.detail_activity_end), text(detail(a), R.id.status_txt));
    }

    /**
     * After the tap, the bar's left button changes to cancel, and the store holds one enrolment
     * linking this model to the announcement.
     */
    @Test
    public void aModelEnrols() {
        Store.Announcement a = announce(publisher, "Beach");
        AnnouceScreens.signIn(2);
        ActivityDetailActivity detail = detail(a);
        detail.findViewById(R.id.detail_left_btn).performClick();
        // Waits for the label to change rather than for the toast, since the label changes once
        // the server's answer arrives.
        Screens.waitUntil("the bar", () -> detail.getString(R.string.cancel_enroll).equals(text(detail, R.id.detail_left_btn)));
        assertEquals(detail.getString(R.string.already_enroll_success), ShadowToast.getTextOfLatestToast());
        assertEquals(model, store().enrolments().get(0).modelId);
        assertEquals(a.id, store().enrolments().get(0).announcementId);
    }

    /**
     * With nobody signed in, the tap starts LoginActivity. A signed-in user of type 2 gets the
     * cant_enroll toast, that detail screen finishes, and the store has no enrolment.
     */
    @Test
    public void onlyASignedInModelMayEnrol() {
        Store.Announcement a = announce(publisher, "Beach");
        ActivityDetailActivity detail = detail(a);
        detail.findViewById(R.id.detail_left_btn).performClick();
        assertEquals(LoginActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());

        user(3, 2);
        AnnouceScreens.signIn(3);
        ActivityDetailActivity other = detail(a);
        other.findViewById(R.id.detail_left_btn).performClick();
        assertEquals(other.getString(R.string.cant_enroll), ShadowToast.getTextOfLatestToast());
        assertTrue(other.isFinishing());
        assertTrue(store().enrolments().isEmpty());
    }

    /**
     * With an existing enrolment the bar first offers cancel. Cancelling removes the enrolment,
     * turns the button back into speed_enroll, and shows enroll_end_note in the status line.
     */
    @Test
    public void aModelCancelsTheEnrolment() {
        Store.Announcement a = announce(publisher, "Beach");
        store().addEnrolment(a.id, model);
        AnnouceScreens.signIn(2);
        ActivityDetailActivity detail = detail(a);
        assertEquals(detail.getString(R.string.cancel_enroll), text(detail, R.id.detail_left_btn));
        detail.findViewById(R.id.detail_left_btn).performClick();
        Screens.waitUntil("the bar", () -> detail.getString(R.string.speed_enroll).equals(text(detail, R.id.detail_left_btn)));
        assertEquals(detail.getString(R.string.already_cancel_enroll), ShadowToast.getTextOfLatestToast());
        assertTrue(store().enrolments().isEmpty());
        // isShown also needs every parent to be visible, not just the status view.
        assertTrue(detail.findViewById(R.id.status_txt).isShown());
        assertEquals(detail.getString(R.string.enroll_end_note), text(detail, R.id.status_txt));
    }

    /** The detail screen over the main screen, as a feed row opens it, once its answer is shown. */
    private static ActivityDetailActivity detail(Store.Announcement a) {
        // The home screen is built first, so the detail sits over a main screen as it does when a
        // feed row opens it.
        AnnouceScreens.home();
        ActivityDetailActivity detail = Screens.open(new Intent(MMApplication.getInstance(), ActivityDetailActivity.class)
                .putExtra("DetailIdKey", String.valueOf(a.id)));
        // The bottom layout becoming visible marks that the detail's answer has been applied.
        Screens.waitUntil("the detail", () -> detail.findViewById(R.id.bottom_layout).getVisibility() == View.VISIBLE);
        return detail;
    }

    /** A pull down from the top of the list, far enough to refresh (straight to the list's handler). */
    private static void pull(ListView list) {
        // The events go straight to the list's onTouchEvent, one millisecond apart from the same
        // down time, at x = 100.
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // The finger moves 10 px, then jumps to y = 1500 and lifts there, a drag far enough to
        // pass the refresh distance.
        int[] ys = {10, 20, 1500, 1500};
        for (int i = 0; i < actions.length; i++) {
            list.onTouchEvent(MotionEvent.obtain(t, t + i, actions[i], 100, ys[i], 0));
        }
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
