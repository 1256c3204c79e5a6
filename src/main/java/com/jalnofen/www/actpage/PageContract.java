/*
 * Declares the three roles of the page screen. PageActivity implements View to add, remove and
 * close pages. PagePresenter implements Presenter to keep the page stack and answer back
 * navigation. PageModel implements Model to read the launch bundle.
 */
package com.jalnofen.www.actpage;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalnofen.www.BasePresenter;
import com.jalnofen.www.BaseView;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface PageContract {

    interface View extends BaseView<Presenter> {
        void setLoadingIndicator(boolean active);

        void showAlertDialog(String errorMsg);

        void finish_page(Boolean refresh);

        void initViews();

        void xzAddFragmentToLayout(String xzUrl,String tag,String xzRequestData);

        void xzAction_removeFragment(Fragment xzFragment);

        Fragment findFragmentByTag(String tag);

        void addFragmentToSide(int addLayoutId,String xzWebUrl,int percent);

        void closeSlideLayout();
    }

    interface Presenter extends BasePresenter{
        void onAddFragment(Bundle xzPageWebBundle);

        void onBackDeltaEvent(int delta);

        void xzAction_backAndRefresh();

        /**
         * Returns true when a page is still below the one removed, and false when the last page
         * was removed or none existed.
         */
        boolean onBackPressPresenter();

        void onRemoveSpecifiedPages(int delta);

        void onListAddFragment(Fragment fragment);

        /**
         * Here index counts from the bottom of the stack; it is not a number of pages to pop.
         */
        void xzAction_currentPage(int index);

        /**
         * True when the launch bundle marks entry from the advert screen; the view then opens
         * MainActivity instead of returning a result.
         */
        boolean onFromAdvertPage();

        void onBackButtonEvent();

        void addFragmentToSide(int addLayoutId,String xzWebUrl,int percent);
    }

    interface Model{
        Bundle backXzBundle();

        Boolean onFromAdvertAct();
    }
}
