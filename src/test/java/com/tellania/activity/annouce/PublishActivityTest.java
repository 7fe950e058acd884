/*
 * Tests for publishing an activity, run under Robolectric. setUp calls Screens.server, creates the
 * publisher with AnnouceScreens.user and signs in. Each test then reaches CreateActivityActivity
 * in one of three ways: from the home tile, by a direct Intent, or from the edit button in the
 * publisher's list. The private helpers fill the form, each tapping a field and answering the
 * dialog that ShadowDialog reports as the latest, so every tap must open its dialog before the
 * helper reads it. Results are checked in the latest toast or message, or in the Store's
 * announcements.
 */
package com.tellania.activity.annouce;

import static com.tellania.activity.annouce.AnnouceScreens.BEIJING;
import static com.tellania.activity.annouce.AnnouceScreens.message;
import static com.tellania.activity.annouce.AnnouceScreens.pick;
import static com.tellania.activity.annouce.AnnouceScreens.store;
import static com.tellania.activity.annouce.AnnouceScreens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.tellania.R;
import com.tellania.Screens;
import com.tellania.application.MMApplication;
import com.tellania.customview.SelectItemView;
import com.tellania.dialog.AddressDialog;
import com.tellania.server.Store;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Publish an activity (and its form checks), preview and submit, edit. */
@RunWith(RobolectricTestRunner.class)
public class PublishActivityTest {
    /**
     * Id returned by AnnouceScreens.user(1, 2), compared with the publisherId of stored
     * announcements.
     */
    private int publisher;

    @Before
    public void setUp() {
        Screens.server();
        publisher = AnnouceScreens.user(1, 2);
        AnnouceScreens.signIn(1);
    }

    @Test
    public void cameramanPublishesFromTheHomeTile() throws Exception {
        AnnouceScreens.tile(R.id.create_activity_layout).performClick();
        // Screens.openNext hands back the screen the tile click started.
        CreateActivityActivity form = Screens.openNext();
        fill(form, "Beach", 1, 10);
        // One tap on the unit icon; after it the test expects a stored payUnit of 2.
        form.findViewById(R.id.price_right_icon_img).performClick();
        publish(form);
        // Publishing answers asynchronously, so the test waits for the form to finish before it
        // reads the toast and the store.
        Screens.waitUntil("the answer", form::isFinishing);

        assertEquals(form.getString(R.string.create_activity_success), ShadowToast.getTextOfLatestToast());
        Store.Announcement a = store().announcements().get(0);
        assertEquals("Beach", a.title);
        assertEquals(publisher, a.publisherId);
        assertEquals(1, a.sex);
        // The count list was picked at position 2 in fill, and this is stored as 3 people.
        assertEquals(3, a.count);
        assertEquals(BEIJING, a.region);
        assertEquals("Pier9", a.address);
        assertEquals(seconds(1, 10), a.start);
        // The end is tomorrow at 18:00, from fill, whatever hour the start uses.
        assertEquals(seconds(1, 18), a.end);
        assertEquals(250, a.payAmount);
        assertEquals(2, a.payUnit);
        assertEquals("Two models", a.content);
    }

    @Test
    public void theFormNamesTheFirstMissingOrWrongField() {
        // With no provinces loaded, the first city tap shows the loading toast instead of an
        // AddressDialog, which exercises the waiting branch in city.
        MMApplication.getInstance().setProvinces(null);
        CreateActivityActivity form = Screens.open(new Intent(MMApplication.getInstance(), CreateActivityActivity.class));
        // Each expect taps publish and checks the message, so the sequence pins the order in which
        // the form checks its fields.
        expect(form, R.string.please_input_activity_title);
        title(form, "Beach");
        expect(form, R.string.please_select_gender);
        choose(form, R.id.gender_view, 1);
        expect(form, R.string.please_select_person_count);
        choose(form, R.id.count_view, 2);
        expect(form, R.string.please_select_address);
        form.findViewById(R.id.city_view).performClick();
        assertEquals(form.getString(R.string.loading_address), ShadowToast.getTextOfLatestToast());
        city(form);
        expect(form, R.string.please_input_detail_address);
        ((EditText) form.findViewById(R.id.detail_address_edt)).setText("Pier9");
        expect(form, R.string.please_select_activity_start_time);
        // The start is set two days ahead and the end one day ahead, so the end comes first.
        // Nothing complains until every other field is filled, at the time_filter check.
        time(form, R.id.start_time_view, 2, 10);
        expect(form, R.string.please_select_activity_end_time);
        time(form, R.id.end_time_view, 1, 18);
        expect(form, R.string.please_input_price);
        ((EditText) form.findViewById(R.id.price_edit)).setText("0");
        expect(form, R.string.input_price_error);
        ((EditText) form.findViewById(R.id.price_edit)).setText("250");
        expect(form, R.string.please_input_activity_require);
        require(form, "Two models");
        // time_filter only shows once all other fields pass, because the end (tomorrow 18:00) lies
        // before the start (day after tomorrow 10:00).
        expect(form, R.string.time_filter);
        // Moving the end to two days ahead at 18:00 puts it after the 10:00 start.
        time(form, R.id.end_time_view, 2, 18);
        // Both this title and the later address "Pier 9" contain a space, and the test expects
        // no_input for each.
        title(form, "Beach day");
        expect(form, R.string.no_input);
        title(form, "Beach");
        ((EditText) form.findViewById(R.id.detail_address_edt)).setText("Pier 9");
        expect(form, R.string.no_input);
        // None of the rejected publish taps stored anything.
        assertTrue(store().announcements().isEmpty());
    }

    @Test
    public void thePreviewGoesBackToTheFormOrSubmitsIt() {
        CreateActivityActivity form = Screens.open(new Intent(MMApplication.getInstance(), CreateActivityActivity.class));
        // Gender position 0 and a start at 9:00, so the values differ from the first test.
        fill(form, "Beach", 0, 9);
        ActivityDetailActivity preview = preview(form);
        assertEquals("Beach", text(preview, R.id.activity_title_txt));
        assertEquals(form.getString(R.string.back_to_edit), text(preview, R.id.detail_left_btn));
        // Back to edit closes only the preview, and nothing is stored.
        preview.findViewById(R.id.detail_left_btn).performClick();
        assertTrue(preview.isFinishing());
        assertTrue(store().announcements().isEmpty());

        // A second preview opens from the same form, which is still filled.
        preview = preview(form);
        assertEquals(form.getString(R.string.submit_to_review), text(preview, R.id.detail_right_btn));
        preview.findViewById(R.id.detail_right_btn).performClick();
        // Submitting from the preview finishes both the form and the preview.
        Screens.waitUntil("the answer", form::isFinishing);
        assertTrue(preview.isFinishing());
        assertEquals("Beach", store().announcements().get(0).title);
    }

    @Test
    public void publisherEditsARejectedActivityFromTheirList() {
        // A stored announcement by the publisher, then marked rejected under the store's lock.
        Store.Announcement a = AnnouceScreens.announce(publisher, "Beach");
        synchronized (store()) {
            // Review state 3 with a reason is what the list shows as cert_failed followed by ":
            // Blurry".
            a.review = 3;
            a.reason = "Blurry";
            a.sex = 1;
            a.payUnit = 2;
            a.address = "Pier9";
            a.content = "Two models";
        }
        AnnouceScreens.tile(R.id.my_activity_layout).performClick();
        MyActivityActivity mine = Screens.openNext();
        ListView list = (ListView) mine.findViewById(R.id.listView);
        String rejected = mine.getString(R.string.cert_failed) + ": Blurry";
        // The edit button is found inside the row whose status text is the rejected label.
        View edit = AnnouceScreens.row(list, R.id.status_txt, rejected).findViewById(R.id.edit_btn);
        CreateActivityActivity form;
        synchronized (store()) {
            // the unit is switched before the activity has arrived
            edit.performClick();
            form = Screens.openNext();
            // This tap happens while the test still holds the store's lock, before the
            // announcement has arrived in the form.
            form.findViewById(R.id.price_right_icon_img).performClick();
        }
        SelectItemView titleView = (SelectItemView) form.findViewById(R.id.title_view);
        // The title showing "Beach" marks the loaded announcement.
        Screens.waitUntil("the activity", () -> "Beach".equals(titleView.getContent()));
        assertEquals(form.getString(R.string.boy), ((SelectItemView) form.findViewById(R.id.gender_view)).getContent());
        // The day-unit icon matches the stored payUnit of 2, even though the unit was tapped
        // before loading.
        assertEquals(R.drawable.price_unit_day, shadowOf(((ImageButton)
                form.findViewById(R.id.price_right_icon_img)).getDrawable()).getCreatedFromResId());

        title(form, "Sunset");
        publish(form);
        Screens.waitUntil("the answer", form::isFinishing);
        // The same Store.Announcement object is changed in place by the edit, so its fields are
        // read directly.
        assertEquals("Sunset", a.title);
        assertEquals(1, a.sex);
        assertEquals(2, a.payUnit);
        // Looks up the list row by the new title after the edit.
        AnnouceScreens.row(list, R.id.title_txt, "Sunset");
    }

    /** Every field: 3 people in Beijing at Pier9, tomorrow from the hour to 18:00, 250 a unit. */
    private static void fill(CreateActivityActivity form, String title, int gender, int fromHour) {
        title(form, title);
        choose(form, R.id.gender_view, gender);
        // Count position 2, stored as 3 people.
        choose(form, R.id.count_view, 2);
        city(form);
        ((EditText) form.findViewById(R.id.detail_address_edt)).setText("Pier9");
        // The start is one day ahead at fromHour, so it must be before 18 for the end to come
        // later.
        time(form, R.id.start_time_view, 1, fromHour);
        time(form, R.id.end_time_view, 1, 18);
        ((EditText) form.findViewById(R.id.price_edit)).setText("250");
        require(form, "Two models");
    }

    private static void publish(Activity form) {
        // Finds the publish button by its text in the whole window, not by id.
        withText(form.getWindow().getDecorView(), form.getString(R.string.publish_activity)).performClick();
    }

    private static void expect(Activity form, int message) {
        publish(form);
        // message() must return the named string after the tap, or the assertion fails.
        assertEquals(form.getString(message), message());
    }

    private static void title(CreateActivityActivity form, String title) {
        // The title field opens an input dialog, and its OK button applies the typed text.
        form.findViewById(R.id.title_view).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_content_edit)).setText(title);
        dialog.findViewById(R.id.ok_btn).performClick();
    }

    private static void choose(CreateActivityActivity form, int field, int position) {
        form.findViewById(field).performClick();
        // The field's dialog lists its choices in common_list, and pick selects one by position.
        pick(ShadowDialog.getLatestDialog(), R.id.common_list, position);
    }

    /** Beijing, the first province's first city (a second tap once the places have loaded). */
    private static void city(CreateActivityActivity form) {
        form.findViewById(R.id.city_view).performClick();
        // If the places are not loaded, the tap shows a toast rather than an AddressDialog. The
        // helper then waits for the provinces and taps again.
        if (!(ShadowDialog.getLatestDialog() instanceof AddressDialog)) {
            Screens.waitUntil("the places", () -> MMApplication.getInstance().getProvinces() != null);
            form.findViewById(R.id.city_view).performClick();
        }
        // Index 0 of the right list is the first city of the first province, Beijing.
        pick(ShadowDialog.getLatestDialog(), R.id.right_list, 0);
    }

    private static void time(CreateActivityActivity form, int field, int daysAhead, int hour) {
        form.findViewById(field).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The date is today plus daysAhead; minutes are set to 0, so times fall on the hour.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysAhead);
        ((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(day.get(Calendar.YEAR),
                day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        ((NumberPicker) dialog.findViewById(R.id.hourPicker)).setValue(hour);
        ((NumberPicker) dialog.findViewById(R.id.timePicker)).setValue(0);
        dialog.findViewById(R.id.ok_btn).performClick();
    }

    private static long seconds(int daysAhead, int hour) throws Exception {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysAhead);
        // %tF formats the Calendar as yyyy-MM-dd. For daysAhead 1 and hour 10, the text is
        // tomorrow's date followed by " 10:00".
        String text = String.format("%tF %02d:00", day, hour);
        // The text is parsed in the default time zone, and the milliseconds are divided by 1000 to
        // compare with the stored seconds.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text).getTime() / 1000;
    }

    /** The requirements, as the input screen hands them back. */
    private static void require(CreateActivityActivity form, String text) {
        form.findViewById(R.id.require_detail_view).performClick();
        // Tapping the requirement field starts an input screen for result. The test answers it
        // with RESULT_OK and the text under InputResultKey.
        Intent asked = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("InputResultKey", text));
    }

    private static ActivityDetailActivity preview(CreateActivityActivity form) {
        withText(form.getWindow().getDecorView(), form.getString(R.string.preview)).performClick();
        // The preview is an ActivityDetailActivity started by the form.
        return Screens.openNext();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
