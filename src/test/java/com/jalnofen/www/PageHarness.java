package com.jalnofen.www;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jalnofen.www.actmain.MainActivity;
import com.jalnofen.www.fragpageweb.PageWebFragment;
import com.jalnofen.www.fragpageweb.WebViewJavascriptBridge;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives a page as its JavaScript would: calls the bridge's JavaScript interface with the handler
 * {@code xzBridge} and {@code {"action":..., "data":...}}, and reads back what the app loads into the WebView.
 * Tests using it need {@code @Config(shadows = RecordingWebViewShadow.class)}.
 */
public class PageHarness {
    private static final String PREFIX = "javascript:WebViewJavascriptBridge._handleMessageFromJava(";

    public final FragmentActivity activity;
    public final PageWebFragment fragment;
    public final WebView webView;
    private int callbackIds = 0;

    private PageHarness(FragmentActivity activity) {
        this.activity = activity;
        this.fragment = visiblePage(activity);
        this.webView = findWebView(fragment.getView());
    }

    /** The main screen as the launcher leaves it, its home tab up. */
    public static PageHarness main() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return new PageHarness(activity);
    }

    /** The page shown by an activity that is already up. */
    public static PageHarness of(FragmentActivity activity) {
        ShadowLooper.idleMainLooper();
        return new PageHarness(activity);
    }

    public RecordingWebViewShadow shadow() {
        return Shadow.extract(webView);
    }

    /** Sends {@code {"action":action,"data":data}} (data is raw JSON, or null for none); returns the callback id. */
    public String send(String action, String data) {
        String callbackId = "cb_" + (++callbackIds);
        String message = "{\"action\":\"" + action + "\"" + (data == null ? "" : ",\"data\":" + data) + "}";
        WebViewJavascriptBridge.JsInterface bridge =
                (WebViewJavascriptBridge.JsInterface) shadow().getJavascriptInterface(WebViewJavascriptBridge.INTERFACE_NAME);
        bridge.send("xzBridge", message, callbackId);
        ShadowLooper.idleMainLooper();
        return callbackId;
    }

    /** Every message the app has sent into the page so far, oldest first. */
    public List<JSONObject> messages() {
        List<JSONObject> messages = new ArrayList<>();
        for (String url : shadow().loadedUrls) {
            if (url.startsWith(PREFIX)) {
                try {
                    messages.add(new JSONObject(url.substring(PREFIX.length(), url.lastIndexOf(')'))));
                } catch (JSONException e) {
                    throw new AssertionError(url, e);
                }
            }
        }
        return messages;
    }

    /** The last answer given to any page callback, or null. */
    public String lastAnswer() {
        List<JSONObject> messages = messages();
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).has("responseId")) {
                return messages.get(i).optString("responseData");
            }
        }
        return null;
    }

    /** The last call the app made to the page's xzBridge handler (its data), or null. */
    public String lastCallToPage() {
        List<JSONObject> messages = messages();
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).has("handlerName")) {
                return messages.get(i).optString("data");
            }
        }
        return null;
    }

    /** The top page: pages stacked in one activity are all visible, the last added covers the others. */
    static PageWebFragment visiblePage(FragmentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof PageWebFragment && fragment.isVisible()) {
                return (PageWebFragment) fragment;
            }
        }
        throw new AssertionError("no page is shown in " + activity);
    }

    static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The activity that the given one started last, or null. */
    public static android.content.Intent nextStarted(Activity activity) {
        return org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
    }
}
