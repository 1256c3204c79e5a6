/*
 * Extends the X5 WebView to pass scroll position changes to one optional callback, which runs
 * after the superclass has handled the change.
 */
package com.jalnofen.www.view;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

/**
 * X5 WebView，对外通知滚动位置。
 * 系统内核模式下内部 WebView 滚动时会回调外层的 onScrollChanged。
 */
public class MyWebView extends WebView {

    private OnScrollChangedCallback onScrollChangedCallback;

    public interface OnScrollChangedCallback {
        /** dx、dy 为当前水平、垂直滚动位置，dy == 0 即在页面顶部 */
        void onScroll(int dx, int dy);
    }

    public MyWebView(Context context) {
        super(context);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
        onScrollChangedCallback = callback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangedCallback != null) {
            // Only the new offsets l and t are passed on. A listener that needs deltas must
            // remember the previous values itself.
            onScrollChangedCallback.onScroll(l, t);
        }
    }
}
