/*
 * Seeds five announcements, each set apart by publisher, region, start time or sex, and drives the
 * search screen opened from the square fragment's header. Conditions are chosen on
 * ActivityConditionActivity screens, and their result intents are fed back to the search screen.
 * The keyword path types into the search bar instead. Every result list counts two rows beyond the
 * matches, and an empty result shows a hint together with every listable activity.
 */
package com.tellania.activity.annouce;

import static com.tellania.activity.annouce.AnnouceScreens.announce;
import static com.tellania.activity.annouce.AnnouceScreens.store;
import static com.tellania.activity.annouce.AnnouceScreens.user;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tellania.R;
import com.tellania.Screens;
import com.tellania.activity.SquareFragment;
import com.tellania.entity.AddressEntity;
import com.tellania.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Search activities by city, time status, publisher role and gender; by keyword. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivitiesTest {
    private ActivitySearchActivity search;

    @Before
    public void setUp() {
        Screens.server();
        int cameraman = user(1, 2);
        int business = user(2, 3);
        // Wanted is the one announcement meeting every condition of the first test.
        girls(announce(cameraman, "Wanted"));
        girls(announce(business, "ByBusiness"));
        // A region other than the one searched, which keeps this announcement out of the Beijing
        // result.
        girls(announce(cameraman, "Elsewhere")).region = 310100;
        // Moving the start two days earlier sets this one apart by time status.
        girls(announce(cameraman, "Running")).start -= 2 * AnnouceScreens.DAY;
        announce(cameraman, "Boys").sex = 1;
        AnnouceScreens.home();
        // home() builds the square fragment, whose right header button opens the search screen.
        SquareFragment.getInstance().getView().findViewById(R.id.headerView).findViewById(R.id.header_right_btn)
                .performClick();
        search = Screens.openNext();
    }

    @Test
    public void searchByCityStatusRoleAndGender() {
        search.findViewById(R.id.address).performClick();
        AddressEntity beijing = new AddressEntity();
        beijing.setCode(AnnouceScreens.BEIJING);
        beijing.setName("Beijing");
        // The address picker is not run; its result is handed back directly as an AddressEntity
        // extra.
        answer(new Intent().putExtra("AddressKey", beijing));
        condition(R.id.status, 1);
        condition(R.id.role, 1);
        condition(R.id.role_sex, 1);
        search.findViewById(R.id.search).performClick();

        SearchActivityActivity found = Screens.openNext();
        ListView list = (ListView) found.findViewById(R.id.listView);
        AnnouceScreens.row(list, R.id.title, "Wanted");
        // One match plus the two extra rows gives 3.
        assertEquals(1 + 2, list.getAdapter().getCount());
        assertEquals(View.GONE, found.findViewById(R.id.search_hint).getVisibility());
        // Position 1 opens the first seeded announcement, Wanted, so the matches start after
        // position 0.
        list.performItemClick(null, 1, 0);
        assertEquals(String.valueOf(store().announcements().get(0).id), Screens.nextStarted().getStringExtra("DetailIdKey"));
    }

    @Test
    public void searchByKeyword() {
        SearchActivityActivity found = keyword("Runn");
        AnnouceScreens.row((ListView) found.findViewById(R.id.listView), R.id.title, "Running");
        assertEquals(1 + 2, ((ListView) found.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void anEmptyResultShowsTheHintAndEveryActivity() {
        SearchActivityActivity found = keyword("Nothing");
        ListView list = (ListView) found.findViewById(R.id.listView);
        AnnouceScreens.row(list, R.id.title, "Boys");
        assertEquals(View.VISIBLE, found.findViewById(R.id.search_hint).getVisibility());
        // No match, so all 5 seeded announcements are listed, plus the two extra rows.
        assertEquals(5 + 2, list.getAdapter().getCount());
    }

    @Test
    public void anEmptyResultWithNothingPublishedAsksOnce() {
        synchronized (store()) {
            for (Store.Announcement a : store().announcements()) {
                // Review 0 on every announcement leaves the empty search nothing to list, so only
                // the two extra rows remain.
                a.review = 0;
            }
        }
        SearchActivityActivity found = keyword("Nothing");
        Screens.answered();
        assertEquals(View.VISIBLE, found.findViewById(R.id.search_hint).getVisibility());
        assertEquals(2, ((ListView) found.findViewById(R.id.listView)).getAdapter().getCount());
    }

    /** Opens the search bar, types the word (the cancel button turns into search) and taps it. */
    private SearchActivityActivity keyword(String word) {
        search.findViewById(R.id.search_txt_layout).performClick();
        ((EditText) search.findViewById(R.id.search_input)).setText(word);
        // Typing relabels the cancel button to search, and that label is checked before the tap.
        assertEquals(search.getString(R.string.search), ((TextView) search.findViewById(R.id.cancle)).getText().toString());
        search.findViewById(R.id.cancle).performClick();
        return Screens.openNext();
    }

    /** Picks the row of a condition screen that the item opens, and hands its choice back. */
    private void condition(int item, int row) {
        search.findViewById(item).performClick();
        // Peeks rather than pops the started intent, so answer can still take it from the queue
        // afterwards.
        ActivityConditionActivity condition = Screens.open(shadowOf(search).peekNextStartedActivityForResult().intent);
        ListView list = (ListView) condition.findViewById(R.id.condition_list);
        // getView builds the row directly; tapping it sets the condition screen's result intent.
        list.getAdapter().getView(row, null, list).performClick();
        answer(shadowOf(condition).getResultIntent());
    }

    private void answer(Intent data) {
        // Takes the oldest intent the search screen started for a result and answers it with
        // RESULT_OK.
        Intent asked = shadowOf(search).getNextStartedActivityForResult().intent;
        shadowOf(search).receiveResult(asked, Activity.RESULT_OK, data);
    }

    /** The activity, for girls. */
    private static Store.Announcement girls(Store.Announcement a) {
        a.sex = 0;
        return a;
    }
}
