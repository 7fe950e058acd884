/*
 * Checks where the carousel banners of the Home and Find tabs lead, the web page screen they open,
 * and the Home hub tiles for each signed-in kind of user. setUp signs out and seeds three users,
 * who are the ones the reference banners point at. tapBanner waits for the pager's adapter, jumps
 * to a page, clicks it and returns the intent that was started. assertOpens then checks that
 * intent, and shownName opens it to read the profile name. Other tests rewrite the reference
 * banners through reflection or take the network away before a page opens.
 */
package com.tellania.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import com.tellania.R;
import com.tellania.Screens;
import com.tellania.activity.annouce.CreateActivityActivity;
import com.tellania.activity.annouce.MyActivityActivity;
import com.tellania.activity.biz.BizApproveActivity;
import com.tellania.activity.biz.BizHomeActivity;
import com.tellania.activity.model.CommonApproveActivity;
import com.tellania.activity.model.ModelHomeActivity;
import com.tellania.activity.setting.VehicleActivity;
import com.tellania.application.BackgroundTest;
import com.tellania.application.MMApplication;
import com.tellania.server.StandInServer;
import com.tellania.server.Store;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Open a banner, view a web page, the Home hub tiles. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    /** The reference banners point at users 1 (model), 2 (cameraman) and 3 (business). */
    @Before
    public void setUp() {
        Screens.server();
        // Clearing the current user makes each test start signed out. Tests that need a user call
        // Screens.signIn themselves.
        MMApplication.getInstance().setCurrentUser(null);
        Store store = StandInServer.store();
        // The tests expect these three to be ids 1, 2 and 3 in this order. The third argument
        // gives the kinds 1, 2 and 3: model, cameraman and business.
        store.seedUser("13800000001", "secret1", 1, "Mia");
        store.seedUser("13800000002", "secret1", 2, "Carl");
        store.seedUser("13800000003", "secret1", 3, "Brandt");
    }

    /** Taps the banner at the index in the tab's carousel once its banners are there. */
    private static Intent tapBanner(View tab, int index) {
        // Banners arrive after a load, so the wait checks the pager, its adapter and a count
        // greater than the index. The pager is looked up again afterwards because the lambda's
        // local is not visible outside it.
        Screens.waitUntil("the banners", () -> {
            ViewPager pager = (ViewPager) tab.findViewById(R.id.news_viewpager);
            return pager != null && pager.getAdapter() != null && pager.getAdapter().getCount() > index;
        });
        ViewPager pager = (ViewPager) tab.findViewById(R.id.news_viewpager);
        // Passing false skips the scroll animation. The short idle lets the new page lay out
        // before shownPage picks the visible one.
        pager.setCurrentItem(index, false);
        Screens.idle(10);
        PictureViewTest.shownPage(pager).performClick();
        // Returns null when the click started nothing, which the unknown-kind test relies on.
        return Screens.nextStarted();
    }

    private static void assertOpens(Intent intent, Class<?> screen, String uid, int userType) {
        // getIntExtra falls back to 0, so a business banner passes with type 0 whether the extra
        // is 0 or absent.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(uid, intent.getStringExtra("userIDKey"));
        assertEquals(userType, intent.getIntExtra("userTypeKey", 0));
    }

    private static String shownName(Intent intent, int nameView) {
        android.app.Activity page = Screens.open(intent);
        // The name view starts empty and fills once the profile answer arrives, so the wait checks
        // its length.
        Screens.waitUntil("the profile", () -> ((TextView) page.findViewById(nameView)).length() > 0);
        return ((TextView) page.findViewById(nameView)).getText().toString();
    }

    @Test
    public void homeBannersOpenTheirPages() {
        BackgroundTest.start();
        View home = SquareFragment.getInstance().getView();
        Intent web = tapBanner(home, 0);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.app.example:8080/page/welcome.html?url_tag=0", web.getStringExtra("WebUrlKey"));
        // Banners 1 and 2 both open ModelHomeActivity and differ only in user type. Banner 3 opens
        // BizHomeActivity, whose name lives in R.id.name rather than name_txt.
        Intent model = tapBanner(home, 1);
        assertOpens(model, ModelHomeActivity.class, "1", 1);
        assertEquals("Mia", shownName(model, R.id.name_txt));
        Intent cameraman = tapBanner(home, 2);
        assertOpens(cameraman, ModelHomeActivity.class, "2", 2);
        assertEquals("Carl", shownName(cameraman, R.id.name_txt));
        Intent business = tapBanner(home, 3);
        assertOpens(business, BizHomeActivity.class, "3", 0);
        assertEquals("Brandt", shownName(business, R.id.name));
    }

    @Test
    public void findBannersOpenTheirPages() {
        MainActivity main = BackgroundTest.start();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // Switching to tab 1 creates the Find fragment. The idle lets it attach and start its
        // banner load before getInstance is used.
        Screens.idle(100);
        View find = FindFragment.getInstance().getView();
        Intent web = tapBanner(find, 0);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.app.example:8080/page/booking.html?url_tag=0", web.getStringExtra("WebUrlKey"));
        assertOpens(tapBanner(find, 2), ModelHomeActivity.class, "2", 2);
        assertOpens(tapBanner(find, 3), BizHomeActivity.class, "3", 0);
    }

    @Test
    public void aBannerOfAnUnknownKindOpensNothing() throws Exception {
        // Store keeps the reference data in a private field, reached here by reflection. The edit
        // happens before BackgroundTest.start so the banners the app loads already carry
        // direct_type 4.
        Field reference = Store.class.getDeclaredField("reference");
        reference.setAccessible(true);
        JSONArray banners = ((JSONObject) reference.get(StandInServer.store())).getJSONArray("banners");
        for (int i = 0; i < banners.length(); i++) {
            banners.getJSONObject(i).put("direct_type", 4);
        }
        MainActivity main = BackgroundTest.start();
        // A banner of that type must start nothing, so tapBanner returns null on both tabs.
        assertNull(tapBanner(SquareFragment.getInstance().getView(), 0));
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        Screens.idle(100);
        assertNull(tapBanner(FindFragment.getInstance().getView(), 0));
    }

    @Test
    public void aWebPageLoadsAndTakesItsTitle() {
        BackgroundTest.start();
        WebViewActivity page = Screens.open(tapBanner(SquareFragment.getInstance().getView(), 0));
        WebView web = (WebView) page.findViewById(R.id.webview);
        // The shadow exposes the last loaded URL and the clients the page installed. The test
        // calls those clients directly to act out a page load.
        ShadowWebView shadow = shadowOf(web);
        assertEquals("http://www.app.example:8080/page/welcome.html?url_tag=0", shadow.getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        View progress = page.findViewById(R.id.webview_progress_bar);
        // onPageStarted must show the progress bar and onPageFinished must hide it. The title from
        // onReceivedTitle becomes the header title.
        shadow.getWebViewClient().onPageStarted(web, shadow.getLastLoadedUrl(), null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadow.getWebChromeClient().onReceivedTitle(web, "Welcome aboard");
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals("Welcome aboard", ((TextView) page.findViewById(R.id.header_title_txt)).getText().toString());
    }

    @Test
    public void aWebPageClosesWhenOffline() {
        BackgroundTest.start();
        Intent intent = tapBanner(SquareFragment.getInstance().getView(), 0);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The intent is taken while the network is still present, so only the page itself sees it
        // missing. The page must then finish at once and show a connection-error toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        WebViewActivity page = Screens.open(intent);
        assertTrue(page.isFinishing());
        // The toast uses a custom view, so its text is read from R.id.content inside that view.
        assertEquals(MMApplication.getInstance().getString(R.string.network_connection_error),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.content)).getText().toString());
    }

    /** Taps the hub tile and returns the screen it starts. */
    private static Intent tapTile(int tile) {
        // Each tile click starts one screen, and nextStarted returns the intent for it.
        SquareFragment.getInstance().getView().findViewById(tile).performClick();
        return Screens.nextStarted();
    }

    private static void assertTilesOpen(Class<?> cert) {
        assertEquals(MyActivityActivity.class.getName(), tapTile(R.id.my_activity_layout).getComponent().getClassName());
        assertEquals(CreateActivityActivity.class.getName(),
                tapTile(R.id.create_activity_layout).getComponent().getClassName());
        assertEquals(VehicleActivity.class.getName(), tapTile(R.id.model_express_layout).getComponent().getClassName());
        // The certification screen depends on the user's kind, so the caller passes it in as cert.
        assertEquals(cert.getName(), tapTile(R.id.cert_layout).getComponent().getClassName());
        Intent guide = tapTile(R.id.guide_layout);
        assertEquals(WebViewActivity.class.getName(), guide.getComponent().getClassName());
        // The guide tile also opens a web page, with its address passed in the WebUrlKey extra.
        assertEquals("http://www.guide-host.example/jsp/mobile/AnnouceIssuerGuide.jsp", guide.getStringExtra("WebUrlKey"));
    }

    private static String tileText(int id) {
        return ((TextView) SquareFragment.getInstance().getView().findViewById(id)).getText().toString();
    }

    @Test
    public void aCameramansHomeShowsTheHubTiles() {
        // Signing in before start makes Home draw the tiles for a cameraman.
        Screens.signIn("13800000002", "secret1");
        BackgroundTest.start();
        // Tile labels change with the kind of user: here the cameraman's certification and guide
        // texts, and below the business's certification text.
        assertEquals(MMApplication.getInstance().getString(R.string.cameraman_cert), tileText(R.id.cert_title_txt));
        assertEquals(MMApplication.getInstance().getString(R.string.cameraman_guide), tileText(R.id.guide_txt));
        assertTilesOpen(CommonApproveActivity.class);
    }

    @Test
    public void aBusinesssHomeShowsTheHubTilesAndItsOwnBanner() {
        Screens.signIn("13800000003", "secret1");
        BackgroundTest.start();
        assertEquals(MMApplication.getInstance().getString(R.string.biz_cert), tileText(R.id.cert_title_txt));
        assertTilesOpen(BizApproveActivity.class);
        // A business gets one more banner, at index 4, which opens a web page.
        assertEquals("http://www.app.example:8080/page/publish.html?url_tag=0",
                tapBanner(SquareFragment.getInstance().getView(), 4).getStringExtra("WebUrlKey"));
    }
}
