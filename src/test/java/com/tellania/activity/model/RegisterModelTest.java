/*
 * Walks a signed-in user through model registration across two screens. The first form takes
 * avatar, nick, height, weight, measurements and city. Its next step opens a detail screen for
 * types, tags and a description. FormSteps supplies the form helpers, the seeded user with its
 * uid, and the store. fillForm completes the first form validly and records the avatar file's
 * path, so the stored image can be compared byte for byte. Every finished registration must end
 * with the model card reminder dialog showing.
 */
package com.tellania.activity.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tellania.R;
import com.tellania.Screens;
import com.tellania.dialog.ModelCardDialog;
import com.tellania.server.Store;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A signed-in user without a role registers as a model. */
@RunWith(RobolectricTestRunner.class)
public class RegisterModelTest extends FormSteps {
    /**
     * Path of the picture fillForm picked. It is only set once fillForm has run.
     */
    private String avatar;

    @Before
    public void setUp() {
        // Runs before every test, so each one starts signed in as the seeded user before any role
        // form is opened.
        seedUser(0, "");
        signInFromTheStart();
    }

    @Test
    public void aCompleteFormSavesTheModelAndStoresTheUser() throws Exception {
        RegisterModelActivity form = openForm();
        RegisterModelDetailActivity detail = fillForm(form);
        chooseTypes(detail, R.id.model_type_view, 1);
        chooseTypes(detail, R.id.tag_view, 0, 2);
        describe(detail, " Runway and print ");
        // The description is typed with surrounding spaces. Both the shown text and the saved sign
        // are trimmed.
        assertEquals("Runway and print", content(detail, R.id.description_view));
        tap(detail, R.string.done);
        assertSavedAndStored(1, "Anna", detail, form);
        awaitTheCardReminder();
        Store.User saved = store.user(uid);
        assertEquals(165, saved.height);
        assertEquals(50, saved.weight);
        // The measurements dialog was only confirmed in fillForm, never changed, so the waist
        // holds what that dialog offers by default.
        assertEquals(40, saved.waist);
        assertTrue(saved.region != 0);
        // Labels and types are stored as bit sets. Choosing tags 0 and 2 sets two bits, and the
        // single type sets one.
        assertEquals(2, Integer.bitCount(saved.label));
        assertEquals(1, Integer.bitCount(saved.modelType));
        assertEquals("Runway and print", saved.sign);
        assertArrayEquals(Files.readAllBytes(Paths.get(avatar)), store.image(saved.avatar));
        // After the save is asserted, no further screen is waiting to be started.
        assertNull(Screens.nextStarted());
    }

    @Test
    public void skipSavesTheModelWithoutTypeTagsAndDescription() throws Exception {
        RegisterModelDetailActivity detail = fillForm(openForm());
        // Skip saves at once with the detail screen left empty. The result is no type and an empty
        // sign rather than null.
        tap(detail, R.string.skip);
        assertSavedAndStored(1, "Anna");
        awaitTheCardReminder();
        assertEquals(0, store.user(uid).modelType);
        assertEquals("", store.user(uid).sign);
    }

    @Test
    public void nextShowsTheFirstFailingCheckInTheCodesOrder() throws Exception {
        // Another user already owns the nick Taken, which the last check needs.
        store.seedUser("13800000002", "secret2", 1, "Taken");
        RegisterModelActivity form = openForm();
        // Each assertRefused taps next and expects the given message. Fixing that field then
        // reveals the next check.
        assertRefused(form, R.string.please_select_avatar);
        pickPicture(form, form.findViewById(R.id.avatar_img), "avatar.jpg");
        assertRefused(form, R.string.please_input_name);
        typeNick(form, "Ann Lee");
        assertRefused(form, R.string.please_select_height);
        choose(form, R.id.height_view, 25);
        assertRefused(form, R.string.please_select_address);
        pickCity(form);
        // The space in the nick is only reported after height and address pass.
        assertRefused(form, R.string.nick_input_error);
        typeNick(form, "Taken");
        // A taken nick is reported as soon as it is typed. Yet next still checks weight and
        // measurements first, and repeats the taken-nick refusal only after them.
        assertEquals(form.getString(R.string.model_nick_haved), shownMessage());
        assertRefused(form, R.string.please_select_weight);
        choose(form, R.id.weight_view, 20);
        assertRefused(form, R.string.please_select_measure);
        form.findViewById(R.id.measurements_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        assertRefused(form, R.string.model_nick_haved);
        typeNick(form, "Anna");
        tap(form, R.string.next_step);
        assertEquals(RegisterModelDetailActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
    }

    /** The new model's Mine tab asks for the model card, and the home screen offers to make one. */
    private static void awaitTheCardReminder() {
        Screens.waitUntil("the model card reminder", () -> ShadowDialog.getShownDialogs().stream()
                .anyMatch(dialog -> dialog instanceof ModelCardDialog && dialog.isShowing()));
    }

    private static RegisterModelActivity openForm() {
        return openRoleForm(R.id.model_layout);
    }

    /**
     * Fills every field validly. Height and weight are chosen by position, and the measurements
     * dialog is confirmed as offered.
     */
    private RegisterModelDetailActivity fillForm(RegisterModelActivity form) throws Exception {
        avatar = pickPicture(form, form.findViewById(R.id.avatar_img), "avatar.jpg");
        typeNick(form, "Anna");
        choose(form, R.id.height_view, 25);
        choose(form, R.id.weight_view, 20);
        form.findViewById(R.id.measurements_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        pickCity(form);
        tap(form, R.string.next_step);
        return Screens.openNext();
    }
}
