/*
 * Robolectric tests for model cards. They cover the reminder dialog shown to a model with no card,
 * building and retrying photo uploads in ModelCardActivity, and the full-screen card with its
 * popup menu. The rule and store come from ModelPages; users and cards are seeded in the Store
 * under its lock before sign-in. Photo pickers are answered with receiveResult, and upload
 * progress is read from the screen's stateOne to stateSeven fields, where 2 means uploaded and 3 a
 * failed upload. The test also waits on home-page polling with Screens.idle(2000) before the saved
 * card shows there.
 */
package com.tellania.activity.model;

import static com.tellania.activity.model.ModelPages.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.tellania.R;
import com.tellania.Screens;
import com.tellania.activity.MainActivity;
import com.tellania.activity.PictureViewActivity;
import com.tellania.api.request.ModelCardRequest;
import com.tellania.customview.AsyncLoadImageView;
import com.tellania.dialog.ModelCardDialog;
import com.tellania.dialog.ShareDialog;
import com.tellania.gallery.imageloader.LablePhotoSlelectActivity;
import com.tellania.server.Store;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import net.ralrodex.frameworks.util.StringUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The card reminder, building and editing the card, viewing it and its menu. */
@RunWith(RobolectricTestRunner.class)
public class ModelCardTest {

    /**
     * The Store that ModelPages uses; the tests lock on it when changing users or cards.
     */
    private final Store store = ModelPages.store();

    @Rule
    public final TestRule app = ModelPages.app();

    /** The "make your model card" dialog, when it shows. */
    private static Dialog reminder() {
        // Scans every dialog shown so far, not just the latest, and returns the first
        // ModelCardDialog still showing, or null if none is.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof ModelCardDialog && shown.isShowing()) {
                return shown;
            }
        }
        return null;
    }

    @Test
    public void aModelWithoutACardIsRemindedOnArrivalAndCreateOpensHerPage() {
        ModelPages.model("13800000001", "Lily");
        ModelPages.signIn("13800000001");
        // The reminder appears asynchronously after sign-in, so the test polls for it.
        Screens.waitUntil("the reminder", () -> reminder() != null);
        reminder().findViewById(R.id.creat).performClick();
        ModelHomeActivity own = Screens.openNext();
        // modelInfo is filled once her page's request answers.
        Screens.waitUntil("her page", () -> own.modelInfo != null);
        assertEquals("Lily", own.modelInfo.getName());
        // With no card yet, her page offers the edit-card button.
        assertTrue(own.findViewById(R.id.edit_model_card).isShown());
    }

    @Test
    public void theReminderComesOnceAndNotWithACardOrToACameraman() {
        int lily = ModelPages.model("13800000001", "Lily");
        synchronized (store) {
            // Giving Lily an empty card is enough to suppress her reminder.
            store.user(lily).card = new Store.Card();
        }
        ModelPages.model("13800000002", "Ann");
        ModelPages.cameraman("13800000003", "Sam");
        ModelPages.signIn("13800000001");
        Screens.answered();
        assertNull(reminder());

        Screens.signIn("13800000003", "secret1");
        Screens.answered();
        // Sam is a cameraman, so no reminder shows for him either.
        assertNull(reminder());

        Screens.signIn("13800000002", "secret1");
        Screens.waitUntil("the reminder", () -> reminder() != null);
        // Ann dismisses her reminder with cancel.
        reminder().findViewById(R.id.cancle).performClick();
        // Ann's next arrival on the main screen
        Robolectric.buildActivity(MainActivity.class).setup();
        Screens.answered();
        assertNull(reminder());
    }

    /** Paths of picked photos, as the label picker hands them back. */
    private static Intent picked(boolean all, String... names) {
        ArrayList<String> paths = new ArrayList<>();
        for (String name : names) {
            // ModelPages.jpeg turns each name into a file path.
            paths.add(ModelPages.jpeg(name));
        }
        // IsAllChooseKey tells the card screen whether the photos fill all slots or just the
        // tapped one.
        return new Intent().putStringArrayListExtra("ImageChooseKey", paths).putExtra("IsAllChooseKey", all);
    }

    /** Lets the card screen's picker answer with the photos. */
    private static void pick(ModelCardActivity card, Intent photos) {
        ShadowActivity.IntentForResult picker = shadowOf(card).getNextStartedActivityForResult();
        // The screen must have started the label photo picker for result; the test fails
        // otherwise.
        assertEquals(LablePhotoSlelectActivity.class.getName(), picker.intent.getComponent().getClassName());
        shadowOf(card).receiveResult(picker.intent, Activity.RESULT_OK, photos);
    }

    private static boolean uploaded(ModelCardActivity card) {
        // True only when all seven slots report state 2.
        return card.stateOne == 2 && card.stateTwo == 2 && card.stateThree == 2 && card.stateFour == 2
                && card.stateFive == 2 && card.stateSix == 2 && card.stateSeven == 2;
    }

    @Test
    public void sevenPhotosMakeACardThatTheHomePageShows() {
        int lily = ModelPages.model("13800000001", "Lily");
        ModelHomeActivity own = ModelPages.ownPage(ModelPages.signIn("13800000001"));
        own.findViewById(R.id.edit_model_card).performClick();
        // Edit first shows a dialog; its done button opens the card screen.
        dialog().findViewById(R.id.done).performClick();
        ModelCardActivity card = Screens.openNext();
        // Height comes from the model's profile as seeded by ModelPages.model.
        assertEquals("170cm", ModelPages.text(card, R.id.high));

        card.findViewById(R.id.choose_all).performClick();
        // With all set to true, the seven photos spread over the seven slots in order.
        pick(card, picked(true, "1.jpg", "2.jpg", "3.jpg", "4.jpg", "5.jpg", "6.jpg", "7.jpg"));
        Screens.waitUntil("the uploads", () -> uploaded(card));
        card.findViewById(R.id.done).performClick();
        Screens.waitUntil("the card saved", card::isFinishing);
        Store.Card saved = store.card(lily);
        assertEquals(7, saved.images.size());
        // Card images are keyed by slot 1 to 7, so get(7) is the seventh photo, compared by byte
        // length with 7.jpg.
        assertEquals(store.image(saved.images.get(7)).length, new File(ModelPages.jpeg("7.jpg")).length());

        // a card poll still in flight at the first tick: the next tick polls
        own.heartbeatRequest = new ModelCardRequest();
        // onStart marks the poll as running, and the idle tick that follows skips polling.
        own.heartbeatRequest.onStart();
        Screens.idle(2000);
        own.heartbeatRequest.onFinish();
        Screens.idle(2000);
        Screens.waitUntil("the card on the home page", () -> own.findViewById(R.id.model_card).isShown());
        assertFalse(own.findViewById(R.id.edit_model_card).isShown());
        // A status of 1 is what the home page holds after the saved card shows.
        assertEquals(1, own.modelInfo.getModelCardStatus());
    }

    @Test
    public void aCardNeedsMeasurementsAndWaitsForUploadsAndRetriesAFailedSlot() throws Exception {
        int lily = ModelPages.model("13800000001", "Lily");
        synchronized (store) {
            // With waist 0, tapping edit shows the creat_pro message and starts no screen.
            store.user(lily).waist = 0;
        }
        MainActivity main = ModelPages.signIn("13800000001");
        ModelHomeActivity own = ModelPages.ownPage(main);
        own.findViewById(R.id.edit_model_card).performClick();
        assertEquals(own.getString(R.string.model_card_creat_pro), ModelPages.message());
        assertNull(Screens.nextStarted());

        synchronized (store) {
            store.user(lily).waist = 60;
        }
        // A new own page is opened after the waist is fixed, so it reads the profile again.
        ModelHomeActivity homePage = ModelPages.ownPage(main);
        homePage.findViewById(R.id.edit_model_card).performClick();
        dialog().findViewById(R.id.done).performClick();
        ModelCardActivity card = Screens.openNext();
        // This path has no file yet, so the upload for slot one fails.
        File photo = new File(card.getCacheDir(), "later.jpg");
        card.findViewById(R.id.one).performClick();
        pick(card, new Intent().putStringArrayListExtra("ImageChooseKey",
                new ArrayList<>(Collections.singletonList(photo.getPath()))));
        // Done while the upload is still pending gives the photo_up toast.
        card.findViewById(R.id.done).performClick();
        ModelPages.assertToast(R.string.model_card_photo_up);

        // the photo was gone when its upload began
        Screens.waitUntil("the failed upload", () -> card.stateOne == 3);
        assertEquals(card.getString(R.string.model_card_upload_fail), ModelPages.text(card, R.id.oneLoading));
        // Done with a failed slot gives the upfail toast instead.
        card.findViewById(R.id.done).performClick();
        ModelPages.assertToast(R.string.model_card_photo_upfail);
        Files.copy(new File(ModelPages.jpeg("shot.jpg")).toPath(), photo.toPath());
        // Once the file exists, tapping slot one again retries the upload for the same path.
        card.findViewById(R.id.one).performClick();
        Screens.waitUntil("the retried upload", () -> card.stateOne == 2);

        card.onBackPressed();
        // Back asks for confirmation, and cancel keeps the screen open.
        assertEquals(card.getString(R.string.model_card_back), ModelPages.message());
        dialog().findViewById(R.id.cancle).performClick();
        card.findViewById(R.id.done).performClick();
        // With the upload done, done asks model_card_cancle, and that dialog's done saves the
        // card.
        assertEquals(card.getString(R.string.model_card_cancle), ModelPages.message());
        dialog().findViewById(R.id.done).performClick();
        Screens.waitUntil("the card saved", card::isFinishing);
        assertEquals(photo.length(), store.image(store.card(lily).images.get(1)).length);
        // Only slot one was filled, so the card holds a single image.
        assertEquals(1, store.card(lily).images.size());
        Screens.idle(2000);
        Screens.waitUntil("the card on the home page", () -> homePage.findViewById(R.id.model_card).isShown());
    }

    /** Clicks the item of the popup menu that shows last. */
    private static void menu(int item) {
        // Takes the last popup window the application shows and clicks the given row, with
        // position and id both set to item.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) popup.getContentView().findViewById(R.id.menuList)).performItemClick(null, item, item);
    }

    /** Lily, with a card of seven pictures. */
    private int cardModel() {
        int lily = ModelPages.model("13800000001", "Lily");
        synchronized (store) {
            Store.Card seeded = new Store.Card();
            // Card id 5 is checked later in the edit intent.
            seeded.id = 5;
            for (int position = 1; position <= 7; position++) {
                // Slots 1 to 7 each get a seeded image of the same JPEG bytes.
                seeded.images.put(position, store.seedImage(ModelPages.jpegBytes()));
            }
            store.user(lily).card = seeded;
        }
        return lily;
    }

    /** Taps the card on the home page, then the menu of the full-screen card. */
    private static ShowModelCardActivity showCard(ModelHomeActivity home) {
        // The card can be tapped only after the home page has its bitmap; the dialog's check
        // button opens ShowModelCardActivity.
        Screens.waitUntil("the card picture", () -> home.getCardBitmap() != null);
        home.findViewById(R.id.model_card).performClick();
        dialog().findViewById(R.id.check).performClick();
        return Screens.openNext();
    }

    @Test
    public void theCardOpensFullScreenAndItsMenuShowsSavesSharesAndEdits() {
        int lily = cardModel();
        ModelHomeActivity own = ModelPages.ownPage(ModelPages.signIn("13800000001"));
        ShowModelCardActivity show = showCard(own);
        AsyncLoadImageView picture = (AsyncLoadImageView) show.findViewById(R.id.load_image);
        // A non-empty cache path on the image view marks the full card as loaded.
        Screens.waitUntil("the full card", () -> StringUtil.isNotEmpty(picture.getCachePath()));

        show.findViewById(R.id.menu).performClick();
        // For the owner, item 1 opens PictureViewActivity with one page per card image.
        menu(1);
        Intent pictures = Screens.nextStarted();
        assertEquals(PictureViewActivity.class.getName(), pictures.getComponent().getClassName());
        assertEquals(7, ((ViewPager) Screens.open(pictures).findViewById(R.id.pager)).getAdapter().getCount());
        show.findViewById(R.id.menu).performClick();
        // Item 2 saves the card and leaves one file in DCIM/Camera.
        menu(2);
        ModelPages.assertToast(R.string.save_sucess);
        File camera = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/Camera");
        assertEquals(1, camera.list().length);
        show.findViewById(R.id.menu).performClick();
        // Item 3 shows a ShareDialog.
        menu(3);
        assertTrue(dialog() instanceof ShareDialog && dialog().isShowing());

        show.findViewById(R.id.menu).performClick();
        // Item 0 starts the card screen in edit mode with the card's id.
        menu(0);
        Intent edit = Screens.nextStarted();
        assertTrue(edit.getBooleanExtra("IsEditModelCardKey", false));
        assertEquals(5, edit.getIntExtra("ModelCardIDKey", 0));
        ModelCardActivity card = Screens.open(edit);
        // Existing images load as uploaded, so slot seven already reads 2.
        assertEquals(2, card.stateSeven);
        card.findViewById(R.id.three).performClick();
        // With all set to false, the one photo replaces only the tapped third slot.
        pick(card, picked(false, "new3.jpg"));
        Screens.waitUntil("the new third photo", () -> card.stateThree == 2);
        card.findViewById(R.id.done).performClick();
        Screens.waitUntil("the card saved", card::isFinishing);
        // Saving an edit also closes the full-screen card.
        assertTrue(show.isFinishing());
        Store.Card saved = store.card(lily);
        assertEquals(7, saved.images.size());
        // Slot three now holds the new photo, and the card still has seven images.
        assertEquals(new File(ModelPages.jpeg("new3.jpg")).length(), store.image(saved.images.get(3)).length);

        Screens.idle(2000);
        Screens.waitUntil("the new card on the home page",
                () -> own.modelInfo.getModelCardUrl().endsWith("&card=" + saved.id));
    }

    @Test
    public void aVisitorsCardMenuHasNoEdit() {
        int lily = cardModel();
        ModelPages.cameraman("13800000002", "Sam");
        ModelPages.signIn("13800000002");
        ShowModelCardActivity show = showCard(ModelPages.page(lily, 1));
        show.findViewById(R.id.menu).performClick();
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.menuList);
        // A visitor's menu has three items instead of the owner's four.
        assertEquals(3, items.getAdapter().getCount());
        // Without edit, item 0 is the pictures entry.
        menu(0);
        assertEquals(PictureViewActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
    }
}
