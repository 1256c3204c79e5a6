/*
 * Declares the main screen's roles: a model that holds the bottom tab bar's state, a view that
 * hosts web-page fragments, side panes, dialogs and the tab bar, and a presenter that handles tab
 * clicks, fragment refreshes and page switches.
 */
package com.jalnofen.www.actmain;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalnofen.www.BasePresenter;
import com.jalnofen.www.BaseView;
import com.jalnofen.www.data.modelBean.AppInfoItemsModel;
import com.jalnofen.www.view.TabMenuView;

import java.util.ArrayList;

public interface MainContract {

    interface Model {

        /**  外部获取方法，直接获得数据 */
        int backMenuIndex();

        /**
         * MainModel returns an empty string for a negative position and otherwise reads the tab
         * list that appInfoFormat built.
         */
        String backMenuUrlByIndex(int position);

        ArrayList<TabMenuView> backMenuViewList();

        String backMenuBgColor();

        AppInfoItemsModel backAppInfoModel();

        boolean backBulgeShowOrHidden();

        int backMenuTabSize();

        String backQiNiuUrl();

        /** 设置属性 */
        void setMenuIndex(int index);

        /** 初始化底部栏数据 */
        void appInfoFormat();

        /**
         * MainModel posts an EventBus event that carries the fragment's tag.
         */
        void pageReFresh(Fragment fragment);
    }

    interface View extends BaseView<Presenter> {

        void setLoadingIndicator(boolean active);

        /**
         * percent is the side pane's width as a share of the screen width.
         */
        void addFragmentToSide(int addLayoutId, String url, int percent);

        /**
         * colNum is the number of tabs; tabBg is the tab bar's background colour.
         */
        void initMenuTab(int colNum, String tabBg);

        void addMenuToLayout(TabMenuView tab);

        /**
         * url is passed as given, without parsing here.
         */
        void executeBulgeClick(String url);

        void setSpecialBulgeImage(String imageUrl);

        void removeFragment(Fragment fragment);

        void xzAction_intentToMap(Bundle bundle);

        void showMenuFragment(Fragment fragment);

        void hideMenuFragment(Fragment fragment);

        void addMenuFragment(String url, String tag);

        Fragment findFragmentByTag(String tag);

        void xzIntentFragment(Bundle args);

        void showAlertDialog(String msg);

        void checkUpdate();
    }

    interface Presenter extends BasePresenter {

        /**
         * MainModel calls this with the clicked tab's index and URL only when that tab is not
         * already current; a click on the current tab calls xzAction_refreshMenuFragment instead.
         */
        void onMenuTabClickListener(int pageIndex, String url);

        void initAppInfo();

        /**
         * MainModel calls this from appInfoFormat with the home URL, before its tab list is
         * filled.
         */
        void addMenuFragment(String url, int pageIndex);

        void setSpecialBulgeImage(String imageUrl, String link);

        void initMenuTab();

        void addFragmentToSide(int addLayoutId, String url, int percent);

        void xzAction_refreshMenuFragment();
        /**
         * 当前界面
         * @param tabId  tabId
         */
        void xzAction_currentPage(int tabId);
        /**
         * 打开指定界面
         * @param index  index
         */
        void xzAction_showSpecifiedMainPage(int index);
        /**
         * 返回并刷新上一个界面
         */
        void xzAction_backAndRefresh();
    }
}
