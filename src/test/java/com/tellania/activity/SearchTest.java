/*
 * Drives the Find tab's search screen for models and cameramen. openSearch builds a fresh main
 * screen, picks the model or cameraman tab and opens search; pick() runs a
 * UserSearchConditionActivity and hands its result back; searchNick() searches by nickname
 * instead. Results are read as the model_name_txt texts of SearchResultActivity's lists, and each
 * seeded user is built to fail exactly the condition a test means to check.
 */
package com.tellania.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tellania.R;
import com.tellania.Screens;
import com.tellania.activity.model.SearchResultActivity;
import com.tellania.server.StandInServer;
import com.tellania.server.Store;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Search models by conditions, by nickname, search cameramen: from the Find tab's search. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SearchTest {

    private Store store;

    @Before
    public void setUp() {
        Screens.server();
        store = StandInServer.store();
    }

    /** A user of the type with sex, city and the figures height, weight, chest, waist, hip. */
    private Store.User seed(int type, String nick, int sex, int region, int... figures) {
        // The 139 prefix plus the user count keeps phone numbers unique.
        int id = store.seedUser("139" + (10000000 + store.users().size()), "pw", type, nick);
        synchronized (store) {
            Store.User u = store.user(id);
            u.sex = sex;
            u.region = region;
            // figures must hold five values, in the order height, weight, chest, waist, hip; with
            // fewer, the indexing throws.
            u.height = figures[0];
            u.weight = figures[1];
            u.chest = figures[2];
            u.waist = figures[3];
            u.hip = figures[4];
            return u;
        }
    }

    /** The search screen that the Find tab's search button opens on the given tab. */
    private Activity openSearch(int tab) {
        // Each call builds a new main screen, closing the one opened before.
        MainActivity main = FindTest.main();
        ((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        View find = FindFragment.getInstance().getView();
        // The tab button chooses between models and cameramen before search starts.
        find.findViewById(tab).performClick();
        find.findViewById(R.id.search).performClick();
        return Screens.openNext();
    }

    /** Taps the row, then the given lines of the condition screen it starts (OK after a multiple choice). */
    private static void pick(Activity host, int row, int... lines) {
        host.findViewById(row).performClick();
        ShadowActivity.IntentForResult started = FindTest.startedForResult(host, UserSearchConditionActivity.class);
        Activity screen = Screens.open(started.intent);
        ListView list = (ListView) screen.findViewById(R.id.condition_list);
        for (int line : lines) {
            list.getChildAt(line).performClick();
        }
        // A single-choice line finishes the screen itself; if it is still open, the choice was
        // multiple and the header's right text confirms it.
        if (!screen.isFinishing()) {
            screen.findViewById(R.id.header_right_txt).performClick();
        }
        // The condition only reaches the search screen through this result.
        shadowOf(host).callOnActivityResult(started.requestCode, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
    }

    /** The names shown in the list. */
    static List<String> names(View list) {
        return FindTest.texts(list, R.id.model_name_txt);
    }

    private static void waitFor(View list, String... expected) {
        // The joined names serve as the wait's label.
        Screens.waitUntil(String.join(",", expected), () -> names(list).equals(java.util.Arrays.asList(expected)));
    }

    @Test
    public void searchModelsByConditionsOnEachTab() {
        // Only match and fresh pass every condition. short fails on height 165, boy on sex 1,
        // shanghai on region, and other on chest 85 and modelType 2.
        Store.User match = seed(1, "match", 0, 110100, 172, 48, 78, 62, 88);
        Store.User fresh = seed(1, "fresh", 0, 110100, 171, 49, 79, 63, 89);
        seed(1, "short", 0, 110100, 165, 48, 85, 62, 88);
        seed(1, "boy", 1, 110100, 180, 48, 85, 62, 88);
        seed(1, "shanghai", 0, 310100, 172, 48, 85, 62, 88);
        Store.User other = seed(1, "other", 0, 110100, 172, 48, 85, 62, 88);
        synchronized (store) {
            // certStatus 3 puts match alone on the certified list, and other's praise ranks it
            // first under popular.
            match.certStatus = 3;
            match.praisedBy.add(other.id);
            match.modelType = fresh.modelType = 3;
            match.label = fresh.label = 1;
            other.modelType = 2;
        }
        Activity search = openSearch(R.id.model);
        FindTest.pickCity(search, search.findViewById(R.id.address), "Beijing");
        pick(search, R.id.sex, 2);
        pick(search, R.id.hight, 5);
        pick(search, R.id.weight, 3);
        pick(search, R.id.bust, 1);
        pick(search, R.id.waist, 2);
        pick(search, R.id.hipline, 1);
        pick(search, R.id.type, 1);
        pick(search, R.id.tag, 1);
        search.findViewById(R.id.search).performClick();
        SearchResultActivity results = Screens.openNext();
        // The full and new lists put fresh, the later-seeded user, first.
        waitFor(results.findViewById(R.id.all_model_list), "fresh", "match");
        results.findViewById(R.id.cert).performClick();
        waitFor(results.findViewById(R.id.cer_model_list), "match");
        results.findViewById(R.id.popular).performClick();
        waitFor(results.findViewById(R.id.popular_list), "match", "fresh");
        results.findViewById(R.id.new_model).performClick();
        waitFor(results.findViewById(R.id.new_model_list), "fresh", "match");
    }

    /** Types the nickname into the search bar and taps its search button. */
    private static void searchNick(Activity search, String nick) {
        search.findViewById(R.id.search_txt_layout).performClick();
        ((EditText) search.findViewById(R.id.search_input)).setText(nick);
        search.findViewById(R.id.cancle).performClick();
    }

    @Test
    public void searchModelsAndCameramenByNickname() {
        // Matching ignores case and finds the text anywhere in the nickname: "ann" fits Anna,
        // Hannah and Joanna.
        seed(1, "Anna", 0, 110100, 170, 50, 80, 60, 90);
        seed(1, "Hannah", 1, 310100, 160, 50, 80, 60, 90);
        seed(1, "Bella", 0, 110100, 170, 50, 80, 60, 90);
        seed(2, "Joanna", 0, 110100, 0, 0, 0, 0, 0);
        Activity search = openSearch(R.id.model);
        pick(search, R.id.sex, 1);
        searchNick(search, "ann");
        SearchResultActivity results = Screens.openNext();
        // Anna (sex 0) is still listed after the sex pick, so a nickname search ignores the picked
        // conditions; Joanna is a cameraman and is left out.
        waitFor(results.findViewById(R.id.all_model_list), "Hannah", "Anna");

        search = openSearch(R.id.camera_man);
        searchNick(search, "ann");
        results = Screens.openNext();
        // On the cameraman tab only Joanna, a type 2 user, matches.
        waitFor(results.findViewById(R.id.all_model_list), "Joanna");
    }

    @Test
    public void searchCameramenByConditions() {
        Store.User match = seed(2, "match", 1, 110100, 0, 0, 0, 0, 0);
        Store.User plain = seed(2, "plain", 1, 110100, 0, 0, 0, 0, 0);
        seed(2, "novice", 1, 110100, 0, 0, 0, 0, 0);
        seed(2, "girl", 0, 110100, 0, 0, 0, 0, 0);
        seed(2, "far", 1, 310100, 0, 0, 0, 0, 0);
        seed(1, "model", 1, 110100, 0, 0, 0, 0, 0);
        synchronized (store) {
            for (Store.User u : store.users()) {
                // novice has photo age 2 against 6 for everyone else, which the age choice rules
                // out.
                u.photoAge = u.nick.equals("novice") ? 2 : 6;
                u.photoSpecial = 1;
            }
            match.certStatus = 3;
            // plain's photoSpecial 2 fails the type choice; girl, far and model fail on sex,
            // region and type.
            plain.photoSpecial = 2;
        }
        Activity search = openSearch(R.id.camera_man);
        FindTest.pickCity(search, search.findViewById(R.id.address), "Beijing");
        pick(search, R.id.sex, 1);
        pick(search, R.id.age, 6);
        pick(search, R.id.type, 1);
        search.findViewById(R.id.search).performClick();
        SearchResultActivity results = Screens.openNext();
        waitFor(results.findViewById(R.id.all_model_list), "match");
        // Cameraman results have no popular tab.
        assertFalse(results.findViewById(R.id.popular).isShown());
        results.findViewById(R.id.cert).performClick();
        waitFor(results.findViewById(R.id.cer_model_list), "match");
    }

    @Test
    public void anEmptySearchShowsTheHintAndSomeOthers() {
        seed(1, "Anna", 1, 110100, 170, 50, 80, 60, 90);
        seed(1, "Bella", 0, 310100, 170, 50, 80, 60, 90);
        seed(2, "Carl", 0, 110100, 0, 0, 0, 0, 0);
        seed(2, "Dan", 1, 110100, 0, 0, 0, 0, 0);
        Activity search = openSearch(R.id.model);
        searchNick(search, "nobody");
        SearchResultActivity results = Screens.openNext();
        // When nobody matches, the hint shows over other users of the searched type, with sex and
        // region ignored; later-seeded users come first.
        waitFor(results.findViewById(R.id.all_model_list), "Bella", "Anna");
        TextView hint = (TextView) results.findViewById(R.id.search_hint);
        assertEquals(results.getString(R.string.no_model_search_hint), hint.getText().toString());
        assertTrue(hint.isShown());
        // The bottom bar is hidden while the hint shows.
        assertFalse(results.findViewById(R.id.bottom).isShown());

        search = openSearch(R.id.camera_man);
        searchNick(search, "nobody");
        results = Screens.openNext();
        waitFor(results.findViewById(R.id.all_model_list), "Dan", "Carl");
        assertEquals(results.getString(R.string.no_camera_man_search_hint),
                ((TextView) results.findViewById(R.id.search_hint)).getText().toString());
    }

    @Test
    public void anEmptySearchWithNobodyElseAsksOnce() {
        for (int tab : new int[] {R.id.model, R.id.camera_man}) {
            // With no users seeded at all, both tabs show the hint over an empty list.
            searchNick(openSearch(tab), "nobody");
            SearchResultActivity results = Screens.openNext();
            Screens.answered();
            assertTrue(results.findViewById(R.id.search_hint).isShown());
            assertTrue(names(results.findViewById(R.id.all_model_list)).isEmpty());
        }
    }
}
