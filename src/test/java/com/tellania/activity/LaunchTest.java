/*
 * Checks start-up: the splash screen opens the guide on first launch and the main screen after
 * that, and it refills the reference-data caches both in preferences and on the application
 * object. It also checks that the guide's last page opens main, and that each main tab shows only
 * its own fragment. launch() builds the splash and idles long enough for its delayed start to be
 * recorded before nextStarted is read.
 */
package com.tellania.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;

import com.tellania.R;
import com.tellania.Screens;
import com.tellania.application.MMApplication;

import net.ralrodex.frameworks.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Launch, the intro guide, the main tabs. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() {
        Screens.server();
    }

    private void launch() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // 3000 ms covers the splash's delay before it starts the next screen.
        Screens.idle(3000);
    }

    @Test
    public void firstLaunchShowsTheGuideAndTheNextOpensMain() {
        launch();
        // The second launch in the same test goes to main, so the splash remembers that the first
        // launch happened.
        assertEquals(GuideActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
        launch();
        assertEquals(MainActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
    }

    @Test
    public void launchWithEmptyCachesFetchesAndKeepsTheReferenceData() {
        launch();
        // Each preference file stores its value under a key with the same name.
        String[] caches = {"AddressInfos", "CityInfos", "HotCityInfos", "ModelType", "ModelTag", "CameraMan_Type"};
        for (String cache : caches) {
            Screens.waitUntil(cache, () -> PreferenceUtil.getString(cache, cache) != null);
        }
        MMApplication app = MMApplication.getInstance();
        // With the in-memory sets cleared, the next launch must fill them in again.
        app.setProvinces(null);
        app.setCommonTypeMap(null);
        launch();
        assertFalse(app.getProvinces().isEmpty());
        // At least six districts, and more cities than districts.
        assertTrue(app.getDistricts().size() >= 6);
        assertTrue(app.getCities().size() > app.getDistricts().size());
        assertFalse(app.getCommonTypeMap().isEmpty());
        assertFalse(app.getSecondCommonTypeMap().isEmpty());
        assertFalse(app.getThirdCommonTypeMap().isEmpty());
    }

    @Test
    public void theGuideEndsOnItsLastPageAndOpensMain() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
        // Five pages, so index 4 is the last.
        assertEquals(5, pager.getAdapter().getCount());
        pager.setCurrentItem(4);
        // The button is checked after idling, once the last page has settled.
        Screens.idle(500);
        View button = guide.findViewById(R.id.button);
        assertNotNull(button);
        assertTrue(button.isShown());
        button.performClick();
        assertEquals(MainActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
        // Opening main also finishes the guide.
        assertTrue(guide.isFinishing());
    }

    @Test
    public void eachTabShowsItsOwnFragment() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        // Fragments are listed in TAB_TAGS order: square, find, mine.
        Class<?>[] expected = {SquareFragment.class, FindFragment.class, MineFragment.class};
        for (int tab = 0; tab < expected.length; tab++) {
            tabs.setCurrentTab(tab);
            Screens.idle(100);
            assertEquals(tab, main.getCurrentTab());
            // All three fragments must exist each time, and only the current tab's is not hidden.
            for (int other = 0; other < expected.length; other++) {
                android.support.v4.app.Fragment fragment = main.getSupportFragmentManager()
                        .findFragmentByTag(MainActivity.TAB_TAGS[other]);
                assertEquals(expected[other], fragment.getClass());
                assertEquals(other == tab, !fragment.isHidden());
            }
        }
    }
}
