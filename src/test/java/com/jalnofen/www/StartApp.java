/*
 * Walks through the app from its launch without a device. It starts a local HTTP backend and a
 * separate Qiniu process, then builds SplashActivity from a launcher intent. It loops, building
 * each activity that the previous one started and printing each screen's class name, until no
 * activity is started. On the guide screen it pages to the last item and clicks to move on. After
 * a pause it prints the tag and base URL of the WebView in each visible fragment, and the finally
 * block ends the process and the server even when a step throws.
 */
package com.jalnofen.www;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import com.jalnofen.www.actguide.GuideActivity;
import com.jalnofen.www.actmain.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start command (see README): starts the backend and Qiniu stand-ins, launches SplashActivity as the
 * launcher does, follows each started activity (waiting for the splash's backend answers and the advert's
 * countdown) and prints the screen that is up and the page loaded in its WebView. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        com.sun.net.httpserver.HttpServer server = backend.Backend.start(0);
        Process qiniu = MediaTest.startQiniuStandIn(server, java.nio.file.Files.createTempDirectory("qiniu").toFile());
        try {
            // The intent carries the same action and category as a launcher's, so the splash
            // screen sees a normal launch.
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName("com.jalnofen.www", "com.jalnofen.www.actsplash.SplashActivity");
            Activity activity = Robolectric.buildActivity(
                    com.jalnofen.www.actsplash.SplashActivity.class, launch).setup().get();
            System.out.println("screen: " + activity.getClass().getSimpleName());
            Intent next;
            while ((next = nextStarted(activity)) != null) {
                // asSubclass throws ClassCastException at once if the started component is not an
                // Activity, rather than failing later in buildActivity.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class);
                activity = Robolectric.buildActivity(type, next).setup().get();
                ShadowLooper.idleMainLooper();
                System.out.println("screen: " + type.getSimpleName());
                if (activity instanceof GuideActivity) {
                    ViewPager pager = activity.findViewById(R.id.viewpager_guideAct);
                    // The guide only moves on after a click, so the pager jumps to its last item
                    // and the last child is clicked; the activity this starts is picked up by the
                    // next round of the loop.
                    pager.setCurrentItem(pager.getAdapter().getCount() - 1);
                    ShadowLooper.idleMainLooper();
                    pager.getChildAt(pager.getChildCount() - 1).performClick();
                }
            }
            // One second of real time lets work on other threads finish, and idling then delivers
            // what they posted to the main thread.
            Thread.sleep(1000);
            ShadowLooper.idleMainLooper();
            if (activity instanceof FragmentActivity) {
                for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                    View view = fragment.getView();
                    WebView web = view == null ? null : findWebView(view);
                    if (web != null && fragment.isVisible()) {
                        System.out.println("page: " + fragment.getTag() + " "
                                + shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
                    }
                }
            }
        } finally {
            qiniu.destroy();
            server.stop(0);
        }
    }

    /** The activity this one starts, once the backend or a timer has answered (at most 10 s); main starts none. */
    private static Intent nextStarted(Activity activity) throws InterruptedException {
        // The polling stops after 500 rounds of 20 ms, which is 10 s; MainActivity skips polling
        // entirely, and the final call returns null there unless it has started something, which
        // ends the loop in start.
        for (int i = 0; i < 500 && !(activity instanceof MainActivity); i++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(20);
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * A depth-first search that returns the first WebView found, or null if the tree holds none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
