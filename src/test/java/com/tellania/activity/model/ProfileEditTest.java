/*
 * Drives a signed-in user's own home page through its profile panel, editing one field at a time
 * and checking that the server's store, read through ModelPages.store(), holds the new value
 * afterwards. Each edit opens that field's dialog, picker or result screen, answers it, and then
 * waits until the store or the page catches up, because the save is answered asynchronously. The
 * second test covers nick edits that must never reach the store: too long, with a space,
 * unchanged, or refused as taken. Direct writes to the store hold its lock, since the server side
 * reads it too.
 */
package com.tellania.activity.model;

import static com.tellania.activity.model.ModelPages.dialog;
import static com.tellania.activity.model.ModelPages.pick;
import static com.tellania.activity.model.ModelPages.row;
import static com.tellania.activity.model.ModelPages.text;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.ladeng.date.NumberPicker;
import com.tellania.R;
import com.tellania.Screens;
import com.tellania.application.MMApplication;
import com.tellania.server.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Editing one's model profile, field by field; the same for a cameraman. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

    /**
     * This is the store the page's requests write to. The tests read users from it to see what
     * each edit saved.
     */
    private final Store store = ModelPages.store();

    /**
     * Supplied by ModelPages and applied by JUnit around every test in this class.
     */
    @Rule
    public final TestRule app = ModelPages.app();

    /**
     * Answers the text-input dialog that the last click opened. It fills the edit field and taps
     * OK to submit. dialog() is looked up twice, so both lookups must find the same latest dialog.
     */
    private static void type(String text) {
        ((EditText) dialog().findViewById(R.id.input_content_edit)).setText(text);
        dialog().findViewById(R.id.ok_btn).performClick();
    }

    /**
     * Each edit is confirmed before the next one starts. A failing field therefore shows which
     * request did not save, and no two saves race.
     */
    @Test
    public void eachModelFieldIsSavedOnItsOwn() {
        int lily = ModelPages.model("13800000001", "Lily");
        ModelHomeActivity own = ModelPages.ownPage(ModelPages.signIn("13800000001"));
        // Opens the profile panel. The half-second idle lets it load the user's current values
        // before any row is tapped.
        own.findViewById(R.id.show_profile).performClick();
        Screens.idle(500);

        own.findViewById(R.id.model_nick_name).performClick();
        type("Lucy");
        // The page's name row is the signal that the reply came. The store and the application's
        // current user must then both carry the new nick, so the cached user stays in step with
        // the server.
        Screens.waitUntil("the nick", () -> "Lucy".equals(text(own, R.id.name_txt)));
        assertEquals("Lucy", store.user(lily).nick);
        assertEquals("Lucy", MMApplication.getInstance().getCurrentUser().getName());

        own.findViewById(R.id.model_nick_sex).performClick();
        pick(own.getString(R.string.boy));
        // Sex, height and weight are chosen in a picker by their shown text. Each stored value is
        // waited for before the next row is tapped.
        Screens.waitUntil("the sex", () -> store.user(lily).sex == 1);
        own.findViewById(R.id.height_info).performClick();
        pick("175");
        Screens.waitUntil("the height", () -> store.user(lily).height == 175);
        own.findViewById(R.id.weight_info).performClick();
        pick("52");
        Screens.waitUntil("the weight", () -> store.user(lily).weight == 52);

        // Three NumberPickers set bust, waist and hip, and a single OK saves all three together.
        // The row must then show the stored chest, waist and hip joined by hyphens.
        own.findViewById(R.id.measurements_info).performClick();
        ((NumberPicker) dialog().findViewById(R.id.bustPicker)).setValue(36);
        ((NumberPicker) dialog().findViewById(R.id.waistPicker)).setValue(22);
        ((NumberPicker) dialog().findViewById(R.id.hiplinePicker)).setValue(40);
        dialog().findViewById(R.id.ok_btn).performClick();
        Screens.waitUntil("the measurements", () -> {
            Store.User u = store.user(lily);
            return u.chest == 86 && u.waist == 62 && u.hip == 90;
        });
        assertEquals("86-62-90", row(own, R.id.measurements_info));

        // Type and tag rows open a grid screen for a result. forResult runs the lambda on that
        // screen and hands its answer back to the page, which then saves it.
        own.findViewById(R.id.model_type_info).performClick();
        ModelPages.forResult(own, screen -> {
            GridView grid = (GridView) screen.findViewById(R.id.type_grid);
            grid.getChildAt(2).performClick();
            screen.findViewById(R.id.ok).performClick();
        });
        Screens.waitUntil("the types", () -> store.user(lily).modelType == 5);
        own.findViewById(R.id.model_tag).performClick();
        ModelPages.forResult(own, screen -> {
            GridView grid = (GridView) screen.findViewById(R.id.type_grid);
            grid.getChildAt(0).performClick();
            screen.findViewById(R.id.ok).performClick();
        });
        Screens.waitUntil("the tags", () -> store.user(lily).label == 2);
        // Besides the stored label, the tag row on the page must show the chosen tag's name.
        assertEquals("Cool", text(own, R.id.tag_txt));

        // The summary screen saves through its header's right-hand text, not an OK button.
        own.findViewById(R.id.model_summery).performClick();
        ModelPages.forResult(own, screen -> {
            ((EditText) screen.findViewById(R.id.content_edit)).setText("New here");
            screen.findViewById(R.id.header_right_txt).performClick();
        });
        Screens.waitUntil("the summary", () -> "New here".equals(store.user(lily).sign));

        // The address dialog lists provinces on the left and cities on the right, and picking a
        // city needs no OK. Screens.answered waits for the replies, so the stored region can be
        // read straight after.
        own.findViewById(R.id.address_info).performClick();
        ListView provinces = (ListView) dialog().findViewById(R.id.left_list);
        provinces.performItemClick(null, 3, 3);
        ((ListView) dialog().findViewById(R.id.right_list)).performItemClick(null, 1, 1);
        Screens.answered();
        assertEquals(440300, store.user(lily).region);
        assertEquals("Guangdong-Shenzhen", row(own, R.id.address_info));
    }

    /**
     * The nick must be refused in four ways while other fields keep saving. The weight and height
     * saves prove that no refused nick went out with them.
     */
    @Test
    public void aNickTooLongWithASpaceUnchangedOrTakenIsNotSaved() {
        int lily = ModelPages.model("13800000001", "Lily");
        ModelPages.model("13800000002", "Ann");
        ModelHomeActivity own = ModelPages.ownPage(ModelPages.signIn("13800000001"));
        own.findViewById(R.id.show_profile).performClick();
        Screens.idle(500);

        own.findViewById(R.id.model_nick_name).performClick();
        EditText input = (EditText) dialog().findViewById(R.id.input_content_edit);
        // Fourteen letters are accepted. Appending a fifteenth shows a toast and the text stays at
        // fourteen, so the input caps the nick at that length.
        input.setText("abcdefghijklmn");
        input.append("o");
        ModelPages.assertToast(R.string.nick_input_count_error);
        assertEquals("abcdefghijklmn", input.getText().toString());
        // Cancel closes the dialog without a request.
        dialog().findViewById(R.id.cancel_btn).performClick();

        // the server's nick changes behind the page: a request for the nick would overwrite it
        synchronized (store) {
            // Changes the stored nick under the store's lock, because the server side reads the
            // store as well.
            store.user(lily).nick = "Marker";
        }
        own.findViewById(R.id.model_nick_name).performClick();
        // Retyping the nick the page already shows counts as unchanged and sends nothing, so
        // Marker must survive. A nick with a space gets the nick_input_error message instead of a
        // request.
        type("Lily");
        own.findViewById(R.id.model_nick_name).performClick();
        type("Li ly");
        assertEquals(own.getString(R.string.nick_input_error), ModelPages.message());
        // Once the weight save is answered, weight is 55 while the nick is still Marker. Neither
        // the unchanged nor the spaced nick was sent.
        own.findViewById(R.id.weight_info).performClick();
        pick("55");
        Screens.answered();
        assertEquals(55, store.user(lily).weight);
        assertEquals("Marker", store.user(lily).nick);

        own.findViewById(R.id.model_nick_name).performClick();
        // Ann belongs to another seeded model, so the server refuses the nick and its message is
        // shown.
        type("Ann");
        Screens.waitUntil("the refusal", () -> "This name is already taken.".equals(ModelPages.message()));
        // the next field saved leaves the refused nick out
        own.findViewById(R.id.height_info).performClick();
        pick("172");
        Screens.answered();
        assertEquals(172, store.user(lily).height);
        // After the refusal, the page and the application's current user keep Lily, and the store
        // keeps Marker.
        assertEquals("Lily", text(own, R.id.name_txt));
        assertEquals("Lily", MMApplication.getInstance().getCurrentUser().getName());
        assertEquals("Marker", store.user(lily).nick);
    }

    /**
     * Runs the same field-by-field flow for a cameraman. His page has its own rows: years of
     * photography and device replace height, weight and measurements.
     */
    @Test
    public void eachCameramanFieldIsSavedOnItsOwn() {
        int sam = ModelPages.cameraman("13800000002", "Sam");
        ModelHomeActivity own = ModelPages.ownPage(ModelPages.signIn("13800000002"));
        own.findViewById(R.id.show_profile).performClick();
        Screens.idle(500);

        own.findViewById(R.id.camera_nick_name).performClick();
        type("Samuel");
        Screens.waitUntil("the nick", () -> "Samuel".equals(text(own, R.id.name_txt)));
        assertEquals("Samuel", store.user(sam).nick);
        assertEquals("Samuel", MMApplication.getInstance().getCurrentUser().getName());
        own.findViewById(R.id.camera_man_sex).performClick();
        pick(own.getString(R.string.girl));
        Screens.waitUntil("the sex", () -> store.user(sam).sex == 0);
        own.findViewById(R.id.camera_man_age).performClick();
        pick("12");
        Screens.waitUntil("the years", () -> store.user(sam).photoAge == 12);

        // The device text follows the nick rule. With a space it is refused with the same
        // nick_input_error message and not saved; without one it saves.
        own.findViewById(R.id.camera_man_divce).performClick();
        type("Leica M6");
        assertEquals(own.getString(R.string.nick_input_error), ModelPages.message());
        own.findViewById(R.id.camera_man_divce).performClick();
        type("LeicaM6");
        Screens.waitUntil("the device", () -> "LeicaM6".equals(store.user(sam).photoDevice));

        // Picks the first type in the grid. The stored photoSpecial is checked as a whole value.
        own.findViewById(R.id.camera_man_type).performClick();
        ModelPages.forResult(own, screen -> {
            ((GridView) screen.findViewById(R.id.type_grid)).getChildAt(0).performClick();
            screen.findViewById(R.id.ok).performClick();
        });
        Screens.waitUntil("the types", () -> store.user(sam).photoSpecial == 8);
        own.findViewById(R.id.camera_man_sunmmery).performClick();
        ModelPages.forResult(own, screen -> {
            ((EditText) screen.findViewById(R.id.content_edit)).setText("Film and light");
            screen.findViewById(R.id.header_right_txt).performClick();
        });
        Screens.waitUntil("the summary", () -> "Film and light".equals(store.user(sam).sign));
        // Picks the fifth province and its first city. The row shows province and city joined by a
        // hyphen.
        own.findViewById(R.id.camera_man_address).performClick();
        ((ListView) dialog().findViewById(R.id.left_list)).performItemClick(null, 4, 4);
        ((ListView) dialog().findViewById(R.id.right_list)).performItemClick(null, 0, 0);
        Screens.answered();
        assertEquals(330100, store.user(sam).region);
        assertEquals("Zhejiang-Hangzhou", row(own, R.id.camera_man_address));
    }
}
