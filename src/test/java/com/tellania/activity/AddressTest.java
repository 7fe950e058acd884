/*
 * Checks the city picker that the Find tab's city label opens for a result. Each test starts from
 * MainActivity on tab 1, taps the label, opens the AddressActivity that main started for result,
 * and waits for its rows. picked then reads back the AddressEntity the screen returns under
 * AddressKey once it finishes. Tests cover the list, recent, hot and search picks, the side bar's
 * letter jump, and the located city or location failure. tearDown clears the system properties the
 * tests set so they don't leak into the next test.
 */
package com.tellania.activity;

import static com.tellania.activity.FindTest.find;
import static com.tellania.activity.FindTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.tellania.R;
import com.tellania.Screens;
import com.tellania.customview.SideBar;
import com.tellania.entity.AddressEntity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Pick a city, use my current city: the address screen as the Find tab's city label opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AddressTest {

    /**
     * Set anew by setUp for each test. open relies on it to get the intent that the city label
     * started for result.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        Screens.server();
        // as API 34+ does for an app that targets it
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        main = FindTest.main();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
    }

    @After
    public void tearDown() {
        System.clearProperty("stub.location.city");
        System.clearProperty("robolectric.validateReceiverExportFlags");
    }

    private AddressActivity open() {
        // The click only records a started-for-result intent on main. Screens.open builds the
        // AddressActivity from that intent, so every call to open yields a fresh screen.
        FindFragment.getInstance().getView().findViewById(R.id.city).performClick();
        AddressActivity address = Screens.open(FindTest.startedForResult(main, AddressActivity.class).intent);
        // Rows appear only after the city data loads, so this wait guards every later count or
        // click.
        Screens.waitUntil("the cities", () -> !rows(address).isEmpty());
        return address;
    }

    /** The cities of the A-Z list (or of the search). */
    private static List<String> rows(AddressActivity address) {
        return FindTest.texts(address.findViewById(R.id.city_list), R.id.city_name);
    }

    /**
     * Only shown city_name views match, so a hidden view with the same text elsewhere in the list
     * is never the one clicked.
     */
    private static View row(AddressActivity address, String city) {
        return find(address.findViewById(R.id.city_list), v -> v.getId() == R.id.city_name && v.isShown()
                && city.equals(((TextView) v).getText().toString()));
    }

    private static AddressEntity picked(AddressActivity address) {
        // A pick must finish the screen. Only then is the entity read from the result intent's
        // AddressKey extra.
        assertTrue(address.isFinishing());
        return (AddressEntity) shadowOf(address).getResultIntent().getSerializableExtra("AddressKey");
    }

    @Test
    public void pickACityFromTheListRecentHotOrSearch() {
        AddressActivity address = open();
        // The class-wide h2000dp height lets the list lay out all of its rows at once, so the
        // count covers the whole list.
        assertEquals(12, rows(address).size());
        View bar = address.findViewById(R.id.siderBar);
        View list = address.findViewById(R.id.city_list);
        // The side bar must share the list's right edge and take less than a quarter of its width.
        assertEquals(list.getRight(), bar.getRight());
        assertTrue(bar.getWidth() < list.getWidth() / 4);
        row(address, "Shenzhen").performClick();
        assertEquals(440300, picked(address).getCode());

        address = open();
        text(address.findViewById(R.id.recent_top), "Shenzhen").performClick();
        assertEquals("Shenzhen", picked(address).getName());

        address = open();
        address.findViewById(R.id.hot_three).performClick();
        assertEquals("Guangzhou", picked(address).getName());

        // A separate local is used because address is reassigned and so cannot be captured by the
        // wait lambdas below. search stays effectively final.
        AddressActivity search = open();
        search.findViewById(R.id.search_txt).performClick();
        EditText input = (EditText) search.findViewById(R.id.search_edt);
        input.setText("Shen");
        Screens.waitUntil("Shenzhen by name", () -> rows(search).equals(List.of("Shenzhen")));
        // A term with no match empties the rows and shows not_address_txt. "shang" then has to
        // match by pinyin, since it is not a prefix of the shown name's case.
        input.setText("xyz");
        Screens.waitUntil("no match", () -> search.findViewById(R.id.not_address_txt).isShown());
        assertEquals(List.of(), rows(search));
        input.setText("shang");
        Screens.waitUntil("Shanghai by pinyin", () -> rows(search).equals(List.of("Shanghai")));
        assertFalse(search.findViewById(R.id.not_address_txt).isShown());
        row(search, "Shanghai").performClick();
        assertEquals(310100, picked(search).getCode());
    }

    /** A letter of the side bar brings its section's first city to the top of the list. */
    @Test
    @Config(qualifiers = "h480dp")
    public void aSideBarLetterShowsItsFirstCityOnTop() {
        // The method's h480dp height replaces the class's tall one so the list must scroll. The
        // first row read afterwards is the top of the visible window.
        AddressActivity address = open();
        SideBar bar = (SideBar) ((ViewGroup) address.findViewById(R.id.siderBar)).getChildAt(0);
        // Aims at the vertical centre of the letter's slot. With 27 letters on a 270 px bar, an
        // index of 3 gives (3 + 0.5) * 270 / 27 = 35 px.
        float y = (bar.letters.indexOf("D") + 0.5f) * bar.getHeight() / bar.letters.size();
        // Only an ACTION_DOWN at x = 1 is sent, with no MOVE or UP. The assertion expects that
        // single touch to move the list.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, y, 0));
        assertEquals("Dongguan", rows(address).get(0));
    }

    @Test
    public void useMyCurrentCityOrSayTheLocationFailed() {
        // The label is expected to show the city without the trailing 市 that the property carries.
        // Tapping it returns the full entity with its code.
        System.setProperty("stub.location.city", "Shenzhen市");
        AddressActivity address = open();
        TextView located = (TextView) address.findViewById(R.id.location_city);
        Screens.waitUntil("the located city", () -> located.isShown());
        assertEquals("Shenzhen", located.getText().toString());
        located.performClick();
        assertEquals(440300, picked(address).getCode());

        // Without the property the location fails and the failure text is expected in
        // location_fail.
        System.clearProperty("stub.location.city");
        AddressActivity failed = open();
        TextView fail = (TextView) failed.findViewById(R.id.location_fail);
        Screens.waitUntil("the failure", () -> fail.getText().toString()
                .equals(failed.getString(R.string.address_location_fail)));
        // The screen's receiver for this action was registered under the export-flag check that
        // setUp turns on. The short idle lets the resulting toast post before it is read.
        failed.sendBroadcast(new Intent("network error"));
        Screens.idle(10);
        assertEquals(failed.getString(R.string.Network_error), FindTest.toast());
    }
}
