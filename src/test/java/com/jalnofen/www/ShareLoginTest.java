/*
 * Checks the bridge's share and social sign-in actions as the page would call them: each test
 * opens the main screen through PageHarness, sends bridge messages, then reads the clipboard,
 * toasts, log lines and the number of messages the app has loaded back into the page. Each test
 * counts messages before and after its sends, and equal counts show that no share or sign-in
 * answered the page. The share test replaces RxJava's io scheduler and error handler, so the
 * @After step has to restore them.
 */
package com.jalnofen.www;

import android.content.ClipboardManager;
import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Share (copy, or a platform through Umeng) and social sign-in: the stand-ins find no platform app. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebViewShadow.class)
public class ShareLoginTest {
    private PageHarness page;

    @Before
    public void showPage() {
        page = PageHarness.main();
    }

    @After
    public void resetSchedulers() {
        // RxJavaPlugins is static, so without this reset the trampoline scheduler and the
        // collecting error handler would stay installed for every later test in the same JVM.
        RxJavaPlugins.reset();
    }

    @Test
    public void shareCopiesTheLinkOrSharesToThePlatformWithoutAnsweringThePage() {
        String url = "http://www.appsite.example/p/shop/goods/goods?id=3";
        // The copy share finishes on the main looper, which send idles, so the clipboard and the
        // "已复制" toast can be checked right away.
        page.send("share", "{\"type\":\"copy\",\"url\":\"" + url + "\"}");
        ClipboardManager clipboard = (ClipboardManager) page.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());

        // The share data is read on an io thread: run it in place so the stand-in's answer is in before the asserts;
        // a fault on the way ends in RxJava's error handler.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        List<Throwable> errors = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(errors::add);
        // The toast from the copy share is cleared here, so the assertNull at the end only sees
        // toasts raised by the three shares below.
        ShadowToast.reset();
        // The count is taken after the copy share, so the equality check below only covers the
        // three shares sent after this line.
        int before = page.messages().size();
        page.send("share", "{\"title\":\"T\"}"); // no platform: nothing is shared
        page.send("share", "{\"type\":\"weixin\",\"title\":\"T\",\"content\":\"C\",\"url\":\"" + url
                + "\",\"pagePath\":\"pages/shop/goods/goods?id=3\"}");
        // A third message form, with a numeric shareType and no type field, which must also end
        // without an answer or an error.
        page.send("share", "{\"shareType\":2,\"title\":\"T\",\"url\":\"" + url + "\"}");
        // Idling again runs anything the io work posted back to the main thread before the asserts
        // read the results.
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.emptyList(), errors);
        assertEquals(before, page.messages().size());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void socialAndWeixinLoginEndInTheSignInErrorWithoutAPageAnswer() {
        int before = page.messages().size();
        page.send("socialLogin", "{\"type\":\"qq\"}");
        page.send("weixinLogin", null);
        ShadowLooper.idleMainLooper();
        assertEquals(before, page.messages().size());
        // Exactly two entries means each sign-in logs once under "webViewInfo" and opening the
        // page logs nothing under that tag.
        assertEquals(2, ShadowLog.getLogsForTag("webViewInfo").size());
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("webViewInfo")) {
            assertTrue(item.msg, item.msg.contains("not installed"));
        }
    }
}
