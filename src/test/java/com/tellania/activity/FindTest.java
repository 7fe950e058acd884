/*
 * Tests the Find tab's model and cameraman grids and the city filter shared by that tab and the
 * square feed. It also holds helpers the other screen tests call: main() builds a main screen once
 * the splash has loaded all reference data, startedForResult and started skip ahead to a given
 * screen's start, and pickCity runs the address screen and returns its result by hand. Users are
 * seeded straight into the store and then checked only through what the views show.
 */
package com.tellania.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.tellania.R;
import com.tellania.Screens;
import com.tellania.application.MMApplication;
import com.tellania.server.StandInServer;
import com.tellania.server.Store;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Browse models, browse cameramen, filter by city: the Find tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FindTest {

    /**
     * Taken after Screens.server() in setUp; seed writes users into it.
     */
    private Store store;

    @Before
    public void setUp() {
        Screens.server();
        store = StandInServer.store();
    }

    /** The first view under root (depth first) that the test accepts, or null. */
    public static View find(View root, Predicate<View> test) {
        // The root is tested before its children, so the outermost match wins; a test that always
        // returns false visits the whole tree, which texts() relies on.
        if (test.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Only shown views count, so text in a hidden tab or in a row that is gone is not found.
     */
    static View text(View root, String text) {
        return find(root, v -> v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString()));
    }

    /** The texts of the shown views with that id under root, in order. */
    static List<String> texts(View root, int id) {
        // Idles first so rows bound by queued work are in place.
        Screens.idle(50);
        List<String> texts = new ArrayList<>();
        // Collects as a side effect and returns false so find keeps walking; every view with that
        // id must be a TextView, or the cast fails.
        find(root, v -> {
            if (v.getId() == id && v.isShown()) {
                texts.add(((TextView) v).getText().toString());
            }
            return false;
        });
        return texts;
    }

    /** The text of the latest toast, also of the app's own toast with its own view (MessageToast). */
    static String toast() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        // If there is no toast or no custom view, content stays null and the shadow's recorded
        // text is used instead.
        View content = t == null || t.getView() == null ? null : t.getView().findViewById(R.id.content);
        return content != null ? ((TextView) content).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** Ids of the users shown in the grid, in order. */
    static String shown(ListView list) {
        // Ids are learned by clicking each shown cell and reading the userIDKey of the screen it
        // starts, so every call also uses up those starts. For example, a row with left and center
        // shown for users 7 and 5 gives "7 5".
        Screens.idle(50);
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            for (int cell : new int[] {R.id.left, R.id.center, R.id.right}) {
                View v = list.getChildAt(i).findViewById(cell);
                if (v != null && v.isShown()) {
                    v.performClick();
                    ids.append(Screens.nextStarted().getStringExtra("userIDKey")).append(' ');
                }
            }
        }
        return ids.toString().trim();
    }

    private int seed(int type, String nick, int region, int bits) {
        // The phone prefix 138 plus the user count keeps numbers unique: with 3 users it is
        // "13810000003".
        int id = store.seedUser("138" + (10000000 + store.users().size()), "pw", type, nick);
        synchronized (store) {
            // The same bits go into modelType and photoSpecial, so one value serves both models
            // and cameramen.
            store.user(id).region = region;
            store.user(id).modelType = bits;
            store.user(id).photoSpecial = bits;
        }
        return id;
    }

    /**
     * The main screen as the app's start opens it: the splash screen first loads the reference data.
     * A main screen opened before is closed first: the new one makes its own tabs.
     */
    static MainActivity main() {
        Screens.closeMain();
        Robolectric.buildActivity(SplashActivity.class).setup();
        MMApplication app = MMApplication.getInstance();
        // All six sets must be loaded; a single missing one keeps the wait going.
        Screens.waitUntil("the reference data", () -> app.getProvinces() != null && app.getCities() != null
                && app.getDistricts() != null && app.getCommonTypeMap() != null
                && app.getSecondCommonTypeMap() != null && app.getThirdCommonTypeMap() != null);
        // Lets the splash's delay pass so it starts its next screen.
        Screens.idle(3000);
        // That start is used up here so later nextStarted calls see only starts made after it.
        Screens.nextStarted();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private ListView openFind(MainActivity main, int list) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        return (ListView) FindFragment.getInstance().getView().findViewById(list);
    }

    @Test
    public void browseModelsAndPickAType() {
        // Type 1 users are models and type 2 a cameraman, so the model grid shows three; bits 1, 2
        // and 3 set up the Fashion filter.
        int fashion = seed(1, "a", 110100, 1);
        seed(1, "b", 110100, 2);
        int both = seed(1, "c", 110100, 3);
        seed(2, "cameraman", 110100, 1);
        MainActivity main = main();
        ListView list = openFind(main, R.id.model_list);
        Screens.waitUntil("three models", () -> shown(list).split(" ").length == 3);

        text(list, "Fashion").performClick();
        // Fashion keeps bits 1 and 3; the user seeded later is listed first.
        Screens.waitUntil("the fashion models", () -> shown(list).equals(both + " " + fashion));
        // The first shown left cell is `both`, whose home screen gets its id and model type 1.
        find(list, v -> v.getId() == R.id.left && v.isShown()).performClick();
        Intent home = Screens.nextStarted();
        assertEquals(String.valueOf(both), home.getStringExtra("userIDKey"));
        assertEquals(1, home.getIntExtra("userTypeKey", 0));
    }

    @Test
    public void browseCameramen() {
        seed(1, "model", 110100, 1);
        int cameraman = seed(2, "c", 110100, 1);
        MainActivity main = main();
        ListView list = openFind(main, R.id.camera_man_list);
        // The cameraman tab button switches the Find tab to the cameraman list.
        FindFragment.getInstance().getView().findViewById(R.id.camera_man).performClick();
        Screens.waitUntil("the cameraman", () -> shown(list).equals(String.valueOf(cameraman)));
        Screens.idle(100);
        find(list, v -> v.getId() == R.id.left && v.isShown()).performClick();
        // A cameraman's home screen is started with user type 2.
        assertEquals(2, Screens.nextStarted().getIntExtra("userTypeKey", 0));
    }

    /** The next screen of that class started for a result (screens started before it are passed over). */
    static ShadowActivity.IntentForResult startedForResult(Activity host, Class<?> screen) {
        ShadowActivity.IntentForResult next = shadowOf(host).getNextStartedActivityForResult();
        // Every skipped start is used up, so a later call cannot see it.
        while (!next.intent.getComponent().getClassName().equals(screen.getName())) {
            next = shadowOf(host).getNextStartedActivityForResult();
        }
        return next;
    }

    /** The next screen of that class that the app started (screens started before it are passed over). */
    static Intent started(Class<?> screen) {
        Intent next = Screens.nextStarted();
        while (!next.getComponent().getClassName().equals(screen.getName())) {
            next = Screens.nextStarted();
        }
        return next;
    }

    /** Taps the opener, picks the city (or "All") on the address screen it starts, and hands the result back. */
    static void pickCity(Activity host, View opener, String city) {
        // The opener starts AddressActivity for a result, which this reads back.
        opener.performClick();
        ShadowActivity.IntentForResult started = startedForResult(host, AddressActivity.class);
        AddressActivity address = Screens.open(started.intent);
        View screen = address.getWindow().getDecorView();
        // The city list fills in after loading, so the name is awaited before it is tapped.
        Screens.waitUntil(city, () -> text(screen, city) != null);
        text(screen, city).performClick();
        shadowOf(host).callOnActivityResult(started.requestCode, shadowOf(address).getResultCode(),
                shadowOf(address).getResultIntent());
    }

    @Test
    public void filterTheFindListsAndTheFeedByCity() {
        int beijing = seed(1, "b", 110100, 1);
        int shanghai = seed(1, "s", 310100, 1);
        int biz = seed(3, "biz", 110100, 0);
        // Seconds since the epoch; each announcement runs from now for 86400 seconds.
        long now = System.currentTimeMillis() / 1000;
        store.seedAnnouncement(biz, "Shoot in Beijing", 110100, now, now + 86400);
        store.seedAnnouncement(biz, "Shoot in Shanghai", 310100, now, now + 86400);
        MainActivity main = main();
        View square = SquareFragment.getInstance().getView();
        ListView feed = (ListView) square.findViewById(R.id.listView);
        // The square tab's feed first shows both announcements.
        Screens.waitUntil("both announcements", () -> text(feed, "Shoot in Beijing") != null);
        pickCity(main, square.findViewById(R.id.left_title), "Shanghai");
        // Picking Shanghai through the square's left title drops the Beijing announcement from the
        // feed.
        Screens.waitUntil("the Shanghai one", () -> text(feed, "Shoot in Beijing") == null);
        Screens.idle(50);
        assertNotNull(text(feed, "Shoot in Shanghai"));

        ListView list = openFind(main, R.id.model_list);
        // The user seeded later is listed first.
        Screens.waitUntil("both models", () -> shown(list).equals(shanghai + " " + beijing));
        TextView city = (TextView) FindFragment.getInstance().getView().findViewById(R.id.city);
        pickCity(main, city, "Beijing");
        Screens.waitUntil("the Beijing model", () -> shown(list).equals(String.valueOf(beijing)));
        assertEquals("Beijing", city.getText().toString());
        // "All" removes the city filter, and the label returns to the no-filter text.
        pickCity(main, city, "All");
        Screens.waitUntil("both models again", () -> shown(list).equals(shanghai + " " + beijing));
        assertEquals(main.getString(R.string.no_filter), city.getText().toString());
        // No user was seeded for Shenzhen, so the list shows its empty hint naming the city.
        pickCity(main, city, "Shenzhen");
        Screens.waitUntil("the empty hint", () -> text(list, "Shenzhen has no models") != null);
    }
}
