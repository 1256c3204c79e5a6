/*
 * Checks how a page path turns into the HTML loaded into a PageWebFragment's WebView. The HTML is
 * filled from the bundled manifest with the page's URL, path, template and components, or fetched
 * from a backend for pages not bundled. Tests open a PageActivity, or the main screen, wait for
 * loadDataWithBaseURL on the shadowed WebView, and then inspect that HTML and the toolbar.
 * finishLoad plays the WebView's page-finished event, after which the bridge script is loaded and
 * the page's settings apply. Other tests cover the home tab's location text and pull-down refresh,
 * WebView pause and destroy with the screen, and off-domain URLs that open the built-in browser.
 */
package com.jalnofen.www;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.jalnofen.www.actbrowser.CustomBrowserActivity;
import com.jalnofen.www.actpage.PageActivity;
import com.jalnofen.www.data.Constant;
import com.jalnofen.www.fragpageweb.PageWebFragment;
import com.jalnofen.www.fragpageweb.WebViewJavascriptBridge;
import com.jalnofen.www.utils.MyGetCurrentLocationUtils;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** A page URL becomes HTML built from assets/manifest, loaded into the WebView and joined to its script. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebViewShadow.class)
public class PageBuildTest {

    @Before
    public void freshLocationClient() throws Exception {
        // the app keeps one location client for its life; each test here runs a new application
        Field instance = MyGetCurrentLocationUtils.class.getDeclaredField("instance");
        // The field is static, so set takes null as its target object.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Checks before sleeping, so a condition already true returns at once; up to 1000 tries of
        // 10 ms, about 10 s, before the test fails.
        for (int tries = 0; tries < 1000; tries++) {
            if (done.getAsBoolean()) return;
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        fail("timed out");
    }

    private static ShadowWebView.LoadDataWithBaseURL loaded(PageHarness page) throws InterruptedException {
        // Waits until the fragment has loaded HTML into the WebView, then returns that load's data
        // and base URL.
        await(() -> shadowOf(page.webView).getLastLoadDataWithBaseURL() != null);
        return shadowOf(page.webView).getLastLoadDataWithBaseURL();
    }

    private static PageActivity openPage(String url) {
        return pageController(url).get();
    }

    private static ActivityController<PageActivity> pageController(String url) {
        Bundle bundle = new Bundle();
        // The page's own URL plus an empty REQUEST_DATA, carried in the bundle that PageActivity
        // reads from its intent.
        bundle.putString(Constant.PAGE_URL, url);
        bundle.putString(Constant.REQUEST_DATA, "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PageActivity.class)
                .putExtra(Constant.XZ_PAGE_BUNDLE, bundle);
        // setup() runs the activity through to resumed before the test uses it.
        return Robolectric.buildActivity(PageActivity.class, intent).setup();
    }

    private static String bridgeScript(Context context) throws Exception {
        // Reads the bridge script asset and adds the "javascript:" prefix, giving the exact string
        // the WebView is expected to load.
        return "javascript:" + WebViewJavascriptBridge.convertStreamToString(
                context.getAssets().open(WebViewJavascriptBridge.BRIDGE_JS));
    }

    private static void finishLoad(PageHarness page) {
        // Robolectric's WebView does not load pages, so the client's onPageFinished is called
        // directly with the manifest base URL.
        shadowOf(page.webView).getWebViewClient().onPageFinished(page.webView, "file:///android_asset/manifest/");
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pageHtmlIsBuiltFromTheManifestWithItsJsonAndGetsTheBridgeOnEachLoad() throws Exception {
        PageHarness page = PageHarness.of(openPage("/pages/shop/cart/cart"));
        ShadowWebView.LoadDataWithBaseURL load = loaded(page);
        assertEquals("file:///android_asset/manifest/", load.baseUrl);
        assertTrue(load.data.startsWith("<!DOCTYPE html>"));
        // No "{{" placeholder from the template is left unfilled.
        assertFalse(load.data.contains("{{"));
        // The /pages/shop/cart/cart path becomes a URL with the /p/ prefix, and a path with no
        // leading slash.
        assertTrue(load.data.contains("url: 'http://www.appsite.example/p/shop/cart/cart'"));
        assertTrue(load.data.contains("path: 'pages/shop/cart/cart'"));
        assertTrue(load.data.contains("template: {\"html\":\"<h3>购物车<\\/h3>"));
        assertTrue(load.data.contains("components: {}"));
        assertEquals("购物车", page.fragment.titleToolBar.getText().toString());
        // Pull-down refresh stays enabled until the page finishes loading.
        assertTrue(page.fragment.swipeLay.isEnabled());

        String script = bridgeScript(page.activity);
        finishLoad(page);
        // Once loading finishes, the page's settings turn pull-down refresh off.
        assertFalse("enablePullDownRefresh false", page.fragment.swipeLay.isEnabled());
        finishLoad(page);
        // The bridge script is loaded on every finished load, so two finishes give exactly two
        // loads of it.
        assertEquals(2, page.shadow().loadedUrls.stream().filter(script::equals).count());
    }

    @Test
    public void homeTabHasItsComponentTheLocatedPlaceASearchButtonAndPullDownRefresh() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Last known GPS fix, stamped with the current time, which the home tab's location lookup
        // reads.
        Location bund = new Location(LocationManager.GPS_PROVIDER);
        bund.setLatitude(31.2400);
        bund.setLongitude(121.4906);
        bund.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, bund);

        PageHarness home = PageHarness.main();
        assertTrue(loaded(home).data.contains("components: {\"xz-notice\":\"<p class=\\\"notice\\\">欢迎使用"));
        PageWebFragment fragment = home.fragment;
        // The place name found for these coordinates appears in the toolbar's left text.
        assertEquals("外滩", fragment.leftTextToolBar.getText().toString());
        assertEquals(View.VISIBLE, fragment.leftTextToolBar.getVisibility());
        assertEquals(View.VISIBLE, fragment.rightImgToolBar.getVisibility());

        finishLoad(home);
        assertTrue(fragment.swipeLay.isEnabled());
        // Finishing a pull sends the page a "pagePullDownRefresh" call.
        pullDown(fragment.swipeLay);
        assertEquals("pagePullDownRefresh", new JSONObject(home.lastCallToPage()).getString("action"));
    }

    @Test
    public void pageNotBundledComesFromTheBackend() throws Exception {
        // Stopped in the finally block even when an assertion fails, so no other test sees it
        // running.
        HttpServer backend = BackendCallsTest.startBackendStandIn();
        try {
            String data = loaded(PageHarness.of(openPage("/pages/shop/goods/goods"))).data;
            // The fetched page's HTML embeds the path as JSON, with each slash escaped as "\/".
            assertTrue(data.contains("<p>\\/pages\\/shop\\/goods\\/goods<\\/p>"));
            assertTrue(data.contains("url: 'http://www.appsite.example/p/shop/goods/goods'"));
        } finally {
            BackendCallsTest.stopBackendStandIn(backend);
        }
    }

    @Test
    public void pageWebViewPausesWithTheScreenAndIsDestroyedWithThePage() throws Exception {
        ActivityController<PageActivity> controller = pageController("/pages/shop/cart/cart");
        PageHarness page = PageHarness.of(controller.get());
        PageWebFragment unhinted = PageWebFragment.newInstance("/pages/shop/cart/cart", false, "", false);
        unhinted.setUserVisibleHint(false); // its presenter is never made: resumed, paused and destroyed all the same
        // commitNow attaches the fragment before the pause that follows.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, unhinted).commitNow();
        controller.pause();
        // Pausing the screen pauses the page's WebView.
        assertTrue(shadowOf(page.webView).wasOnPauseCalled());
        controller.stop().destroy();
        // Destruction is awaited because the WebView may be destroyed in work posted after
        // destroy() returns.
        await(() -> shadowOf(page.webView).wasDestroyCalled());
    }

    @Test
    public void urlOutsideTheDomainListOpensTheBuiltInBrowser() throws Exception {
        PageActivity activity = openPage("https://other.example/shop?id=1");
        // One-element array, because the lambda can only assign to an array slot, not to a local
        // variable.
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(CustomBrowserActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("https://other.example/shop?id=1", next[0].getStringExtra(Constant.PAGE_URL));
    }

    /** What a finished pull on the layout does: SwipeRefreshLayout calls the listener the page set. */
    private static void pullDown(SwipeRefreshLayout swipe) throws Exception {
        // Reads SwipeRefreshLayout's private mListener field, so this depends on that field name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        ShadowLooper.idleMainLooper();
    }
}
