/*
 * Drives the main screen's bottom tab bar and its optional raised bulge button. It sits between a
 * MainContract.View, which owns the fragments, and a MainModel, which holds the tab data and the
 * current tab's index and URL. subscribe does its setup once per presenter: an update check on the
 * view, then model formatting, then reading the tab count, bulge flag, image base URL and tab
 * views. Tab fragments are tagged with their page URL, so a tab switch finds, adds, reshows or
 * replaces the chosen tab's fragment by that tag and hides the others. Refreshes reach the current
 * tab's fragment either as an EventBus PageRefresh post or through a direct refreshPage call.
 */
package com.jalnofen.www.actmain;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.jalnofen.www.data.Constant;
import com.jalnofen.www.data.XzConfig;
import com.jalnofen.www.fragpageweb.PageRefresh;
import com.jalnofen.www.fragpageweb.PageWebFragment;
import com.jalnofen.www.view.TabMenuView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 前端大图标和底部导航条代码信息
 */

public class MainPresenter implements MainContract.Presenter {

    private Boolean isShowMiddle = false;
    /**
     * Number of tab slots read from the model, one higher when the bulge button is shown.
     */
    private int tabNum;
    /**
     * Set after the first subscribe, so later subscribe calls skip the update check and the setup.
     */
    private boolean isOnResume = false;
    /**
     * Absolute link opened by a bulge click; it keeps its last value when a later call passes an
     * empty link.
     */
    private String bulgeMenuLink;
    private String xzQiNiuUrl;
    private ArrayList<TabMenuView> menuViews;
    private Context mContext;
    private MainModel xzModel;
    @Nullable
    private MainContract.View xzMainView;


    /**
     * The presenter registers itself with the view before it builds the model, which also receives
     * this presenter and the tab views.
     */
    public MainPresenter(MainContract.View taskView, Context context, TabMenuView[] tabMenuViews) {
        xzMainView = taskView;
        xzMainView.setPresenter(this);
        xzModel = new MainModel(context, this, tabMenuViews);
        mContext = context;
    }

    @Override
    public void subscribe() {
        if (!isOnResume) {
            xzMainView.checkUpdate();
            initAppInfo();
            isOnResume = true;
        }
    }

    @Override
    public void initAppInfo() {
        // Model formatting runs before initMenuTab, which then reads its values from the model.
        xzModel.appInfoFormat();
        initMenuTab();
    }

    @Override
    public void initMenuTab() {
        tabNum = xzModel.backMenuTabSize();
        // 是否显示特殊图标按钮
        boolean isShow = xzModel.backBulgeShowOrHidden();
        // 图片空间地址--七牛云图片
        xzQiNiuUrl = xzModel.backQiNiuUrl();
        // 获取底部菜单tab组成的数组
        menuViews = xzModel.backMenuViewList();
        // With the bulge shown, a model size of 4 gives tabNum 5; otherwise the view is told to
        // show a null image and bulgeMenuLink is left as it was.
        if (isShow) {
            tabNum++;
        } else {
            setSpecialBulgeImage(null, null);
        }
    }

    @Override
    public void setSpecialBulgeImage(String imageUrl, String link) {
        if (!TextUtils.isEmpty(link)) {
            bulgeMenuLink = !link.startsWith("http") ? XzConfig.baseUrl + link : link;
        }
        // The image is passed on even when the link was empty.
        xzMainView.setSpecialBulgeImage(imageUrl);
    }

    public void onBulgeImageClickListener() {
        // The link is null until a non-empty link has been set.
        xzMainView.executeBulgeClick(bulgeMenuLink);
    }

    @Override
    public void addFragmentToSide(int addLayoutId, String pageUrl, int percent) {
        xzMainView.addFragmentToSide(addLayoutId, pageUrl, percent);
    }

    @Override
    public void addMenuFragment(String pageUrl, int place) {
        xzMainView.addMenuFragment(pageUrl, pageUrl);
    }

    @Override
    public void onMenuTabClickListener(int place, String pcUrl) {
        // Walks the tabs by index: the tab whose URL matches pcUrl is shown and selected, and
        // every other tab has its fragment hidden and is unselected.
        for (int i = 0; i < tabNum; i++) {
            TabMenuView menuView = menuViews.get(i);

            if (pcUrl.equals(menuView.getMenuTabUrl())) {
                if (xzMainView.findFragmentByTag(pcUrl) == null) {
                    addMenuFragment(menuView.getMenuTabUrl(), place);
                } else {   //如果是打开相同Url的页面则是刷新页面，不同则删除fragment添加新的fragment
                    PageWebFragment mFragment = (PageWebFragment) xzMainView.findFragmentByTag(pcUrl);
                    // A fragment under this tag whose pageUrl differs from the tag is removed, and
                    // a new one is added instead of reshowing it.
                    if (pcUrl.equals(mFragment.pageUrl)) {
                        // Reshowing posts a refresh for place, updates the toolbar message count
                        // and stores the tag in Constant.menuTag.
                        xzMainView.showMenuFragment(mFragment);
                        xzAction_currentPage(place);
                        mFragment.setToolBarMsgNum();
                        Constant.menuTag = mFragment.getTag();
                    } else {
                        xzMainView.removeFragment(mFragment);
                        addMenuFragment(menuView.getMenuTabUrl(), place);
                    }

                }
                menuView.setSelect();
            } else {
                if (xzMainView.findFragmentByTag(menuView.getMenuTabUrl()) != null) {
                    Fragment mFragment = xzMainView.findFragmentByTag(menuView.getMenuTabUrl());
                    xzMainView.hideMenuFragment(mFragment);
                }
                menuView.setUnSelect();
            }

        }
    }

    /**
     * 网页返回刷新当前tab页面
     */
    @Override
    public void xzAction_backAndRefresh() {
        // Hands the model's refresh the fragment tagged with the current tab URL, or null when
        // none is found.
        xzModel.pageReFresh(xzMainView.findFragmentByTag(xzModel.backMenuUrl()));
    }

    /**
     * 指定显示对应的底部菜单页面
     *
     * @param tabNum 要展示的页面，小于0时不处理
     */
    @Override
    public void xzAction_showSpecifiedMainPage(int tabNum) {
        // The parameter hides the tabNum field here. Only 0 to 3 map to a page path, so 2 gives
        // the order list, while 4 or more leaves pcUrl empty and returns at the empty check.
        if (tabNum < 0) return;
        String pcUrl = "";
        switch (tabNum) {
            case 0:
                pcUrl = "/pages/home/index/index";
                break;
            case 1:
                pcUrl = "/pages/shop/cart/cart";
                break;
            case 2:
                pcUrl = "/pages/shop/orderList/orderList";
                break;
            case 3:
                pcUrl = "/pages/user/userCenter/userCenter";
                break;
        }
        if (TextUtils.isEmpty(pcUrl)) return;
        String oldMenuPcUrl = xzModel.backMenuUrl();
        int oldMenuIndex = xzModel.backMenuIndex();
        // Nothing changes when the requested page is already the current one.
        if (!oldMenuPcUrl.equals(pcUrl)) {
            // Uses tabNum as an index into menuViews, so the menu order has to match the 0 to 3
            // mapping above.
            TabMenuView menuView = menuViews.get(tabNum);
            if (xzMainView.findFragmentByTag(pcUrl) == null) {
                addMenuFragment(pcUrl, tabNum);
            } else {   //如果是打开相同Url的页面则是刷新页面，不同则删除fragment添加新的fragment
                PageWebFragment mFragment = (PageWebFragment) xzMainView.findFragmentByTag(pcUrl);
                if (pcUrl.equals(mFragment.pageUrl)) {
                    xzMainView.showMenuFragment(mFragment);
                    xzAction_currentPage(tabNum);
                } else {
                    xzMainView.removeFragment(mFragment);
                    addMenuFragment(pcUrl, tabNum);
                }

            }
            menuView.setSelect();

            // The old index was read before setMenuIndex, so the previous tab's fragment can still
            // be found and hidden.
            TabMenuView oldMenu = menuViews.get(oldMenuIndex);
            if (xzMainView.findFragmentByTag(xzModel.backMenuUrlByIndex(oldMenuIndex)) != null) {
                Fragment mFragment = xzMainView.findFragmentByTag(xzModel.backMenuUrlByIndex(oldMenuIndex));
                xzMainView.hideMenuFragment(mFragment);
            }
            oldMenu.setUnSelect();
            // Recording the new index and URL last makes later calls treat this page as the
            // current one.
            xzModel.setMenuIndex(tabNum);
            xzModel.setMenuUrl(pcUrl);
        }
    }

    //当前页进行消息更新刷新操作
    @Override
    public void xzAction_currentPage(int tabId) {
        // -1 stands for the current tab.
        if (tabId == -1) tabId = xzModel.backMenuIndex();
        // The PageRefresh event carrying the tab URL is only posted when a fragment for that tab
        // exists.
        if (xzMainView.findFragmentByTag(xzModel.backMenuUrlByIndex(tabId)) != null) {
            EventBus.getDefault().post(new PageRefresh(xzModel.backMenuUrlByIndex(tabId)));
        }
    }

    //销毁刷新当前fragment
    @Override
    public void xzAction_refreshMenuFragment() {
        // Unlike xzAction_currentPage, this calls refreshPage directly, and only on a
        // PageWebFragment.
        Fragment fragment = xzMainView.findFragmentByTag(xzModel.backMenuUrl());
        if (fragment != null && fragment instanceof PageWebFragment) {
            ((PageWebFragment) fragment).refreshPage();
        }
    }

    public boolean isCurrentPage(TabMenuView tabMenuView) {
        Fragment fragment = xzMainView.findFragmentByTag(xzModel.backMenuUrlByIndex(tabMenuView.getMenuTabIndex()));
        // True only if the fragment tagged with the model's URL for this tab's index is a
        // PageWebFragment showing the tab's own URL; a missing fragment gives false.
        if (fragment instanceof PageWebFragment && ((PageWebFragment) fragment).pageUrl.equals(tabMenuView.getMenuTabUrl())) {
            return true;
        }
        return false;
    }

    @Override
    public void unSubscribe() {
        // no-op
    }
}
