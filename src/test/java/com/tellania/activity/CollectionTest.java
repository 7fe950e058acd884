/*
 * Checks collecting users from their home pages and the favourites screen that the Mine tab opens.
 * setUp seeds a model, a cameraman, a business and the viewer, then signs the viewer in. collected
 * reads back from the server's store which targets the viewer holds, in store order. Collect tests
 * reach home pages through the Find tab's lists and banners and toggle from the header. Favourites
 * tests seed collections directly, then check each tab's page, the empty hint and bulk removal in
 * edit mode.
 */
package com.tellania.activity;

import static com.tellania.activity.FindTest.find;
import static com.tellania.activity.FindTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.tellania.R;
import com.tellania.Screens;
import com.tellania.activity.biz.BizHomeActivity;
import com.tellania.activity.model.ModelHomeActivity;
import com.tellania.entity.BannerEntity;
import com.tellania.server.StandInServer;
import com.tellania.server.Store;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Collect and uncollect, the favourites by tab, removing some in bulk. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CollectionTest {

    private Store store;
    /**
     * These are the ids seedUser returns. collected and the extras are compared against them.
     */
    private int model, cameraman, biz, viewer;

    @Before
    public void setUp() {
        Screens.server();
        store = StandInServer.store();
        // the Find tab's banners name users 1 (model), 2 (cameraman) and 3 (business)
        model = store.seedUser("13600000001", "pw", 1, "Mia");
        cameraman = store.seedUser("13600000002", "pw", 2, "Carl");
        biz = store.seedUser("13600000003", "pw", 3, "Brand");
        viewer = store.seedUser("13600000004", "pw", 3, "Vera");
        // The user records are changed while holding the store's monitor, so the change doesn't
        // interleave with other code synchronized on the store. The favourites test expects
        // bizType 2 to show as Fashion brand and region 110100 as Beijing.
        synchronized (store) {
            store.user(biz).bizType = 2;
            store.user(model).region = 110100;
        }
        // The viewer signs in only after its record exists. Every collect in these tests comes
        // from this user.
        Screens.signIn("13600000004", "pw");
    }

    /** The targets the viewer has collected, as the server holds them. */
    private List<Integer> collected() {
        List<Integer> to = new ArrayList<>();
        // Only records from the viewer count, kept in store order. For example, collecting the
        // cameraman and then the business yields [cameraman, biz].
        for (Store.Collect c : store.collections()) {
            if (c.from == viewer) {
                to.add(c.to);
            }
        }
        return to;
    }

    /** Taps the home page's menu item 2 (collect or uncollect) and waits for the answer's toast. */
    private void toggleOnModelHome(ModelHomeActivity home, String toast) {
        // The toast is reset first so that an earlier identical toast cannot satisfy the wait.
        ShadowToast.reset();
        home.findViewById(R.id.header_right_btn).performClick();
        // The header button opens a popup, and its content view holds the menu list. A click at
        // position 1 is the collect toggle, whose toast reads Collected or Uncollect by state.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ListView) menu.findViewById(R.id.menuList)).performItemClick(null, 1, 1);
        Screens.waitUntil(toast, () -> toast.equals(FindTest.toast()));
    }

    /** The page that the Find tab's grid opens for the user shown first on the given list. */
    private ModelHomeActivity homeFromFind(MainActivity main, int tab, int list) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        View find = FindFragment.getInstance().getView();
        find.findViewById(tab).performClick();
        // Waits until a shown R.id.left cell exists, then clicks the first one found. Requiring it
        // to be shown keeps a hidden cell from being clicked.
        Screens.waitUntil("a user", () -> find(find.findViewById(list), v -> v.getId() == R.id.left && v.isShown()) != null);
        find(find.findViewById(list), v -> v.getId() == R.id.left && v.isShown()).performClick();
        ModelHomeActivity home = Screens.open(FindTest.started(ModelHomeActivity.class));
        Screens.answered();
        return home;
    }

    @Test
    public void collectAndUncollectAModelACameramanAndABusiness() {
        MainActivity main = FindTest.main();
        ModelHomeActivity home = homeFromFind(main, R.id.model, R.id.model_list);
        toggleOnModelHome(home, "Collected");
        // One collect leaves exactly the model, and the uncollect on the same page removes it
        // again.
        assertEquals(List.of(model), collected());
        toggleOnModelHome(home, "Uncollect");
        assertEquals(List.of(), collected());

        toggleOnModelHome(homeFromFind(main, R.id.camera_man, R.id.camera_man_list), "Collected");

        View list = FindFragment.getInstance().getView().findViewById(R.id.camera_man_list);
        ((ViewPager) find(list, v -> v instanceof ViewPager)).setCurrentItem(3);
        // Page 3 of the cameraman list's carousel is expected to hold a banner of direct type 3, a
        // business. The idle lets it lay out before it is searched for by tag.
        Screens.idle(100);
        find(list, v -> v.getTag() instanceof BannerEntity && ((BannerEntity) v.getTag()).getDirectType() == 3)
                .performClick();
        BizHomeActivity brand = Screens.open(FindTest.started(BizHomeActivity.class));
        Screens.answered();
        ShadowToast.reset();
        brand.findViewById(R.id.header_right_btn).performClick();
        // On the business page the header button itself toggles, with no menu in between.
        Screens.waitUntil("collected", () -> "Collected".equals(FindTest.toast()));
        // The cameraman collected earlier is still held, so it comes before the business in store
        // order.
        assertEquals(List.of(cameraman, biz), collected());
    }


    /** The favourites screen as the Mine tab opens it. */
    private CollectionActivity openFavourites() {
        MainActivity main = FindTest.main();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        MineFragment.getInstance().getView().findViewById(R.id.my_collection_layout).performClick();
        return Screens.open(FindTest.started(CollectionActivity.class));
    }

    /** The tab's page of the pager: 0 models, 1 cameramen, 2 businesses. */
    private static View page(CollectionActivity favourites, int tab) {
        // The short idle lets a tab change settle before the pages' positions are read.
        Screens.idle(50);
        ViewPager pager = (ViewPager) favourites.findViewById(R.id.pager);
        // The pages are the pager's direct children laid out side by side, so tab n is the child
        // whose left edge sits n pager widths in. For a 480 px pager, tab 2 starts at 960.
        return find(pager, v -> v.getParent() == pager && v.getLeft() == tab * pager.getWidth());
    }

    @Test
    public void favouritesShowEachKindOnItsTab() {
        // Only a model and a business are collected, which leaves the cameramen tab empty.
        store.seedCollect(viewer, model);
        store.seedCollect(viewer, biz);
        CollectionActivity favourites = openFavourites();
        Screens.waitUntil("Mia", () -> text(page(favourites, 0), "Mia") != null);
        assertNotNull(text(page(favourites, 0), "Beijing"));

        favourites.findViewById(R.id.camera_man_layout).performClick();
        Screens.waitUntil("the empty hint", () -> page(favourites, 1).findViewById(R.id.no_content).isShown());
        assertEquals(favourites.getString(R.string.no_camera_collect),
                ((TextView) page(favourites, 1).findViewById(R.id.no_hint)).getText().toString());

        favourites.findViewById(R.id.biz_layout).performClick();
        Screens.waitUntil("Brand", () -> text(page(favourites, 2), "Brand") != null);
        assertNotNull(text(page(favourites, 2), "Fashion brand"));
        find(page(favourites, 2), v -> v.getId() == R.id.item).performClick();
        // Tapping a business row opens its home page with the id, as a string, in userIDKey.
        assertEquals(String.valueOf(biz), FindTest.started(BizHomeActivity.class).getStringExtra("userIDKey"));
    }

    /** Names on the tab's rows, in order. */
    private static List<String> rows(View page) {
        return FindTest.texts(page, R.id.name);
    }

    /** Taps the row that shows the name (a check in edit mode). */
    private static void tap(View page, String name) {
        ((View) text(page, name).getParent().getParent().getParent()).performClick();
    }

    @Test
    public void removeSomeInBulk() throws InterruptedException {
        int nina = store.seedUser("13600000005", "pw", 1, "Nina");
        int olga = store.seedUser("13600000006", "pw", 1, "Olga");
        for (int to : new int[] {model, nina, olga}) {
            store.seedCollect(viewer, to);
        }
        CollectionActivity favourites = openFavourites();
        // Rows list the newest collect first, so collects seeded as model, Nina, Olga show in
        // reverse order.
        Screens.waitUntil("three", () -> rows(page(favourites, 0)).equals(List.of("Olga", "Nina", "Mia")));
        // R.id.right turns on edit mode, which shows the delete button.
        favourites.findViewById(R.id.right).performClick();
        TextView delete = (TextView) favourites.findViewById(R.id.delete);
        // Delete with nothing checked must change nothing. The loop sleeps and idles about 300 ms
        // in all, so any request it sent would have landed before the check.
        delete.performClick();
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            Screens.idle(10);
        }
        assertTrue(delete.isShown());
        assertEquals(List.of(model, nina, olga), collected());

        tap(page(favourites, 0), "Olga");
        tap(page(favourites, 0), "Mia");
        // The button counts the checked rows: two taps give Delete(2).
        assertEquals("Delete(2)", delete.getText().toString());
        delete.performClick();
        Screens.waitUntil("Nina alone", () -> rows(page(favourites, 0)).equals(List.of("Nina")));
        assertEquals(List.of(nina), collected());
        // After a deletion, edit mode ends and the delete button is hidden.
        assertFalse(delete.isShown());

        favourites.findViewById(R.id.right).performClick();
        // all_choose checks every row, here only the one left, so the delete empties the tab and
        // the empty hint shows.
        favourites.findViewById(R.id.all_choose).performClick();
        delete.performClick();
        Screens.waitUntil("the empty hint", () -> page(favourites, 0).findViewById(R.id.no_content).isShown());
        assertEquals(List.of(), collected());
    }
}
