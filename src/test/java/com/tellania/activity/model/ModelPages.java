package com.tellania.activity.model;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.tellania.R;
import com.tellania.Screens;
import com.tellania.activity.MainActivity;
import com.tellania.activity.MineFragment;
import com.tellania.activity.SplashActivity;
import com.tellania.application.MMApplication;
import com.tellania.server.StandInServer;
import com.tellania.server.Store;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.Consumer;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;

/** What the model and cameraman home page tests share: seeded users, the pages opened as the app opens them. */
final class ModelPages {

    private ModelPages() {
    }

    static Store store() {
        return StandInServer.store();
    }

    /** Starts the app before each test. */
    static TestRule app() {
        // An ExternalResource rule runs start() before each test and does nothing after it.
        return new ExternalResource() {
            @Override
            protected void before() {
                start();
            }
        };
    }

    /** The app's start: the stand-in server, then the splash, which fetches the places and type lists. */
    private static void start() {
        // The server comes up before the splash, since the splash requests the province list and
        // the three type maps; the wait ends when all four are set.
        Screens.server();
        Robolectric.buildActivity(SplashActivity.class).setup();
        MMApplication app = MMApplication.getInstance();
        Screens.waitUntil("the reference data", () -> app.getProvinces() != null && app.getCommonTypeMap() != null
                && app.getSecondCommonTypeMap() != null && app.getThirdCommonTypeMap() != null);
        // The idle time lets the splash finish before the screen it started is taken by
        // Screens.nextStarted.
        Screens.idle(3000);
        Screens.nextStarted();
    }

    /** A model with measurements, Beijing, type Fashion, tags Sweet and Cool and two album photos. */
    static int model(String phone, String nick) {
        Store store = store();
        // Type 1 makes a model; every seeded user has the password "secret1", which signIn uses.
        int id = store.seedUser(phone, "secret1", 1, nick);
        synchronized (store) {
            Store.User u = store.user(id);
            u.height = 170;
            u.weight = 50;
            u.chest = 85;
            u.waist = 60;
            u.hip = 90;
            u.region = 110100;
            u.modelType = 1;
            u.label = 3;
            u.sign = "Hello there";
            // The two one-byte images give the model's album its photos.
            u.photos.add(store.seedImage(new byte[] {1}));
            u.photos.add(store.seedImage(new byte[] {2}));
        }
        return id;
    }

    /** A cameraman of Shanghai, five years, portrait and wedding, with one portfolio photo. */
    static int cameraman(String phone, String nick) {
        Store store = store();
        // Type 2 makes a cameraman, with one portfolio image.
        int id = store.seedUser(phone, "secret1", 2, nick);
        synchronized (store) {
            Store.User u = store.user(id);
            u.sex = 1;
            u.region = 310100;
            u.photoAge = 5;
            u.photoDevice = "Leica";
            u.photoSpecial = 9;
            u.photos.add(store.seedImage(new byte[] {3}));
        }
        return id;
    }

    /** Signs in and opens the main screen the sign-in starts. */
    static MainActivity signIn(String phone) {
        // Signing in starts the main screen, which is returned already opened.
        Screens.signIn(phone, "secret1");
        return Screens.openNext();
    }

    /** One's own home page as the Mine tab's card opens it. */
    static ModelHomeActivity ownPage(MainActivity main) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // The idle time after switching to tab 2 lets the Mine fragment show before its user_log
        // view is clicked.
        Screens.idle(100);
        MineFragment.getInstance().getView().findViewById(R.id.user_log).performClick();
        return loaded(Screens.openNext());
    }

    /** Another user's home page, opened with the intent the Find list sends. */
    static ModelHomeActivity page(int userId, int userType) {
        // The user id goes into the intent as a string, and the type as an int.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModelHomeActivity.class);
        intent.putExtra("userIDKey", String.valueOf(userId));
        intent.putExtra("userTypeKey", userType);
        return loaded(Screens.open(intent));
    }

    private static ModelHomeActivity loaded(ModelHomeActivity home) {
        // A page counts as loaded once either its model info or its cameraman info has arrived.
        Screens.waitUntil("the home page", () -> home.modelInfo != null || home.cameraManInfo != null);
        return home;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The message of the latest dialog (a ConfirmDialog), or "" when it has none. */
    static String message() {
        // A dialog without a content view gives "", so callers can compare without a null check.
        TextView content = (TextView) dialog().findViewById(R.id.content);
        return content == null ? "" : content.getText().toString();
    }

    /** What a profile row shows. */
    static String row(Activity screen, int id) {
        // A profile row is a layout whose text sits in its item_content_txt child.
        return ((TextView) screen.findViewById(id).findViewById(R.id.item_content_txt)).getText().toString();
    }

    /** A small JPEG in the app's cache, as a picker would hand back. */
    static String jpeg(String name) {
        // The file has this name in the cache and is overwritten on each call; it holds a 40 by 60
        // bitmap saved as JPEG at quality 90.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file.getPath();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Picks the item of the shown list dialog (MenuDialog) that reads so. */
    static void pick(String item) {
        // Items are compared by String.valueOf, the first match is clicked, and an AssertionError
        // is thrown when no item matches.
        ListView list = (ListView) dialog().findViewById(R.id.common_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    /**
     * Opens the screen that {@code from} started for a result, lets {@code use} work in it, and
     * hands its result back to {@code from}.
     */
    static void forResult(Activity from, Consumer<Activity> use) {
        // Opens the screen from the next intent started for a result, runs use in it, and returns
        // its result code, and its result intent if it has one, to the caller.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        Activity screen = Screens.open(parceled(started.intent));
        use.accept(screen);
        Intent result = shadowOf(screen).getResultIntent();
        shadowOf(from).receiveResult(started.intent, shadowOf(screen).getResultCode(),
                result == null ? null : parceled(result));
    }

    /** A copy of the intent as the system hands it on: its extras pass through a parcel. */
    private static Intent parceled(Intent intent) {
        // Writes the intent to a parcel and reads it back from position 0, so the extras behave as
        // they do after the system passes them on; the parcel is recycled even if reading throws.
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /** The text of the latest toast: a plain one, or the app's MessageToast. */
    static String toast() {
        // With no toast this gives ""; a toast whose view has a content view is the app's
        // MessageToast, and otherwise the plain toast text is used.
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return "";
        }
        View content = toast.getView() == null ? null : toast.getView().findViewById(R.id.content);
        return content == null ? ShadowToast.getTextOfLatestToast() : ((TextView) content).getText().toString();
    }

    static byte[] jpegBytes() {
        try {
            // Writes seed.jpg and returns its bytes; cardModel stores these bytes as every card
            // image.
            return Files.readAllBytes(new File(jpeg("seed.jpg")).toPath());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The latest toast must read the string of the given resource.
     */
    static void assertToast(int resId) {
        assertEquals(RuntimeEnvironment.getApplication().getString(resId), toast());
    }
}
