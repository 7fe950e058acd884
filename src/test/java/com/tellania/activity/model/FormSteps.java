/*
 * Base for the registration and certification tests. seedUser must run first: it restarts the
 * server and sets store and uid, which all instance members read. signInFromTheStart goes from the
 * splash to the main screen and signs in. It keeps the login screen, so assertSavedAndStored can
 * check that it closed. The static helpers tap a view and then work the dialog or result screen
 * that the tap opened. They read ShadowDialog.getLatestDialog and the shadow's next started
 * intent, so each must follow its tap with nothing else opened in between.
 */
package com.tellania.activity.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tellania.R;
import com.tellania.Screens;
import com.tellania.activity.MainActivity;
import com.tellania.activity.SplashActivity;
import com.tellania.activity.account.LoginActivity;
import com.tellania.activity.account.SelectRoleActivity;
import com.tellania.application.MMApplication;
import com.tellania.customview.SelectItemView;
import com.tellania.entity.UserEntity;
import com.tellania.server.StandInServer;
import com.tellania.server.Store;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import net.ralrodex.frameworks.util.DeviceUtil;
import net.ralrodex.frameworks.util.PreferenceUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the registration and certification tests share: the account they sign in with, the start,
 * pickers, dialogs and results.
 */
public abstract class FormSteps {
    /**
     * One fixed account per test; signInFromTheStart signs in with the same values seedUser
     * stored.
     */
    private static final String PHONE = "13800000001", PASSWORD = "secret1";
    protected Store store;
    /** The id of the account that the test signs in with. */
    protected int uid;
    /**
     * Set by signInFromTheStart and null before it; assertSavedAndStored dereferences it.
     */
    protected LoginActivity login;

    /** Empties the stand-in server and gives it the account that the test signs in with. */
    protected void seedUser(int userType, String nick) {
        // The server is restarted before its store is read, so the seeded account is the only one
        // a test starts with apart from what it adds.
        Screens.server();
        store = StandInServer.store();
        uid = store.seedUser(PHONE, PASSWORD, userType, nick);
    }

    /**
     * Launches the app (guide already seen) up to the main screen, lets it load its reference
     * data, then signs in as from the Mine tab.
     */
    protected void signInFromTheStart() {
        MMApplication app = MMApplication.getInstance();
        // The flag is written before the splash is built, keyed by the current app version from
        // DeviceUtil.
        PreferenceUtil.put("Tellania", DeviceUtil.getAppVersion(app), true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // 3000 ms of idling come before the next started activity is taken as MainActivity.
        Screens.idle(3000);
        MainActivity main = Screens.openNext();
        // All four pieces of reference data must be loaded before sign-in, since the forms' city
        // and type pickers list from them.
        Screens.waitUntil("the reference data", () -> app.getProvinces() != null && app.getCommonTypeMap() != null
                && app.getSecondCommonTypeMap() != null && app.getThirdCommonTypeMap() != null);
        // The static instance must be the screen just opened, as the certification tests reach the
        // home page through it.
        assertEquals(main, MainActivity.getInstance());
        login = Screens.signIn(PHONE, PASSWORD);
    }

    /**
     * Waits until the app holds the user that the server saved with the role, then checks that
     * the app stored it with its old token and that the flow's screens, login included, closed.
     */
    protected void assertSavedAndStored(int userType, String nick, Activity... flow) {
        // Polls the app's user type, then compares each stored place with the server's record.
        Screens.waitUntil("the saved user", () -> MMApplication.getInstance().getCurrentUser().getUserType() == userType);
        Store.User saved = store.user(uid);
        UserEntity user = MMApplication.getInstance().getCurrentUser();
        assertEquals(userType, saved.type);
        assertEquals(nick, saved.nick);
        assertEquals(nick, user.getName());
        // The app must keep the token the server holds for the user, unchanged by the role save.
        assertEquals(saved.token, user.getToken());
        // Preferences hold the id as a string and the type as an int.
        assertEquals(String.valueOf(uid), PreferenceUtil.getString("userInfo", "userIdKey"));
        assertEquals(userType, PreferenceUtil.getInt("userInfo", "userTypeKey"));
        for (Activity screen : flow) {
            assertTrue(screen.isFinishing());
        }
        // The login screen from signInFromTheStart must close too, whatever screens were passed.
        assertTrue(login.isFinishing());
    }

    /** The role choice that the sign-in opened, then its row: the role's registration form. */
    public static <T extends Activity> T openRoleForm(int rowId) {
        // Sign-in by a roleless account starts the role choice; the tapped row then starts the
        // form.
        SelectRoleActivity role = Screens.openNext();
        role.findViewById(rowId).performClick();
        return Screens.openNext();
    }

    /** Picks the types at the positions on the type screen that the row opens. */
    public static void chooseTypes(Activity form, int rowId, int... positions) {
        form.findViewById(rowId).performClick();
        // Each position is clicked on the type grid's laid-out child, so positions must be visible
        // cells; ok sets the result that returnFrom hands back.
        returnFrom(form, types -> {
            for (int position : positions) {
                ((GridView) types.findViewById(R.id.type_grid)).getChildAt(position).performClick();
            }
            types.findViewById(R.id.ok).performClick();
        });
    }

    /** Writes the description on the input screen that its row opens. */
    public static void describe(Activity form, String text) {
        // The description row always has the id description_view, on every form that uses this
        // helper.
        form.findViewById(R.id.description_view).performClick();
        returnFrom(form, input -> {
            ((EditText) input.findViewById(R.id.content_edit)).setText(text);
            input.findViewById(R.id.header_right_txt).performClick();
        });
    }

    /** Taps the view, picks "album" and returns a new JPEG from the gallery screen; returns its path. */
    public static String pickPicture(Activity screen, View view, String name) {
        view.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.picture).performClick();
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The gallery start must also be what Screens.nextStarted reports, so both record the same
        // single start.
        assertEquals(gallery, Screens.nextStarted());
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(jpeg(name));
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("ImageChooseKey", chosen));
        // Returns the path handed to the screen, so tests can compare stored bytes with the file.
        return chosen.get(0);
    }

    /**
     * Writes a blank 64 by 48 RGB JPEG under the name in the cache directory; a repeated name
     * replaces the file.
     */
    private static String jpeg(String name) {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try {
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        } catch (IOException e) {
            // Rethrown unchecked so callers and lambdas need no throws clause.
            throw new UncheckedIOException(e);
        }
        return file.getPath();
    }

    /** Types into the row's input dialog and confirms it. */
    public static void type(Activity form, int rowId, String text) {
        form.findViewById(rowId).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.input_content_edit)).setText(text);
        input.findViewById(R.id.ok_btn).performClick();
    }

    /** Types the nick and waits until the nick check has been answered. */
    public static void typeNick(Activity form, String nick) {
        type(form, R.id.name_view, nick);
        Screens.answered();
    }

    /** Opens the row's list dialog and picks the item at the position. */
    public static void choose(Activity form, int rowId, int position) {
        // No item view is passed; the position serves as both position and id.
        form.findViewById(rowId).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.common_list))
                .performItemClick(null, position, position);
    }

    /** The first city of the first province. */
    public static void pickCity(Activity form) {
        // Position 0 of right_list is the first city of the province list on the left.
        form.findViewById(R.id.address_view).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.right_list)).performItemClick(null, 0, 0);
    }

    public static String content(Activity screen, int rowId) {
        // The row's shown value, e.g. an empty string while the device row holds nothing.
        return ((SelectItemView) screen.findViewById(rowId)).getContent();
    }

    /** Opens the screen that `from` started for a result, works it, and hands its result back. */
    public static void returnFrom(Activity from, Consumer<Activity> work) {
        // Unlike the receiveResult-only steps, the started screen is really created from its
        // intent, so its own code sets the result.
        Intent started = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(started, Screens.nextStarted());
        Activity screen = Screens.open(started);
        Screens.idle(10);
        work.accept(screen);
        // Result code and data are read from the worked screen's shadow, and the data is copied
        // before it is handed back.
        shadowOf(from).receiveResult(started, shadowOf(screen).getResultCode(), copy(shadowOf(screen).getResultIntent()));
    }

    /**
     * The result as the system hands it over: a parcelled copy taken when the screen finishes
     * (Robolectric would hand over the screen's own objects, which it may change afterwards).
     */
    private static Intent copy(Intent result) {
        // A screen finished without result data hands back null unchanged.
        if (result == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            // The parcel is rewound to 0 before reading, or the read would start after the written
            // data.
            result.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            // Extras are read with the test's class loader, so the app's own classes in them can
            // be restored.
            copy.setExtrasClassLoader(FormSteps.class.getClassLoader());
            return copy;
        } finally {
            // Recycled in finally, also when writing or reading throws.
            parcel.recycle();
        }
    }

    /** Clicks the one view that shows the text. */
    public static void tap(Activity screen, int textId) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches text containing the string, ignoring case, so any second
        // view containing it fails the count of 1.
        screen.getWindow().getDecorView().findViewsWithText(found, screen.getString(textId), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        found.get(0).performClick();
    }

    /** The text of the message dialog that shows. */
    public static String shownMessage() {
        Dialog latest = ShadowDialog.getLatestDialog();
        // A dismissed dialog fails here, so stale messages are never read.
        assertTrue(latest.isShowing());
        return ((TextView) latest.findViewById(R.id.content)).getText().toString();
    }

    /** Next shows the message and opens nothing. */
    public static void assertRefused(Activity form, int message) {
        tap(form, R.string.next_step);
        assertEquals(form.getString(message), shownMessage());
        // Dismissed so that the next step starts with no dialog showing.
        ShadowDialog.getLatestDialog().dismiss();
        // A refusal must start no screen, e.g. the detail screen after next_step.
        assertNull(Screens.nextStarted());
    }
}
