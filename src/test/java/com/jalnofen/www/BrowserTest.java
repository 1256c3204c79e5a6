/*
 * Drives CustomBrowserActivity under Robolectric with a recording WebView shadow, in three ways.
 * It is opened from the main page's navigateTo call, opened directly by intent to test its
 * more-menu dialog and close button, and opened from the advert screen through PageActivity, where
 * back leads to MainActivity. Each activity started by a screen is taken with
 * PageHarness.nextStarted and built again with Robolectric, so the flow can be followed step by
 * step.
 */
package com.jalnofen.www;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnofen.www.actadvert.AdvertActivity;
import com.jalnofen.www.actbrowser.CustomBrowserActivity;
import com.jalnofen.www.actmain.MainActivity;
import com.jalnofen.www.actpage.PageActivity;
import com.jalnofen.www.data.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The built-in browser. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebViewShadow.class)
public class BrowserTest {

    /**
     * Two addresses outside the app's own domains, used as the first loaded URL and as a followed
     * link.
     */
    private static final String A = "https://elsewhere.example/a";
    private static final String B = "https://elsewhere.example/b";

    /**
     * Finds the WebView inside the browser's layout container and returns its recording shadow.
     */
    private static RecordingWebViewShadow web(CustomBrowserActivity browser) {
        return Shadow.extract(PageHarness.findWebView(browser.findViewById(R.id.webView_browserAct)));
    }

    @Test
    public void loadsTheUrlShowsProgressAndTitleAndBackGoesThroughHistoryThenCloses() {
        PageHarness home = PageHarness.main();
        // The URL is sent as a JSON string literal, which is why it is wrapped in quotes.
        home.send("navigateTo", "\"" + A + "\"");
        // Builds the browser from the intent that the main page started, so it gets the same
        // extras.
        CustomBrowserActivity browser = Robolectric.buildActivity(CustomBrowserActivity.class,
                PageHarness.nextStarted(home.activity)).setup().get();
        RecordingWebViewShadow shadow = web(browser);
        WebView webView = PageHarness.findWebView(browser.findViewById(R.id.webView_browserAct));
        assertEquals(A, shadow.getLastLoadedUrl());
        // A is pushed into the shadow's history here and B further down, so back has one earlier
        // page to return to.
        shadow.pushEntryToHistory(A);

        ProgressBar progress = browser.findViewById(R.id.progressBar_browserAct);
        // Progress below 100 shows the bar with that value, and 100 hides it.
        shadow.getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        shadow.getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, progress.getVisibility());
        shadow.getWebChromeClient().onReceivedTitle(webView, "Elsewhere");
        assertEquals("Elsewhere", ((TextView) browser.findViewById(R.id.title_browserAct)).getText().toString());

        // a link tapped in the page loads in the same view
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, B));
        assertEquals(B, shadow.getLastLoadedUrl());
        shadow.pushEntryToHistory(B);
        // a QQ chat link with no QQ installed: a toast, and the browser stays up
        shadowOf(browser.getApplication()).checkActivities(true);
        // The link still counts as handled, and the toast is the user's feedback.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "mqqwpa://im/chat?uin=1"));
        assertEquals("未安装QQ", ShadowToast.getTextOfLatestToast());

        // The close button stays hidden until the user has gone back once.
        View close = browser.findViewById(R.id.close_browserAct);
        assertEquals(View.GONE, close.getVisibility());
        // While there is an earlier entry, back calls goBack and the activity stays open. The next
        // back has nothing left to go back to, so it finishes the activity.
        browser.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertEquals(View.VISIBLE, close.getVisibility());
        assertFalse(browser.isFinishing());
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void menuOpensTheSystemBrowserCopiesTheLinkRefreshesAndCancelsAndCloseLeaves() {
        // Built directly with the URL and a false advert flag, so no page is involved.
        Intent intent = new Intent().setClassName("com.jalnofen.www", CustomBrowserActivity.class.getName())
                .putExtra(Constant.PAGE_URL, A).putExtra(Constant.XZ_FROM_ADVERT, false);
        CustomBrowserActivity browser = Robolectric.buildActivity(CustomBrowserActivity.class, intent).setup().get();
        View more = browser.findViewById(R.id.more_browserAct);

        more.performClick();
        // Each menu item below dismisses the dialog after doing its action.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.systemBrowser_popBrowser).performClick();
        Intent system = PageHarness.nextStarted(browser);
        assertEquals(Intent.ACTION_VIEW, system.getAction());
        assertEquals(A, system.getDataString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        more.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.copy_popBrowser).performClick();
        ClipboardManager clipboard = (ClipboardManager) browser.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(A, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        more.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.refresh_popBrowser).performClick();
        assertEquals(1, web(browser).getReloadInvocations());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        more.performClick();
        // Cancel only dismisses the dialog; the browser stays open until close is tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_popBrowser).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(browser.isFinishing());

        browser.findViewById(R.id.close_browserAct).performClick();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void openedFromTheAdvertBackGoesToMain() {
        // The advert screen reads its link from the adLink entry of the bundle stored under
        // XZ_BUNDLE, and tapping the image opens PageActivity.
        Bundle ad = new Bundle();
        ad.putString("adLink", A);
        Intent toAdvert = new Intent().setClassName("com.jalnofen.www", AdvertActivity.class.getName())
                .putExtra(Constant.XZ_BUNDLE, ad);
        AdvertActivity advert = Robolectric.buildActivity(AdvertActivity.class, toAdvert).setup().get();
        advert.findViewById(R.id.image_adAct).performClick();
        PageActivity page = Robolectric.buildActivity(PageActivity.class, PageHarness.nextStarted(advert)).setup().get();

        // the page finds the link outside the app's domains and hands it to the browser
        Intent toBrowser = null;
        // Polls for up to 10 seconds, idling the main looper on each pass, because the page hands
        // the link on asynchronously. nextStarted keeps returning null until something is started.
        for (long end = System.nanoTime() + 10_000_000_000L; toBrowser == null && System.nanoTime() < end; ) {
            ShadowLooper.idleMainLooper();
            toBrowser = PageHarness.nextStarted(page);
        }
        assertNotNull(toBrowser);
        assertEquals(CustomBrowserActivity.class.getName(), toBrowser.getComponent().getClassName());
        // The advert flag is carried into the browser and changes what back does there.
        assertTrue(toBrowser.getBooleanExtra(Constant.XZ_FROM_ADVERT, false));

        CustomBrowserActivity browser = Robolectric.buildActivity(CustomBrowserActivity.class, toBrowser).setup().get();
        // When opened from the advert, back starts MainActivity and finishes the browser instead
        // of going back through history.
        browser.onBackPressed();
        assertEquals(MainActivity.class.getName(), PageHarness.nextStarted(browser).getComponent().getClassName());
        assertTrue(browser.isFinishing());

        // The page opened from the advert also goes to MainActivity on back and finishes.
        page.onBackPressed();
        assertEquals(MainActivity.class.getName(), PageHarness.nextStarted(page).getComponent().getClassName());
        assertTrue(page.isFinishing());
    }
}
