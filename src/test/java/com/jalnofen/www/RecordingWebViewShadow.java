package com.jalnofen.www;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** Keeps every URL loaded into a WebView, so a test reads all the bridge's answers, not just the last. */
@Implements(WebView.class)
public class RecordingWebViewShadow extends ShadowWebView {
    public final List<String> loadedUrls = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        loadedUrls.add(url);
        super.loadUrl(url);
    }
}
