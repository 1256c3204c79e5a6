/*
 * Tests how PageActivity stacks page fragments as the page script sends navigation actions, and
 * which result it hands back to the main screen. Each test first builds a stack through stack():
 * main's home page sends navigateTo, the intent it starts for a result is kept and used to build a
 * PageActivity, and every further page is opened from the page just below it. pages() and calls()
 * let the looper run, then read the fragment list and the calls each page's WebView received.
 * resultToMain() feeds the finished activity's result back into main with that same intent.
 */
package com.jalnofen.www;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import com.jalnofen.www.actbrowser.CustomBrowserActivity;
import com.jalnofen.www.actpage.PageActivity;
import com.jalnofen.www.data.Constant;
import com.jalnofen.www.data.XzConfig;
import com.jalnofen.www.fragpageweb.PageWebFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page stack in PageActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebViewShadow.class)
public class PageStackTest {

    private static final String CART = "/pages/shop/cart/cart";
    private static final String USER = "/pages/user/userCenter/userCenter";
    private static final String ORDERS = "/pages/shop/orderList/orderList";
    /**
     * The exact message a page gets when it is on top again; it is compared as a string, so its
     * key order matters.
     */
    private static final String PAGE_SHOW = "{\"data\":\"\",\"action\":\"pageShow\"}";

    /**
     * Set by stack() and read by resultToMain(), so resultToMain() only works after stack() has
     * run in the same test.
     */
    private PageHarness home;
    private Intent started;

    /**
     * Runs both before and after each test because the two Constant fields are static, and a
     * dialog result stored by one test would otherwise reach the next.
     */
    @Before
    @After
    public void clearDialogBridge() {
        Constant.IS_DIALOG_BRIDGE = false;
        Constant.dialogBridgeStr = "";
    }

    /** How a page names another in-app page to navigateTo: the site address of its /pages path. */
    private static String link(String page) {
        // Example: CART with "/pages" cut off is "/shop/cart/cart"; this is put after
        // XzConfig.replaceHttp and wrapped in quotes, so it goes into the message as a JSON
        // string.
        return "\"" + XzConfig.replaceHttp + page.substring("/pages".length()) + "\"";
    }

    /** A moment passes between taps, so pages opened one after another get their own tags. */
    private static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The main screen's home page opens the first page, each page then navigateTo the next. */
    private List<PageHarness> stack(String... pages) {
        // A fresh main screen on every call, so each pass of a loop that calls stack() starts from
        // nothing.
        home = PageHarness.main();
        home.send("navigateTo", link(pages[0]));
        // The first page must be started for a result with XZ_REQUEST_CODE, or main would never
        // get its result; the intent is kept in started for resultToMain().
        ShadowActivity.IntentForResult forResult = shadowOf(home.activity).getNextStartedActivityForResult();
        assertEquals(Constant.XZ_REQUEST_CODE, forResult.requestCode);
        started = forResult.intent;
        PageActivity activity = Robolectric.buildActivity(PageActivity.class, started).setup().get();
        List<PageHarness> harnesses = new ArrayList<>();
        harnesses.add(PageHarness.of(activity));
        // Later pages are opened by the page added just before and stay in the same PageActivity,
        // where PageHarness.of picks the newest visible page. For example, stack(CART, USER) gives
        // index 0 for CART and index 1 for USER, both in one activity.
        for (int i = 1; i < pages.length; i++) {
            later();
            harnesses.get(i - 1).send("navigateTo", link(pages[i]));
            harnesses.add(PageHarness.of(activity));
        }
        return harnesses;
    }

    /** Hands the finished PageActivity's result to main; returns the calls main's home page got from it. */
    private List<String> resultToMain(FragmentActivity page) {
        // The count taken first lets only the calls caused by this result be returned, because
        // calls() parses every URL loaded so far.
        int before = calls(home).size();
        // Delivers the result to main as though the PageActivity had just finished, with started
        // as the intent main sent.
        shadowOf(home.activity).receiveResult(started, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        later();
        return calls(home).subList(before, calls(home).size());
    }

    /** The pages left in the activity, bottom first. */
    private static List<String> pages(FragmentActivity activity) {
        // Letting the looper run first means pending adds and pops are done. The fragment list
        // keeps the order pages were added in, and fragments that are not pages are skipped.
        later();
        List<String> urls = new ArrayList<>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PageWebFragment) urls.add(((PageWebFragment) f).pageUrl);
        }
        return urls;
    }

    /** The data of every call the app made into the page, oldest first. */
    private static List<String> calls(PageHarness page) {
        List<String> calls = new ArrayList<>();
        // Only messages with handlerName are calls into the page; answers to the page's own
        // callbacks carry responseId and are left out.
        for (JSONObject m : page.messages()) if (m.has("handlerName")) calls.add(m.optString("data"));
        return calls;
    }

    @Test
    public void navigateToStacksPagesAndTheBackKeyUnwindsThemToMain() {
        List<PageHarness> p = stack(CART, USER);
        FragmentActivity activity = p.get(0).activity;
        assertEquals(Arrays.asList(CART, USER), pages(activity));
        // An address outside the site opens CustomBrowserActivity rather than adding a page, which
        // is why the back key below still pops USER first.
        p.get(1).send("navigateTo", "\"https://elsewhere.example/a\"");
        Intent browser = PageHarness.nextStarted(activity);
        assertEquals(CustomBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://elsewhere.example/a", browser.getStringExtra(Constant.PAGE_URL));

        activity.onBackPressed();
        assertEquals(Arrays.asList(CART), pages(activity));
        assertEquals(PAGE_SHOW, p.get(0).lastCallToPage());
        // Back on the last page finishes the activity with XZ_RESULT_CODE_BACK_CURRENT_PAGE, which
        // main answers with a single pageShow.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Constant.XZ_RESULT_CODE_BACK_CURRENT_PAGE, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList(PAGE_SHOW), resultToMain(activity));
    }

    @Test
    public void aPageOpenedAfterTheActivityStateIsSavedIsStillAdded() {
        FragmentActivity activity = stack(CART).get(0).activity;
        // The activity's state is saved as on going to the background; a navigateTo sent after
        // that must still grow the stack.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(activity, new Bundle());
        later();
        PageHarness.of(activity).send("navigateTo", link(USER));
        assertEquals(Arrays.asList(CART, USER), pages(activity));
    }

    @Test
    public void navigateBackPopsDeltaPagesMinusOneKeepsTheFirstAndPastTheLastFinishes() {
        List<PageHarness> p = stack(CART, USER, ORDERS, USER);
        FragmentActivity activity = p.get(0).activity;
        // From four pages, a delta of 2 pops ORDERS and the top USER, leaving CART and the first
        // USER.
        p.get(3).send("navigateBack", "{\"delta\":2}");
        assertEquals(Arrays.asList(CART, USER), pages(activity));
        assertEquals(PAGE_SHOW, p.get(1).lastCallToPage());

        later();
        p.get(1).send("navigateTo", link(ORDERS));
        // A delta of -1 from CART, USER, ORDERS pops everything except the first page, and the
        // activity stays open.
        PageHarness.of(activity).send("navigateBack", "{\"delta\":-1}");
        assertEquals(Arrays.asList(CART), pages(activity));
        assertEquals(PAGE_SHOW, p.get(0).lastCallToPage());
        assertFalse(activity.isFinishing());

        // navigateBack with no data on a single page finishes with RESULT_CANCELED, unlike the
        // back key.
        p.get(0).send("navigateBack", null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void backAndFreshClosesTheTopPageAndRefreshesTheOneBelowOrMainAndReloadRefreshesThePage() {
        List<PageHarness> p = stack(CART, USER);
        FragmentActivity activity = p.get(0).activity;
        // reload does not load the page again; it sends pagePullDownRefresh to the same page.
        p.get(1).send("reload", null);
        assertEquals("{\"data\":\"\",\"action\":\"pagePullDownRefresh\"}", p.get(1).lastCallToPage());

        p.get(1).send("backAndFresh", null);
        assertEquals(Arrays.asList(CART), pages(activity));
        assertEquals(PAGE_SHOW, p.get(0).lastCallToPage());

        // On the last page, backAndFresh finishes with XZ_RESULT_CODE_REFRESH rather than popping.
        p.get(0).send("backAndFresh", null);
        assertTrue(activity.isFinishing());
        assertEquals(Constant.XZ_RESULT_CODE_REFRESH, shadowOf(activity).getResultCode());
        // every result refreshes main's current page; this one refreshes it once more
        assertEquals(Arrays.asList(PAGE_SHOW, PAGE_SHOW), resultToMain(activity));
    }

    @Test
    public void closePrevTabClosesThatManyPagesFromTheTopAndAllOfThemFinishes() {
        List<PageHarness> p = stack(CART, USER, ORDERS);
        FragmentActivity activity = p.get(0).activity;
        // The data is a bare count: 1 closes only the top page of three.
        p.get(2).send("closePrevTab", "1");
        assertEquals(Arrays.asList(CART, USER), pages(activity));
        // A count of 5, higher than the two pages left, changes nothing and leaves the activity
        // open.
        p.get(1).send("closePrevTab", "5");
        assertEquals(Arrays.asList(CART, USER), pages(activity));
        assertFalse(activity.isFinishing());
        // A count equal to the number of pages finishes the activity.
        p.get(1).send("closePrevTab", "2");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void switchTabReLaunchAndBackToHomeReturnToMainAtThatTab() {
        // Each row is the action, the path sent, and the page main must show afterwards. The paths
        // come in three forms: with no leading slash, starting with ../../, and starting with
        // /pages. In the last row the page is not a tab, and main shows its home index page.
        String[][] cases = {
                {"switchTab", "\"shop/cart/cart\"", CART},
                {"reLaunch", "\"../../user/userCenter/userCenter\"", USER},
                {"backToHome", "\"/pages/shop/orderList/orderList\"", ORDERS},
                {"reLaunch", "\"/pages/shop/detail/detail\"", "/pages/home/index/index"},
        };
        for (String[] c : cases) {
            PageHarness page = stack(USER).get(0);
            page.send(c[0], c[1]);
            // The path sent is the assertion message, so a failure names its case.
            assertTrue(c[1], page.activity.isFinishing());
            assertEquals(c[1], Constant.XZ_RESULT_CODE_BACK_MAIN, shadowOf(page.activity).getResultCode());
            resultToMain(page.activity);
            assertEquals(c[1], c[2], PageHarness.of(home.activity).fragment.pageUrl);
        }
    }

    @Test
    public void theBackKeyHandsAStoredDialogResultToThePageThatOpenedTheDialogOnceThenNavigateBackTakesItsDelta() {
        List<PageHarness> p = stack(CART, USER, ORDERS, USER);
        FragmentActivity activity = p.get(0).activity;
        // The top page stores a dialog result, which clearDialogBridge resets between tests.
        p.get(3).send("dialogBridge", "{\"picked\":\"red\"}");
        activity.onBackPressed();
        // The page below the closed one gets the dialog result first, then pageShow.
        assertEquals(Arrays.asList(
                "{\"action\":\"dialogBridge\",\"data\":{\"picked\":\"red\"},\"success\":true,\"errorMessage\":\"\"}",
                PAGE_SHOW), calls(p.get(2)));
        // A delta of 2 from ORDERS leaves only CART, and CART gets only pageShow, so the stored
        // result is not handed on a second time.
        p.get(2).send("navigateBack", "{\"delta\":2}");
        assertEquals(Arrays.asList(CART), pages(activity));
        assertEquals(Arrays.asList(PAGE_SHOW), calls(p.get(0)));
    }
}
