/*
 * Runs the launch chain end to end against a local HTTP server started through BackendCallsTest
 * before each test and stopped after it. The chain is followed by taking each started intent and
 * building the next activity from it, so the guide, advert and main screens see exactly the data
 * their predecessor sent. Teardown also restores Backend.adPage and clears the toolbar and menu
 * objects that ToolBarAndMenuTabUtils holds statically, so one test's launch cannot leak into the
 * next.
 */
package com.jalnofen.www;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.jalnofen.www.actadvert.AdvertActivity;
import com.jalnofen.www.actguide.GuideActivity;
import com.jalnofen.www.actmain.MainActivity;
import com.jalnofen.www.actsplash.SplashActivity;
import com.jalnofen.www.actsplash.ToolBarAndMenuTabUtils;
import com.jalnofen.www.data.Constant;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;

import backend.Backend;

import static com.jalnofen.www.BackendCallsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The splash asks the backend stand-in for the app's setup; first run: guide → tap the last image → advert
 * (showing the served image) → main; a later run of the same version without an advert goes straight to main;
 * no backend → network dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private HttpServer backend;
    /**
     * Captured when the test object is made and restored after each test, since the first test
     * sets Backend.adPage to an empty string.
     */
    private final String adPage = Backend.adPage;

    @Before
    public void startBackend() throws IOException {
        backend = BackendCallsTest.startBackendStandIn();
    }

    @After
    public void stopBackend() {
        BackendCallsTest.stopBackendStandIn(backend);
        Backend.adPage = adPage;
        // These static objects would otherwise survive into the next test's splash.
        ToolBarAndMenuTabUtils.setToolBarObj(null);
        ToolBarAndMenuTabUtils.setMenuObj(null);
    }

    /** The activity {@code from} starts once the network or a timer answers. */
    private static Intent started(Activity from, Class<? extends Activity> expected) {
        // A lambda can only capture effectively final locals, so the found intent is kept in a
        // one-element array; storing it matters because getNextStartedActivity removes the intent
        // from the queue.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private static int centre(ImageView image) {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The colour of the centre pixel tells the served image apart from any other drawable
        // shown first.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void firstRunShowsGuideThenAdvertThenMainAndLaterRunsWithoutAdvertGoStraightToMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent toGuide = started(splash, GuideActivity.class);
        assertTrue(splash.isFinishing());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, toGuide).setup().get();
        ViewPager pager = guide.findViewById(R.id.viewpager_guideAct);
        // The last page's index is the adapter count minus one.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        ShadowLooper.idleMainLooper();
        View lastPage = pager.getChildAt(pager.getChildCount() - 1);
        // performClick returns true only when a click listener is set, so this also proves the
        // last page has one.
        assertTrue(lastPage.performClick());
        Intent toAdvert = started(guide, AdvertActivity.class);
        // The advert's image address is the adPage the server served to the splash.
        assertEquals(adPage, toAdvert.getBundleExtra(Constant.XZ_BUNDLE).getString("adPage"));

        AdvertActivity advert = Robolectric.buildActivity(AdvertActivity.class, toAdvert).setup().get();
        ImageView image = advert.findViewById(R.id.image_adAct);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable && centre(image) == 0xFF1565C0); // ad.png, not splash
        Intent toMain = started(advert, MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        ShadowLooper.idleMainLooper();
        assertNotNull(main.findViewById(R.id.index_mainAct));
        // Main opens the home index page first.
        assertEquals("/pages/home/index/index", PageHarness.visiblePage(main).pageUrl);

        // An empty adPage means no advert; the guide already stored this version, so a new splash
        // goes straight to main.
        Backend.adPage = "";
        started(Robolectric.buildActivity(SplashActivity.class).setup().get(), MainActivity.class);
    }

    @Test
    public void withoutBackendTheSplashShowsItsNetworkDialogAndStays() {
        backend.stop(0); // the proxy port now refuses connections
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Without an answer from the server nothing is started, and the splash stays open behind
        // its dialog.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }
}
