/*
 * Builds GuideActivity and AdvertActivity straight from intents that carry a Constant.XZ_BUNDLE
 * and checks which screen each starts, what it stores and when it finishes. The guide's pages come
 * from the bundle's imgArray, and only the last page's tap moves on; with no images it goes
 * straight to main. The advert shows the image from adPage and counts down to main. Tapping its
 * image opens adLink in a PageActivity, or main when the link is empty, and tapping its timer
 * skips the countdown.
 */
package com.jalnofen.www;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnofen.www.actadvert.AdvertActivity;
import com.jalnofen.www.actguide.GuideActivity;
import com.jalnofen.www.actmain.MainActivity;
import com.jalnofen.www.actpage.PageActivity;
import com.jalnofen.www.data.Constant;
import com.jalnofen.www.data.XzConfig;
import com.jalnofen.www.utils.CommonUtils;
import com.jalnofen.www.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The guide and the advert, each screen built from the intent that opens it. */
@RunWith(RobolectricTestRunner.class)
public class GuideAdvertTest {

    private static Intent opening(Class<? extends Activity> screen, Bundle bundle) {
        // Makes the launching intent; a null bundle leaves the XZ_BUNDLE extra out entirely, which
        // the bare advert case depends on.
        Intent intent = new Intent(CommonUtils.getContext(), screen);
        if (bundle != null) intent.putExtra(Constant.XZ_BUNDLE, bundle);
        return intent;
    }

    /**
     * Puts the two keys the advert reads; null values are allowed and stored as null.
     */
    private static Bundle ad(String adPage, String adLink) {
        Bundle bundle = new Bundle();
        bundle.putString("adPage", adPage);
        bundle.putString("adLink", adLink);
        return bundle;
    }

    private static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Null when nothing was started, otherwise the started component's class name;
        // getNextStartedActivity takes the intent off the queue, so a second call sees the next
        // one.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void guidePagesThroughImagesAndOnlyTheLastTapStoresInstallAndLeaves() {
        Bundle bundle = ad("http://img.appsite.example/ad.png", "/pages/shop/cart/cart");
        // Three copies of one image give three pages; only the count matters here.
        bundle.putIntArray("imgArray", new int[]{R.mipmap.guide_five, R.mipmap.guide_five, R.mipmap.guide_five});
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, opening(GuideActivity.class, bundle))
                .setup().get();
        ViewPager pager = guide.findViewById(R.id.viewpager_guideAct);
        assertEquals(3, pager.getAdapter().getCount());

        // A tap on the first page starts nothing and does not mark the install as seen.
        pager.getChildAt(0).performClick();
        assertNull(shadowOf(guide).getNextStartedActivity());
        assertFalse(SharedPreferencesUtil.getBoolean(guide, Constant.INSTALL_NOT_FIRST, false));

        pager.setCurrentItem(2);
        // Idling lets the pager settle on the last page before its view is taken as the pager's
        // last child.
        ShadowLooper.idleMainLooper();
        pager.getChildAt(pager.getChildCount() - 1).performClick();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(AdvertActivity.class.getName(), next.getComponent().getClassName());
        Bundle toAdvert = next.getBundleExtra(Constant.XZ_BUNDLE);
        // The ad keys reach the advert unchanged inside its own XZ_BUNDLE.
        assertEquals("http://img.appsite.example/ad.png", toAdvert.getString("adPage"));
        assertEquals("/pages/shop/cart/cart", toAdvert.getString("adLink"));
        assertTrue(SharedPreferencesUtil.getBoolean(guide, Constant.INSTALL_NOT_FIRST, false));
        // The last tap also stores the current version code; the -1 default would show that
        // nothing was stored.
        assertEquals(CommonUtils.getVersionCode(), SharedPreferencesUtil.getInt(guide, Constant.APP_VERSION_CODE, -1));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void guideWithoutImagesSkipsStraightToMain() {
        // A bundle without imgArray skips the guide but still records the install flag.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class,
                opening(GuideActivity.class, ad(null, null))).setup().get();
        assertEquals(MainActivity.class.getName(), started(guide));
        assertTrue(guide.isFinishing());
        assertTrue(SharedPreferencesUtil.getBoolean(guide, Constant.INSTALL_NOT_FIRST, false));
    }

    @Test
    public void advertShowsImageAndCountsDownToMain() throws InterruptedException {
        AdvertActivity advert = Robolectric.buildActivity(AdvertActivity.class,
                opening(AdvertActivity.class, ad("http://img.appsite.example/ad.png", ""))).setup().get();
        assertNotNull(((ImageView) advert.findViewById(R.id.image_adAct)).getDrawable());
        TextView timer = advert.findViewById(R.id.timer_Act);
        String seen = timer.getText().toString();
        // The countdown runs on the real clock, so this polls for up to 500 × 20 ms, about 10 s,
        // idling the looper each time so posted ticks run. Text is appended only when it differs
        // from the end of seen, so repeated readings of the same tick do not pile up. For example,
        // readings 3s, 3s, 2s, 1s, 0s build 3s2s1s0s.
        for (int tries = 0; tries < 500 && !advert.isFinishing(); tries++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            if (!seen.endsWith(timer.getText().toString())) seen += timer.getText();
        }
        // The last three ticks must have been shown in order, with 0s just before the advert moved
        // on.
        assertTrue(seen, seen.endsWith("2s1s0s"));
        assertEquals(MainActivity.class.getName(), started(advert));
    }

    @Test
    public void advertImageTapOpensTheLinkInAPageOrMain() {
        // Each case is a link and the expected page URL: a relative path is prefixed with
        // XzConfig.baseUrl, an absolute URL passes through unchanged, and an empty link (null
        // expected) opens main instead of a page.
        String[][] cases = {
                {"/p/shop/cart/cart", XzConfig.baseUrl + "/p/shop/cart/cart"},
                {"https://other.example/sale", "https://other.example/sale"},
                {"", null}};
        for (String[] c : cases) {
            AdvertActivity advert = Robolectric.buildActivity(AdvertActivity.class,
                    opening(AdvertActivity.class, ad("http://img.appsite.example/ad.png", c[0]))).setup().get();
            advert.findViewById(R.id.image_adAct).performClick();
            Intent next = shadowOf(advert).getNextStartedActivity();
            assertTrue(advert.isFinishing());
            if (c[1] == null) {
                assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            } else {
                assertEquals(PageActivity.class.getName(), next.getComponent().getClassName());
                Bundle page = next.getBundleExtra(Constant.XZ_PAGE_BUNDLE);
                assertEquals(c[1], page.getString(Constant.PAGE_URL));
                // The page bundle flags that it was opened from the advert.
                assertTrue(page.getBoolean(Constant.XZ_FROM_ADVERT));
            }
        }
    }

    @Test
    public void advertTimerTapSkipsAndMissingBundleGoesToMain() {
        AdvertActivity advert = Robolectric.buildActivity(AdvertActivity.class,
                opening(AdvertActivity.class, ad("http://img.appsite.example/ad.png", "/p/x"))).setup().get();
        // Tapping the timer skips the rest of the countdown and goes to main at once.
        advert.findViewById(R.id.timer_Act).performClick();
        assertEquals(MainActivity.class.getName(), started(advert));
        assertTrue(advert.isFinishing());

        // finishing in onCreate: Android goes straight to onDestroy
        AdvertActivity bare = Robolectric.buildActivity(AdvertActivity.class,
                opening(AdvertActivity.class, null)).create().get();
        // With no bundle at all the advert still starts main and finishes.
        assertEquals(MainActivity.class.getName(), started(bare));
        assertTrue(bare.isFinishing());
    }
}
