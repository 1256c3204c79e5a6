/*
 * Exercises the bridge's smaller actions through PageHarness, reading replies with lastAnswer and
 * calls into the page with messages. The helpers read the clipboard, and they request and grant
 * permissions through Robolectric shadows. openPage follows a navigateTo by building a
 * PageActivity from the intent that Robolectric recorded but did not start. Page HTML is parsed
 * off the main thread, so tests that check reloads poll with awaitHtml instead of idling once.
 */
package com.jalnofen.www;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.jalnofen.www.actmapedit.EditMapActivity;
import com.jalnofen.www.actpage.PageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bridge's small actions, called from the page's script. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebViewShadow.class)
public class SmallActionsTest {
    private static final String IN_APP = "\"http://www.appsite.example/p/shop/";

    private static String clip(PageHarness page) {
        ClipboardManager clipboard = (ClipboardManager) page.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static JSONObject answer(PageHarness page) throws Exception {
        return new JSONObject(page.lastAnswer());
    }

    /** Polls (the page is parsed on an io thread) until the page's WebView gets HTML other than {@code previous}. */
    private static Object awaitHtml(PageHarness page, Object previous) throws InterruptedException {
        // Compares by identity, so any new loadDataWithBaseURL call counts as a change even if the
        // HTML is equal; 1000 rounds of 10 ms give the parse about 10 s.
        for (int i = 0; i < 1000 && page.shadow().getLastLoadDataWithBaseURL() == previous; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertNotSame("no HTML loaded", previous, page.shadow().getLastLoadDataWithBaseURL());
        return page.shadow().getLastLoadDataWithBaseURL();
    }

    private static ShadowActivity.PermissionsRequest asked(Activity activity) {
        return shadowOf(activity).getLastRequestedPermission();
    }

    private static void grant(Activity activity) {
        ShadowActivity.PermissionsRequest request = asked(activity);
        // Grants on the application as well, so later permission checks agree with the result
        // delivered below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Robolectric does not answer a permission request itself, so the result is passed to the
        // activity with the request code it used, every permission marked granted.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        ShadowLooper.idleMainLooper();
    }

    private static PageActivity openPage(PageHarness from, String url) {
        from.send("navigateTo", IN_APP + url + "\"");
        // Robolectric only records the intent that navigateTo starts, so the PageActivity is built
        // from that intent here, as the system would launch it.
        return Robolectric.buildActivity(PageActivity.class, PageHarness.nextStarted(from.activity)).setup().get();
    }

    @Test
    public void smallActionsAnswerThePage() throws Exception {
        PageHarness page = PageHarness.main();
        page.send("copy", "{\"content\":\"order 42\"}");
        assertEquals("order 42", clip(page));
        // The copy action answers the page with data.confirm true; for copyLink only the clipboard
        // is checked.
        assertTrue(answer(page).getJSONObject("data").getBoolean("confirm"));
        page.send("copyLink", "{\"url\":\"http://www.appsite.example/p/a\"}");
        assertEquals("http://www.appsite.example/p/a", clip(page));

        // A fresh app reports 1; after setFirstLoad the same query reports 0.
        page.send("getFirstLoad", null);
        assertEquals(1, answer(page).getInt("data"));
        page.send("setFirstLoad", null);
        page.send("getFirstLoad", null);
        assertEquals(0, answer(page).getInt("data"));

        page.send("get", "\"pages/home/index/index.json\"");
        // get answers with the file's text as a JSON string, so the data is parsed a second time
        // to read the title, and a missing file answers with an empty string.
        assertEquals("首页", new JSONObject(answer(page).getString("data")).getString("navigationBarTitleText"));
        page.send("get", "\"pages/none.json\"");
        assertEquals("", answer(page).getString("data"));

        page.send("closePullDownRefresh", null);
        // The open and close actions switch swipeLay's enabled state, and stop ends the refresh
        // that was started by hand on the line before it.
        assertFalse(page.fragment.swipeLay.isEnabled());
        page.send("openPullDownRefresh", null);
        assertTrue(page.fragment.swipeLay.isEnabled());
        page.fragment.swipeLay.setRefreshing(true);
        page.send("stopPullDownRefresh", null);
        assertFalse(page.fragment.swipeLay.isRefreshing());

        page.send("getPermission", null);
        // Arrays.asList equality depends on order, so the request must list these six permissions
        // in exactly this order.
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(asked(page.activity).requestedPermissions));
    }

    @Test
    public void reloadOtherPagesParsesTheOtherTabsAgainNotTheSender() throws Exception {
        PageHarness home = PageHarness.main();
        // Clicking this view switches tabs within the same activity, and PageHarness.of then picks
        // the newly shown fragment, so home and cart are two pages of one MainActivity.
        home.activity.findViewById(R.id.repair_mainAct).performClick();
        PageHarness cart = PageHarness.of(home.activity);
        Object homeHtml = awaitHtml(home, null), cartHtml = awaitHtml(cart, null);
        // After reloadOtherPages, home must receive a new HTML object while cart keeps the same
        // one, so only the tabs other than the sender are parsed again.
        cart.send("reloadOtherPages", null);
        awaitHtml(home, homeHtml);
        assertSame(cartHtml, cart.shadow().getLastLoadDataWithBaseURL());
    }

    @Test
    public void dialogBridgeResultGoesToThePageBelowOnBack() throws Exception {
        PageActivity pages = openPage(PageHarness.main(), "cart/cart");
        PageHarness below = PageHarness.of(pages);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));   // pages are tagged by the clock
        below.send("navigateTo", IN_APP + "orderList/orderList\"");
        PageHarness top = PageHarness.of(pages);
        // Both pages sit in the same PageActivity: navigateTo stacked a second fragment on top of
        // the first instead of starting another activity.
        assertNotSame(below.fragment, top.fragment);
        top.send("dialogBridge", "{\"address\":\"No. 1 Road\"}");
        // Popping the top page must deliver its dialogBridge data to the page below, as a call
        // whose data string holds data.address and success true.
        pages.onBackPressed();
        ShadowLooper.idleMainLooper();
        boolean delivered = false;
        // The call is found by its content rather than its position, and the flag makes the test
        // fail if no message matched at all.
        for (JSONObject message : below.messages()) {
            String data = message.optString("data");
            if (data.contains("dialogBridge")) {
                JSONObject call = new JSONObject(data);
                assertEquals("No. 1 Road", call.getJSONObject("data").getString("address"));
                assertTrue(call.getBoolean("success"));
                delivered = true;
            }
        }
        assertTrue(delivered);
    }

    @Test
    public void gatedActionAsksTheActivityAndGoesOnWhenGranted() {
        PageHarness main = PageHarness.main();
        main.send("editAddress", "{\"title\":\"Home\"}");
        // editAddress asks only for coarse location, and it starts EditMapActivity once that
        // permission is granted.
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION),
                Arrays.asList(asked(main.activity).requestedPermissions));
        grant(main.activity);
        assertEquals(EditMapActivity.class.getName(), PageHarness.nextStarted(main.activity).getComponent().getClassName());

        // Denying the permission again makes the second page ask for it too; grant(pages) reads
        // the request from the PageActivity, so the request has to be made there and not on the
        // main activity.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        PageActivity pages = openPage(main, "cart/cart");
        PageHarness.of(pages).send("editAddress", "{\"title\":\"Home\"}");
        grant(pages);
        assertEquals(EditMapActivity.class.getName(), PageHarness.nextStarted(pages).getComponent().getClassName());
    }
}
