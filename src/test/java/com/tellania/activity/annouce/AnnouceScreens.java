/*
 * Shared helpers for the activity tests. They seed users and announcements in the server store,
 * sign users in by a small index, rebuild the main screen, and find rows and views in lists and
 * dialogs. A user is addressed by an index n that maps to a fixed phone number and PASSWORD, so
 * tests can sign in any seeded user from n alone. Row lookups poll with Screens.waitUntil, because
 * the lists fill from asynchronous answers.
 */
package com.tellania.activity.annouce;

import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tellania.R;
import com.tellania.Screens;
import com.tellania.activity.FindTest;
import com.tellania.activity.MainActivity;
import com.tellania.application.MMApplication;
import com.tellania.server.StandInServer;
import com.tellania.server.Store;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the activity tests share: seeded users and activities, the home screen, rows and dialogs. */
final class AnnouceScreens {
    /**
     * Every seeded user shares this password, which lets signIn work from the index alone.
     */
    static final String PASSWORD = "secret1";
    static final int BEIJING = 110100;
    /**
     * One day in seconds; announcement times are Unix seconds, taken as millis / 1000.
     */
    static final long DAY = 86400;

    private AnnouceScreens() {
    }

    static Store store() {
        return StandInServer.store();
    }

    /** A user of the type (1 model, 2 cameraman, 3 business) named "user<n>"; returns the id. */
    static int user(int n, int type) {
        // The store returns the new user's id; the name "user<n>" is what detail screens later
        // show for the publisher.
        return store().seedUser(phone(n), PASSWORD, type, "user" + n);
    }

    /** Signs the user in (after signing out whoever was in). */
    static void signIn(int n) {
        // Clearing the user first means the login starts from a signed-out state even when another
        // user is signed in.
        MMApplication.getInstance().setCurrentUser(null);
        Screens.signIn(phone(n), PASSWORD);
    }

    private static String phone(int n) {
        // Pads n to four digits after "1380000", which makes 11 digits: n = 2 gives "13800000002".
        // An n above 9999 makes a longer number.
        return String.format("1380000%04d", n);
    }

    /** A published activity in Beijing that starts tomorrow and lasts a day. */
    static Store.Announcement announce(int publisher, String title) {
        // With now in seconds, start is now + 86400 and end is now + 172800.
        long now = System.currentTimeMillis() / 1000;
        return store().seedAnnouncement(publisher, title, BEIJING, now + DAY, now + 2 * DAY);
    }

    /** The main screen on its Home tab, as at a fresh start. */
    static MainActivity home() {
        // The previous main screen is closed first, so only one main screen is live.
        Screens.closeMain();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.idle(100);
        // nextStarted returns null once the queue of started screens is empty, so this loop drains
        // it. Later nextStarted calls then see only what the test itself starts.
        while (Screens.nextStarted() != null) {
            // screens started before this one (the login's main screen) are not looked at
        }
        return main;
    }

    /** A tile of the Home tab that publishers see (the list's header row). */
    static View tile(int id) {
        // Builds a fresh home screen on every call. It finds the first row holding any view with
        // that id (text is null) and returns that view from a newly made row.
        ListView list = (ListView) home().findViewById(R.id.listView);
        return row(list, id, null).findViewById(id);
    }

    /** The text of the latest one-button message (ConfirmDialog). */
    static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString();
    }

    /** The text of the latest app toast (MessageToast, a toast with its own view). */
    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.content)).getText().toString();
    }

    /** Picks the row at position in a dialog's list, as a tap on it does. */
    static void pick(Dialog dialog, int listId, int position) {
        ListView list = (ListView) dialog.findViewById(listId);
        // Passes a null view and uses the position as the row id too, so listeners that read the
        // view argument would get null.
        list.performItemClick(null, position, position);
    }

    /** The row of the list (as its adapter makes it) whose view textId reads text, or fails. */
    static View row(ListView list, int textId, String text) {
        int position = position(list, textId, text);
        // getView with no view to reuse makes a new row rather than returning the one on screen.
        // Clicks on it still reach the adapter's listeners.
        return list.getAdapter().getView(position, null, list);
    }

    /** The list position of that row, once there is one. */
    static int position(ListView list, int textId, String text) {
        // Waits until some row matches, then searches again to return its position.
        Screens.waitUntil("a row reading " + text, () -> find(list, textId, text) >= 0);
        return find(list, textId, text);
    }

    /** The position of the row holding a view of the id that reads text (any, when text is null). */
    private static int find(ListView list, int id, String text) {
        // The adapter is checked on every pass, so a list without one gives -1 instead of
        // throwing. Every row is inflated anew to be searched.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list).findViewById(id);
            // Assumes the view with that id is a TextView; anything else throws
            // ClassCastException.
            if (v != null && (text == null || text.equals(((TextView) v).getText().toString()))) {
                return i;
            }
        }
        return -1;
    }

    /** The view under root that shows text (a button without an id), or fails. */
    static View withText(View root, String text) {
        // Searches the whole view tree under root with FindTest.find and fails the test with the
        // text in the message when nothing matches.
        View found = FindTest.find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
        assertNotNull("no view reads " + text, found);
        return found;
    }
}
