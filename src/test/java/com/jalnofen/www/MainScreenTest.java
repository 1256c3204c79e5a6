/*
 * Drives MainActivity under Robolectric through its bottom tabs, back-press exit, update check and
 * side drawers, reading page traffic through PageHarness and the WebView shadow the class config
 * installs. The first test checks each tab view's URL and tag. It then shows that tapping the
 * visible tab asks its page to refresh, while tapping another tab adds that tab's fragment and
 * hides the rest. Finally it restarts the activity and presses back twice. The second test has the
 * page's bridge messages open and close each drawer, using settle to run the slide animation.
 */
package com.jalnofen.www;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.jalnofen.www.actmain.MainActivity;
import com.jalnofen.www.data.Constant;
import com.jalnofen.www.fragpageweb.PageWebFragment;
import com.jalnofen.www.view.TabMenuView;

import java.time.Duration;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's four tabs, back to exit, the update check and the drawers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebViewShadow.class)
public class MainScreenTest {

    @Test
    public void tabsSwitchOrRefreshBackTwiceExitsAndUpdateIsCheckedOnce() throws JSONException {
        // setup() takes the activity through create, start and resume, so only the home fragment
        // exists at this point, as the size check below confirms.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        PageHarness home = PageHarness.of(main);
        TabMenuView[] tabs = {main.findViewById(R.id.index_mainAct), main.findViewById(R.id.repair_mainAct),
                main.findViewById(R.id.hosting_mainAct), main.findViewById(R.id.user_mainAct)};
        String[] paths = {"/pages/home/index/index", "/pages/shop/cart/cart", "/pages/shop/orderList/orderList",
                "/pages/user/userCenter/userCenter"};
        for (int i = 0; i < 4; i++) assertEquals(paths[i], tabs[i].getMenuTabUrl());
        // The home fragment's tag and Constant.menuTag both equal the first tab's URL; the loop
        // below checks the same pair for each other tab.
        assertEquals(tabs[0].getMenuTabUrl(), home.fragment.getTag());
        assertEquals(tabs[0].getMenuTabUrl(), Constant.menuTag);
        assertEquals(1, main.getSupportFragmentManager().getFragments().size());

        // Tapping the tab that is already shown does not switch fragments; it sends the page a
        // call whose action is "pagePullDownRefresh".
        tabs[0].performClick();
        assertEquals("pagePullDownRefresh", action(home.lastCallToPage()));
        // Counts the recorded messages that carry a handlerName, so the check after the second tap
        // can require exactly one more.
        long calls = home.messages().stream().filter(m -> m.has("handlerName")).count();
        home.send("stopPullDownRefresh", null); // the page's refresh ends: a later re-tap refreshes again
        tabs[0].performClick();
        assertEquals(calls + 1, home.messages().stream().filter(m -> m.has("handlerName")).count());
        assertEquals("pagePullDownRefresh", action(home.lastCallToPage()));

        // For tabs 1 to 3, the first tap adds and shows that tab's fragment and hides every other
        // one; idleMainLooper lets the posted transaction run. The second tap on the same tab
        // refreshes it, as with the home tab.
        for (int i = 1; i < 4; i++) {
            tabs[i].performClick();
            ShadowLooper.idleMainLooper();
            PageHarness tab = PageHarness.of(main);
            assertEquals(tabs[i].getMenuTabUrl(), tab.fragment.getTag());
            assertEquals(tabs[i].getMenuTabUrl(), Constant.menuTag);
            assertEquals(tabs[i].getMenuTabUrl(), tab.fragment.pageUrl);
            for (Fragment other : main.getSupportFragmentManager().getFragments()) {
                if (other != tab.fragment) assertTrue(other.isHidden());
            }
            tabs[i].performClick();
            assertEquals("pagePullDownRefresh", action(tab.lastCallToPage()));
        }
        // Going back to the first tab reuses the home fragment rather than adding a new one, so
        // after visiting every tab exactly four fragments exist.
        tabs[0].performClick();
        ShadowLooper.idleMainLooper();
        assertSame(home.fragment, PageHarness.visiblePage(main));
        assertEquals(4, main.getSupportFragmentManager().getFragments().size());

        // A full pause-to-resume cycle must not run the update check again: only one log line
        // under the PgyUpdateManager tag is allowed.
        controller.pause().stop().restart().start().resume();
        assertEquals(1, ShadowLog.getLogsForTag("PgyUpdateManager").size());

        // The first back press only shows the exit toast and keeps the activity; the second, with
        // no time passed, finishes it.
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void pageOpensAndClosesEachDrawer() {
        PageHarness page = PageHarness.main();
        MainActivity main = (MainActivity) page.activity;
        View[] drawers = {main.leftLayout, main.rightLayout};
        // Indexed like drawers: row 0 holds the left drawer's open and close actions, row 1 the
        // right drawer's.
        String[][] actions = {{"showLeftSide", "hideLeftSide"}, {"showRightSide", "hideRightSide"}};
        for (int i = 0; i < 2; i++) {
            page.send(actions[i][0], null);
            settle(main);
            assertTrue(actions[i][0], main.mDrawerLayout.isDrawerOpen(drawers[i]));
            // Opening one side leaves the other closed; drawers[1 - i] is the opposite drawer, so
            // for i = 0 this checks the right side.
            assertFalse(main.mDrawerLayout.isDrawerOpen(drawers[1 - i]));
            page.send(actions[i][1], null);
            settle(main);
            assertFalse(actions[i][1], main.mDrawerLayout.isDrawerOpen(drawers[i]));
        }
    }

    /**
     * Parses a call sent to the page and returns its "action" field; a string that is not a JSON
     * object, or has no such field, throws JSONException.
     */
    private static String action(String callToPage) throws JSONException {
        return new JSONObject(callToPage).getString("action");
    }

    /** Runs the drawer's slide animation: Robolectric has no renderer, so the frames are drawn here. */
    private static void settle(MainActivity main) {
        // Drawing only needs a canvas; the 1×1 bitmap's pixels are never read.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms advance the main looper's clock by 960 ms. Each frame redraws the
        // decor view so the drawer's animation callbacks run and it reaches its end state.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            main.getWindow().getDecorView().draw(canvas);
        }
    }
}
