/*
 * Reads the page bundle from the launching intent once and answers the presenter's questions about
 * it: which bundle to load first, and whether entry came from the advert screen.
 */
package com.jalnofen.www.actpage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalnofen.www.data.Constant;

public class PageModel implements PageContract.Model {

    private String TAG = "PageModelLog";

    PagePresenter xzPagePresenter;

    private Bundle xzBundle;
    private Context mContext;

    public PageModel(Context context, PagePresenter xzPresenter,Intent intent) {
        this.mContext = context;
        xzPagePresenter = xzPresenter;
        xzBundle = intent.getBundleExtra(Constant.XZ_PAGE_BUNDLE);
    }

    @Override
    public Bundle backXzBundle() {
        // This changes the stored bundle itself, so every later caller also sees showBackTopBar
        // set.
        xzBundle.putBoolean("showBackTopBar", true);//设置界面出现默认Top_bar
        return xzBundle;
    }

    @Override
    public Boolean onFromAdvertAct() {
        return xzBundle.getBoolean(Constant.XZ_FROM_ADVERT, false);
    }
}
