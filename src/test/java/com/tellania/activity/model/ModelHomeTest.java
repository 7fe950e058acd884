/*
 * Checks the home page shown for a model, for a cameraman and for oneself. The tests open the
 * pages with seeded users and check the header texts, the album lists and the profile rows, praise
 * toggling against the store, and closing when there is no network. Users are seeded before
 * sign-in, and pages are opened the way the app opens them.
 */
package com.tellania.activity.model;

import static com.tellania.activity.model.ModelPages.row;
import static com.tellania.activity.model.ModelPages.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.tellania.R;
import com.tellania.Screens;
import com.tellania.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Home pages of models and cameramen, praise. */
@RunWith(RobolectricTestRunner.class)
public class ModelHomeTest {

    @Rule
    public final TestRule app = ModelPages.app();

    @Test
    public void othersAndOwnPagesShowProfilePhotosTagsAndCard() {
        int lily = ModelPages.model("13800000001", "Lily");
        int tom = ModelPages.cameraman("13800000003", "Tom");
        ModelPages.cameraman("13800000002", "Sam");
        MainActivity main = ModelPages.signIn("13800000002");

        // Type 1 opens a model's page; its header, tags, praise count and profile rows come from
        // the values ModelPages.model seeds.
        ModelHomeActivity model = ModelPages.page(lily, 1);
        assertEquals("Lily", text(model, R.id.name_txt));
        assertEquals("Hello there", text(model, R.id.summary_txt));
        assertEquals("Sweet | Cool", text(model, R.id.tag_txt));
        assertEquals("0", text(model, R.id.praise_txt));
        assertEquals(1, ((ListView) model.findViewById(R.id.listView)).getAdapter().getCount());
        assertTrue(model.findViewById(R.id.no_model_card).isShown());
        assertTrue(model.findViewById(R.id.talk_btn).isShown());
        model.findViewById(R.id.show_profile).performClick();
        // The idle time lets the profile section show its rows after the click, before they are
        // read.
        Screens.idle(500);
        assertEquals("170cm", row(model, R.id.height_info));
        assertEquals("85-60-90", row(model, R.id.measurements_info));
        assertEquals("Fashion", row(model, R.id.model_type_info));
        assertEquals("Beijing-Beijing", row(model, R.id.address_info));
        assertEquals(View.GONE, model.findViewById(R.id.model_nick_name).getVisibility());

        // Type 2 opens a cameraman's page, which hides praise and the model card.
        ModelHomeActivity cameraman = ModelPages.page(tom, 2);
        assertEquals("Tom", text(cameraman, R.id.name_txt));
        assertEquals(View.GONE, cameraman.findViewById(R.id.pra).getVisibility());
        assertEquals(View.GONE, cameraman.findViewById(R.id.model_card_layout).getVisibility());
        assertEquals(1, ((ListView) cameraman.findViewById(R.id.listView)).getAdapter().getCount());
        assertEquals("Portrait Wedding", row(cameraman, R.id.camera_man_type));

        // One's own page hides the talk button, and its profile shows the cameraman rows.
        ModelHomeActivity own = ModelPages.ownPage(main);
        assertEquals("Sam", text(own, R.id.name_txt));
        assertFalse(own.findViewById(R.id.talk_btn).isShown());
        own.findViewById(R.id.show_profile).performClick();
        Screens.idle(500);
        assertEquals("Sam", row(own, R.id.camera_nick_name));
        // The age row is the seeded photoAge of 5 followed by the unit string.
        assertEquals("5" + own.getString(R.string.cameraman_age_unit), row(own, R.id.camera_man_age));
        assertEquals("Leica", row(own, R.id.camera_man_divce));
    }

    @Test
    public void praiseTogglesTheCountOnTheServer() {
        int lily = ModelPages.model("13800000001", "Lily");
        int sam = ModelPages.cameraman("13800000002", "Sam");
        ModelPages.signIn("13800000002");
        ModelHomeActivity page = ModelPages.page(lily, 1);
        page.findViewById(R.id.pra).performClick();
        Screens.waitUntil("the praise", () -> "1".equals(text(page, R.id.praise_txt)));
        assertTrue(ModelPages.store().user(lily).praisedBy.contains(sam));
        page.findViewById(R.id.pra).performClick();
        Screens.waitUntil("the praise taken back", () -> "0".equals(text(page, R.id.praise_txt)));
        assertFalse(ModelPages.store().user(lily).praisedBy.contains(sam));
    }

    @Test
    public void praiseIsOffWhenSignedOutAndOnOnesOwnPage() {
        int lily = ModelPages.model("13800000001", "Lily");
        assertFalse(ModelPages.page(lily, 1).findViewById(R.id.pra).isClickable());
        ModelHomeActivity own = ModelPages.ownPage(ModelPages.signIn("13800000001"));
        assertFalse(own.findViewById(R.id.pra).isClickable());
    }

    @Test
    public void withoutANetworkThePageSaysSoAndCloses() {
        int lily = ModelPages.model("13800000001", "Lily");
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, opening the page shows the network_connection_error toast and
        // finishes at once.
        shadowOf(network).setActiveNetworkInfo(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModelHomeActivity.class)
                .putExtra("userIDKey", String.valueOf(lily)).putExtra("userTypeKey", 1);
        assertTrue(Screens.open(intent).isFinishing());
        ModelPages.assertToast(R.string.network_connection_error);
    }
}
