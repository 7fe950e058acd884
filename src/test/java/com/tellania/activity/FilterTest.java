/*
 * Drives the model filter screen under Robolectric, as reached from the Find tab of a fresh main
 * screen, and works its address, type, tag, sex and height choosers through the helpers here. The
 * recorded shadows only note each started screen, so types() and search() deliver a child screen's
 * result to its host by hand with callOnActivityResult. openFilter must run before search, because
 * it stores filterStart, whose request code search uses to return the filter's result to the main
 * screen.
 */
package com.tellania.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TabHost;
import android.widget.TextView;

import com.tellania.R;
import com.tellania.Screens;
import com.tellania.activity.model.SearchResultActivity;
import com.tellania.application.MMApplication;
import com.tellania.entity.UserSearchEntity;
import com.tellania.server.StandInServer;
import com.tellania.server.Store;

import net.ralrodex.frameworks.util.PreferenceUtil;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The model filter (with its address dialog) and the type and tag picker it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FilterTest {

    /**
     * Rebuilt in every setUp, so each test starts from a main screen whose reference data the
     * splash screen has already loaded.
     */
    private MainActivity main;
    /**
     * Null until openFilter runs; search reads its requestCode to route the filter's result back
     * to main.
     */
    private ShadowActivity.IntentForResult filterStart;

    @Before
    public void setUp() {
        // Runs before FindTest.main, which blocks until the reference data the splash screen loads
        // is in place.
        Screens.server();
        main = FindTest.main();
    }

    /** The filter screen as the Find tab's filter button opens it. */
    private ModelFilterActivity openFilter() {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // Tab 1 is the Find tab (LaunchTest expects FindFragment there), so its view is read only
        // after switching.
        FindFragment.getInstance().getView().findViewById(R.id.model_filter).performClick();
        // Passes over earlier starts until the filter's own and keeps its request code for
        // search().
        filterStart = FindTest.startedForResult(main, ModelFilterActivity.class);
        return Screens.open(filterStart.intent);
    }

    /** Taps the filter's row and the given cells of the type screen it opens; with OK, hands the result back. */
    private static CommonTypeActivity types(ModelFilterActivity filter, int row, boolean ok, int... cells) {
        filter.findViewById(row).performClick();
        // The row starts CommonTypeActivity for a result; opening it from the recorded intent
        // gives a live grid to tap.
        ShadowActivity.IntentForResult started = FindTest.startedForResult(filter, CommonTypeActivity.class);
        CommonTypeActivity screen = Screens.open(started.intent);
        GridView grid = (GridView) screen.findViewById(R.id.type_grid);
        for (int cell : cells) {
            // getChildAt counts only laid-out cells; the tests here tap indexes 0 to 3.
            grid.getChildAt(cell).performClick();
        }
        // Without OK nothing reaches the filter, which lets the cap toast be checked on its own.
        if (ok) {
            screen.findViewById(R.id.ok).performClick();
            // The filter's labels change only once this result arrives, as they would on a real
            // return.
            shadowOf(filter).callOnActivityResult(started.requestCode, shadowOf(screen).getResultCode(),
                    shadowOf(screen).getResultIntent());
        }
        return screen;
    }

    /** Turns a height picker as a finger would (its listener hears the change). */
    private static void turn(Dialog heights, int picker, int height) {
        // Picker values are offsets from 140, so a height of 180 is value 40.
        NumberPicker p = (NumberPicker) heights.findViewById(picker);
        int old = p.getValue();
        p.setValue(height - 140);
        // setValue does not notify the listener, so the change is sent by hand with the old value
        // so the dialog's min/max rule reacts.
        shadowOf(p).getOnValueChangeListener().onValueChange(p, old, height - 140);
    }

    private static String label(Activity screen, int id) {
        // Idles briefly so labels set by queued work show their new text.
        Screens.idle(10);
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The search the filter hands back: its OK, the Find tab's result, the results screen. */
    private SearchResultActivity search(ModelFilterActivity filter) {
        // OK finishes the filter with its search; main receives it under filterStart's request
        // code and then starts the results screen.
        filter.findViewById(R.id.ok).performClick();
        shadowOf(main).callOnActivityResult(filterStart.requestCode, shadowOf(filter).getResultCode(),
                shadowOf(filter).getResultIntent());
        return Screens.open(FindTest.started(SearchResultActivity.class));
    }

    @Test
    public void filterModelsFromTheFindTab() {
        // Each other user differs from Anna in one field: Anne by region, Annika by height 185
        // (outside 160-180), Annette by sex 1, Annabel by modelType 2, which lacks the low bit
        // that 3 has and that the Fashion choice matches in FindTest. Only Anna passes every
        // choice below.
        Store store = StandInServer.store();
        for (String nick : new String[] {"Anna", "Annabel", "Anne", "Annika", "Annette"}) {
            // The phone number is kept unique by the user count: with 4 users it is "13710000004".
            int id = store.seedUser("137" + (10000000 + store.users().size()), "pw", 1, nick);
            // Fields are changed while holding the store's monitor, as every seeding helper in
            // these tests does.
            synchronized (store) {
                Store.User u = store.user(id);
                u.region = nick.equals("Anne") ? 310100 : 110100;
                u.height = nick.equals("Annika") ? 185 : 170;
                u.sex = nick.equals("Annette") ? 1 : 0;
                u.modelType = nick.equals("Annabel") ? 2 : 3;
                // All share label 1, so the tag choice keeps everyone and the other fields decide.
                u.label = 1;
            }
        }
        ModelFilterActivity filter = openFilter();
        filter.findViewById(R.id.model_address_filter).performClick();
        // Picking item 0 of right_list closes the address choice; the label expected below is
        // "Beijing-Beijing".
        Dialog places = ShadowDialog.getLatestDialog();
        ((ListView) places.findViewById(R.id.right_list)).performItemClick(null, 0, 0);
        types(filter, R.id.model_type_filter, true, 0);
        types(filter, R.id.model_tag_filter, true, 0);
        filter.findViewById(R.id.model_sex_filter).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.common_list)).performItemClick(null, 0, 0);
        filter.findViewById(R.id.model_high_filter).performClick();
        Dialog heights = ShadowDialog.getLatestDialog();
        // Max goes first so min never passes it; the third test shows that a min above max pushes
        // max up.
        turn(heights, R.id.max_height_picker, 180);
        turn(heights, R.id.min_height_picker, 160);
        heights.findViewById(R.id.ok).performClick();
        // All five labels are joined with spaces so one assertion checks every choice.
        assertEquals("Beijing-Beijing Fashion Sweet Girl 160-180", label(filter, R.id.address_choose) + " "
                + label(filter, R.id.type_choose) + " " + label(filter, R.id.tag_choose) + " "
                + label(filter, R.id.sex_choose) + " " + label(filter, R.id.high_choose));
        SearchResultActivity results = search(filter);
        // Passes once the results list shows Anna and no one else.
        Screens.waitUntil("the match", () -> SearchTest.names(results.findViewById(R.id.all_model_list))
                .equals(java.util.Arrays.asList("Anna")));
    }

    @Test
    public void typePickerCapsItsChoiceAndNeedsItsList() {
        ModelFilterActivity filter = openFilter();
        // Three taps without OK: the third is over the cap of two and raises the toast; the screen
        // is then left unused.
        types(filter, R.id.model_type_filter, false, 0, 1, 2);
        assertEquals("最多只能选择2个", ShadowToast.getTextOfLatestToast());
        // The same taps with OK list only the first two, so the third tap was refused, not swapped
        // in.
        types(filter, R.id.model_type_filter, true, 0, 1, 2);
        assertEquals("Fashion Commercial", label(filter, R.id.type_choose));
        // Tags cap at three: the fourth tap is refused and the label keeps the first three.
        types(filter, R.id.model_tag_filter, true, 0, 1, 2, 3);
        assertEquals("最多只能选择3个", ShadowToast.getTextOfLatestToast());
        assertEquals("Sweet Cool Sporty", label(filter, R.id.tag_choose));

        // With the cached type map gone, the type screen shows the loading toast and finishes at
        // once, and the map is set again later.
        MMApplication.getInstance().setCommonTypeMap(null);
        filter.findViewById(R.id.model_type_filter).performClick();
        // Building the screen from its intent is what runs its check for the missing map.
        Activity closed = Screens.open(FindTest.startedForResult(filter, CommonTypeActivity.class).intent);
        assertEquals(filter.getString(R.string.loading), ShadowToast.getTextOfLatestToast());
        assertTrue(closed.isFinishing());
        Screens.waitUntil("the model types", () -> MMApplication.getInstance().getCommonTypeMap() != null);
    }

    @Test
    public void filterKeepsMinBelowMaxAndRefusesOddNicknames() {
        ModelFilterActivity filter = openFilter();
        filter.findViewById(R.id.model_high_filter).performClick();
        Dialog heights = ShadowDialog.getLatestDialog();
        // Max 160, then min 175: a min above max drags max up to 175 (value 35 + 140).
        turn(heights, R.id.max_height_picker, 160);
        turn(heights, R.id.min_height_picker, 175);
        assertEquals(175, ((NumberPicker) heights.findViewById(R.id.max_height_picker)).getValue() + 140);
        // Lowering max to 170 under min 175 pulls min down with it, giving "170-170".
        turn(heights, R.id.max_height_picker, 170);
        heights.findViewById(R.id.ok).performClick();
        assertEquals("170-170", label(filter, R.id.high_choose));

        // Tapping cell 0 again on a second visit clears the choice, so the label falls back to the
        // no-filter text.
        types(filter, R.id.model_type_filter, true, 0);
        types(filter, R.id.model_type_filter, true, 0);
        assertEquals(filter.getString(R.string.no_filter), label(filter, R.id.type_choose));

        EditText nick = (EditText) filter.findViewById(R.id.nick);
        // A nickname holding '-' is refused with the no-input toast, and the filter stays open.
        nick.setText("a-b");
        filter.findViewById(R.id.ok).performClick();
        assertEquals(filter.getString(R.string.no_input), ShadowToast.getTextOfLatestToast());
        assertFalse(filter.isFinishing());
        // An empty nickname is accepted and the filter finishes.
        nick.setText("");
        filter.findViewById(R.id.ok).performClick();
        assertTrue(filter.isFinishing());
        // "Li Na" comes back as "LiNa" with its space removed; heights 170/170 carry over, and
        // modelType is 0 because the type was cleared.
        nick.setText("Li Na");
        filter.findViewById(R.id.ok).performClick();
        UserSearchEntity search = (UserSearchEntity) shadowOf(filter).getResultIntent()
                .getSerializableExtra("ModelSearchKey");
        assertEquals("LiNa 170 170 0", search.getName() + " " + search.getMinHeight() + " "
                + search.getMaxHeight() + " " + search.getModelType());
    }

    @Test
    public void addressDialogNeedsTheProvincesThenPicksProvinceAndCity() {
        // With the provinces cache removed, the first tap shows the loading toast and opens no
        // dialog, so the latest dialog is unchanged.
        PreferenceUtil.remove("AddressInfos", "AddressInfos");
        ModelFilterActivity filter = openFilter();
        Dialog before = ShadowDialog.getLatestDialog();
        filter.findViewById(R.id.model_address_filter).performClick();
        assertEquals(filter.getString(R.string.loading_address), ShadowToast.getTextOfLatestToast());
        assertEquals(before, ShadowDialog.getLatestDialog());
        // The second tap waits until the provinces are stored under the same key.
        Screens.waitUntil("the provinces", () -> PreferenceUtil.getString("AddressInfos", "AddressInfos") != null);

        filter.findViewById(R.id.model_address_filter).performClick();
        Dialog places = ShadowDialog.getLatestDialog();
        ((ListView) places.findViewById(R.id.left_list)).performItemClick(null, 3, 3);
        ((ListView) places.findViewById(R.id.right_list)).performItemClick(null, 1, 1);
        assertFalse(places.isShowing());
        assertEquals("Guangdong-Shenzhen", label(filter, R.id.address_choose));
        filter.findViewById(R.id.ok).performClick();
        assertEquals(440300, ((UserSearchEntity) shadowOf(filter).getResultIntent()
                .getSerializableExtra("ModelSearchKey")).getRegionCode());
    }
}
