/*
 * Registers a roleless account as a cameraman across two screens. The first form takes avatar,
 * nick, city and gender; the detail screen takes years, device, types, description and portfolio
 * photos. FormSteps supplies seeding, sign-in from the splash, the pickers and the checks of what
 * was saved. The tests cover a full save with photo uploads, the skip path that saves without
 * details, and the order in which the first form refuses missing fields.
 */
package com.tellania.activity.cameraman;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;

import com.tellania.R;
import com.tellania.Screens;
import com.tellania.activity.model.FormSteps;
import com.tellania.server.Store;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A signed-in user without a role registers as a cameraman, with portfolio photos. */
@RunWith(RobolectricTestRunner.class)
public class RegisterCameraManTest extends FormSteps {
    /**
     * Path of the avatar JPEG picked in fillForm, kept so the first test can compare the stored
     * bytes with the file.
     */
    private String avatar;

    @Before
    public void setUp() {
        // User type 0 with an empty nick, so sign-in leads to the role choice that openForm uses.
        seedUser(0, "");
        signInFromTheStart();
    }

    @Test
    public void aCompleteFormSavesTheCameramanThenItsPhotos() throws Exception {
        RegisterCameraManActivity form = openForm();
        RegisterCameraManDetailActivity detail = fillForm(form);
        // Years list position 4 is expected to be saved as photoAge 5.
        choose(detail, R.id.camera_age_view, 4);
        type(detail, R.id.device_view, "D800");
        // Only position 0 is chosen, which the save shows as exactly one bit set in photoSpecial.
        chooseTypes(detail, R.id.camera_type_view, 0);
        describe(detail, "Street");
        List<String> photos = new ArrayList<>();
        detail.findViewById(R.id.photos_view).performClick();
        // The photos row opens a grid screen; returnFrom creates it, runs the block and hands back
        // its result.
        returnFrom(detail, grid -> {
            for (int i = 0; i < 2; i++) {
                // Each round idles so the grid's cell list is current, and then re-reads child 0
                // as the add cell.
                Screens.idle(10);
                View add = ((GridView) grid.findViewById(R.id.camera_choosed)).getChildAt(0);
                // The picks are saved as photo0.jpg and photo1.jpg, and their paths kept in order
                // for the byte comparison.
                photos.add(pickPicture(grid, add.findViewById(R.id.avatar_img), "photo" + i + ".jpg"));
            }
            // header_right_txt confirms the grid and sets its result.
            grid.findViewById(R.id.header_right_txt).performClick();
        });
        // The row then shows photo_choosed formatted with the count 2.
        assertEquals(detail.getString(R.string.photo_choosed, 2), content(detail, R.id.photos_view));
        tap(detail, R.string.done);
        // Checks role 2 and nick "Leo" and that the detail and form screens closed along with
        // login.
        assertSavedAndStored(2, "Leo", detail, form);
        Store.User saved = store.user(uid);
        // Gender position 1 is expected as sex 1.
        assertEquals(1, saved.sex);
        // pickCity chose the first city in its list, so only a nonzero region is required, not a
        // fixed value.
        assertTrue(saved.region != 0);
        assertEquals(5, saved.photoAge);
        assertEquals("D800", saved.photoDevice);
        assertEquals(1, Integer.bitCount(saved.photoSpecial));
        assertEquals("Street", saved.sign);
        assertArrayEquals(Files.readAllBytes(Paths.get(avatar)), store.image(saved.avatar));
        // The portfolio lands after the user is saved, so the store is polled for two photos,
        // which are then compared with the picked files in pick order.
        Screens.waitUntil("the portfolio", () -> store.photos(uid).size() == 2);
        for (int i = 0; i < 2; i++) {
            assertArrayEquals(Files.readAllBytes(Paths.get(photos.get(i))), store.image(store.photos(uid).get(i)));
        }
    }

    @Test
    public void skipSavesTheCameramanWithoutTheDetails() throws Exception {
        RegisterCameraManDetailActivity detail = fillForm(openForm());
        type(detail, R.id.device_view, "D800");
        // Skip saves the role from the first form only: the typed device is not stored and no
        // photos are uploaded.
        tap(detail, R.string.skip);
        assertSavedAndStored(2, "Leo");
        assertEquals("", store.user(uid).photoDevice);
        assertTrue(store.photos(uid).isEmpty());
    }

    @Test
    public void eachCheckIsShownInTheCodesOrder() throws Exception {
        // A cameraman already named "Taken" for the clash check.
        store.seedUser("13800000002", "secret2", 2, "Taken");
        RegisterCameraManActivity form = openForm();
        // Refusals come in the form's order: avatar, address (city), gender, then nick_input_error
        // for "Leo Kim", whose space the nick rule refuses.
        assertRefused(form, R.string.please_select_avatar);
        pickPicture(form, form.findViewById(R.id.avatar_img), "avatar.jpg");
        assertRefused(form, R.string.please_input_name);
        typeNick(form, "Leo Kim");
        assertRefused(form, R.string.please_input_detail_address);
        pickCity(form);
        assertRefused(form, R.string.please_select_gender);
        choose(form, R.id.gender_view, 0);
        assertRefused(form, R.string.nick_input_error);
        typeNick(form, "Taken");
        // The clash message shows once the nick check answers; it is dismissed before the next
        // tap, as assertRefused does after each message.
        assertEquals(form.getString(R.string.camera_nick_haved), shownMessage());
        ShadowDialog.getLatestDialog().dismiss();
        assertRefused(form, R.string.camera_nick_haved);
        typeNick(form, "Leo");
        // With a free nick, next_step opens the detail screen taken just below.
        tap(form, R.string.next_step);

        // the next step refuses a device name that the nick rule refuses, and keeps the row
        RegisterCameraManDetailActivity detail = Screens.openNext();
        // "D 800" has a space, so the device row applies the nick rule, shows its message and
        // keeps the row empty.
        type(detail, R.id.device_view, "D 800");
        assertEquals(detail.getString(R.string.nick_input_error), shownMessage());
        assertEquals("", content(detail, R.id.device_view));
    }

    private static RegisterCameraManActivity openForm() {
        return openRoleForm(R.id.camera_man_layout);
    }

    /**
     * Fills the first form with valid values, gender position 1, storing the avatar path in the
     * field, and returns the detail screen that next_step opened.
     */
    private RegisterCameraManDetailActivity fillForm(RegisterCameraManActivity form) throws Exception {
        avatar = pickPicture(form, form.findViewById(R.id.avatar_img), "avatar.jpg");
        typeNick(form, "Leo");
        pickCity(form);
        choose(form, R.id.gender_view, 1);
        tap(form, R.string.next_step);
        return Screens.openNext();
    }
}
