/*
 * Static steps shared by the business tests. Each one taps a view and then works whatever that tap
 * opened. That is either the dialog ShadowDialog.getLatestDialog reports, or the activity the
 * shadow recorded as started for a result. Steps therefore have to run one after another, with no
 * other dialog or start in between. Started screens are never created: their results are handed
 * back directly with receiveResult, so only the tapped screen runs.
 */
package com.tellania.activity.biz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.tellania.R;
import com.tellania.Screens;
import com.tellania.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The steps the business tests take on the app's screens and dialogs. */
final class BizSteps {

    private BizSteps() {
    }

    /** Opens the app's main screen, as the start does. */
    static MainActivity openMain() {
        // Robolectric's setup() takes the activity through create, start, postCreate, resume and
        // visible, so its views and tabs exist on return.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Opens the main screen, signs in and shows the tab; returns that tab's view. */
    static View signedInOnTab(String phone, String password, int tab) {
        MainActivity screen = openMain();
        Screens.signIn(phone, password);
        ((TabHost) screen.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
        // Lets the tab switch run before the fragment is looked up by MainActivity.TAB_TAGS[tab];
        // findFragmentByTag returns null for a fragment not yet added, and getView would then
        // throw.
        Screens.idle(100);
        return screen.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_TAGS[tab]).getView();
    }

    /** Taps a row and confirms the text in the input dialog it opens. */
    static void type(Activity screen, int row, String text) {
        screen.findViewById(row).performClick();
        // The latest dialog is the input dialog the row just opened; the text is set and confirmed
        // without the keyboard.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_content_edit)).setText(text);
        // The reply to what ok sends comes later, so callers follow this step with answered()
        // where they need it.
        dialog.findViewById(R.id.ok_btn).performClick();
    }

    /** Taps a row and picks an item of the menu dialog it opens. */
    static void pick(Activity screen, int row, int position) {
        screen.findViewById(row).performClick();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.common_list);
        // No item view is passed; the position doubles as the id, so a listener reading either one
        // sees the same number.
        list.performItemClick(null, position, position);
    }

    /** Taps a row that opens the input screen and hands back what that screen returns. */
    static void write(Activity screen, int row, String text) {
        screen.findViewById(row).performClick();
        // The input screen is never created: its start intent is taken from the shadow and
        // answered directly.
        Intent input = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The result reuses the started intent with the text under "InputResultKey" and RESULT_OK.
        shadowOf(screen).receiveResult(input, Activity.RESULT_OK, new Intent(input).putExtra("InputResultKey", text));
    }

    /** Taps the view, takes the album in the picture dialog and hands back a new picture file. */
    static void pickPicture(Activity screen, int view) throws IOException {
        screen.findViewById(view).performClick();
        // The picture view in the chooser dialog is the album choice; it starts the gallery for a
        // result.
        ShadowDialog.getLatestDialog().findViewById(R.id.picture).performClick();
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The nanoTime name gives each call its own file in the cache directory, so repeated picks
        // return different paths.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 60 by 40 ARGB bitmap compressed as a JPEG at quality 90; its pixels don't matter,
            // only that a readable picture file exists.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(file.getPath());
        // The gallery result is a one-path list under "ImageChooseKey", with no data Uri.
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("ImageChooseKey", paths));
    }

    /** The text of the message dialog shown last. */
    static String message() {
        // Reads whichever dialog was shown last, so it must be called right after the step
        // expected to show the message.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString();
    }
}
