/*
 * Contract for the in-app browser screen. The View loads pages, opens the system browser and
 * manages the more menu. The Presenter exposes the menu actions and where the page came from. The
 * Model supplies the URL and the from-advert flag.
 */
package com.jalnofen.www.actbrowser;

import com.jalnofen.www.BasePresenter;
import com.jalnofen.www.BaseView;

public interface CustomBrowserContract {

    interface View extends BaseView {
        void initView();

        void loadWebView(String pathUrl);

        void gotoSystemBrowser(String pathUrl);

        void showMoreDialog();

        void dismissDialog();

    }

    interface Presenter extends BasePresenter {

        void intentToSystemBrowser();

        void copyPathUrlToClipboard();

        Boolean onFromAdvertPage();

    }


    interface Model {
        String backPathUrl();

        Boolean backFromAdvert();

    }
}
