/*
 * Drives the in-app browser view from a CustomBrowserModel built on the launching Intent. The
 * model supplies the page URL and whether the screen was reached from the advert page. The view is
 * told to load that URL, hand it to the system browser, or close its dialog. The view calls
 * subscribe after construction, and unSubscribe only dismisses the dialog.
 */
package com.jalnofen.www.actbrowser;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.jalnofen.www.utils.CommonUtils;
import com.jalnofen.www.utils.ToastUtils;

public class CustomBrowserPresenter implements CustomBrowserContract.Presenter {

    private final CustomBrowserContract.View xzView;
    private final CustomBrowserModel xzModel;

    public CustomBrowserPresenter(CustomBrowserContract.View view, Intent intent) {
        xzView = view;
        xzModel = new CustomBrowserModel(intent);
        // Registration happens in the constructor, so the view holds a presenter as soon as this
        // object exists.
        xzView.setPresenter(this);
    }

    @Override
    public void subscribe() {
        xzView.initView();
        xzView.loadWebView(xzModel.backPathUrl());
    }

    @Override
    public void unSubscribe() {
        xzView.dismissDialog();
    }

    @Override
    public void intentToSystemBrowser() {
        xzView.gotoSystemBrowser(xzModel.backPathUrl());
    }

    @Override
    public void copyPathUrlToClipboard() {
        Context context = CommonUtils.getContext();
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard label is null because only the URL text is used; the dialog is closed
        // after the toast.
        cmb.setPrimaryClip(ClipData.newPlainText(null, xzModel.backPathUrl()));
        ToastUtils.showShort(context, "已复制");
        xzView.dismissDialog();
    }

    @Override
    public Boolean onFromAdvertPage() {
        return xzModel.backFromAdvert();
    }
}
