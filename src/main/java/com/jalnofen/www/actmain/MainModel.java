/*
 * Keeps the state of the main screen's bottom tab bar: the four tab views passed in, the selected
 * index and URL, and a few fixed URLs. appInfoFormat must run before the list getters. It gives
 * each tab a fixed name, icons, page path and index, asks the presenter for the first fragment,
 * marks the tab at the current index as selected, and wires click handlers that update the index
 * and URL and call back into the presenter. pageReFresh sends a tagged refresh event over
 * EventBus.
 */
package com.jalnofen.www.actmain;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.jalnofen.www.R;
import com.jalnofen.www.data.XzConfig;
import com.jalnofen.www.data.modelBean.AppInfoItemsModel;
import com.jalnofen.www.fragpageweb.PageRefresh;
import com.jalnofen.www.view.TabMenuView;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class MainModel implements MainContract.Model {

    private String TAG = "MainModelLog";

    private Context mContext;

    /**
     * index、indexUrl：当前选中的底部栏序号及其Url，默认首页
     */
    public int index = 0;
    public String indexUrl = "/pages/home/index/index";
    public HashMap<Integer,String> xzMenuTagMap = new HashMap<>();

    //判断中间泡泡框的显示
    private boolean isShowMiddle = false;

    //底部栏数据
    public String menuData;

    //底部栏存储对象
    private AppInfoItemsModel navigationBarBean;

    private String qiNiuUrl;

    private String homeUrl;

    private String leftSideBarUrl;

    private String rightSideBarUrl;

    private Integer  leftSideBarWidth;

    private Integer rightSideBarWidth;

    private TabMenuView indexTab;
    private TabMenuView repairTab;
    private TabMenuView hostingTab;
    private TabMenuView userTab;

    private int tabNum;

    private ArrayList<TabMenuView> menuViews;

    MainPresenter xzMainPresenter;

    /**
     * tabs needs at least four entries, taken in order as tab indexes 0 to 3; any further entries
     * are ignored.
     */
    public MainModel(Context context,MainPresenter presenter,TabMenuView[] tabs){
        mContext = context;
        xzMainPresenter = presenter;
        indexTab = tabs[0];
        repairTab = tabs[1];
        hostingTab = tabs[2];
        userTab = tabs[3];
    }

    @Override
    public int backMenuIndex() {
        return index;
    }

    @Override
    public String backMenuUrlByIndex(int position){
        // position must be below the tab count; -1 returns "" without a lookup.
        return position >= 0 ? menuViews.get(position).getMenuTabUrl() : "";
    }

    public String backMenuUrl() {
        return indexUrl;
    }

    @Override
    public void setMenuIndex(int index) {
        this.index = index;
    }

    public void setMenuUrl(String url) {
        this.indexUrl = url;
    }

    @Override
    public void appInfoFormat() {
        // Creates a new list on every call, so a second call does not duplicate tabs; the click
        // listeners are set again on the same views and replace the old ones.
        menuViews = new ArrayList<>();

        homeUrl ="/pages/home/index/index";

        qiNiuUrl = XzConfig.xzQiNiuUrl;

        indexTab.setMenuTabName("首页");
        indexTab.setImgResources(R.mipmap.index_u, R.mipmap.index_s);
        indexTab.setMenuTabUrl("/pages/home/index/index");
        indexTab.setMenuTabIndex(0);

        repairTab.setMenuTabName("购物车");
        repairTab.setImgResources(R.mipmap.repair_u, R.mipmap.repair_s);
        repairTab.setMenuTabUrl("/pages/shop/cart/cart");
        repairTab.setMenuTabIndex(1);

        hostingTab.setMenuTabName("订单");
        hostingTab.setImgResources(R.mipmap.hosting_u, R.mipmap.hosting_s);
        hostingTab.setMenuTabUrl("/pages/shop/orderList/orderList");
        hostingTab.setMenuTabIndex(2);

        userTab.setMenuTabName("我的");
        userTab.setImgResources(R.mipmap.user_u, R.mipmap.user_s);
        userTab.setMenuTabUrl("/pages/user/userCenter/userCenter");
        userTab.setMenuTabIndex(3);

        // Requested before the list is filled, so the presenter cannot rely on backMenuViewList or
        // backMenuTabSize during this call; it always passes the home URL together with the
        // current index.
        xzMainPresenter.addMenuFragment(indexTab.getMenuTabUrl(),index);
        menuViews.add(indexTab);
        menuViews.add(repairTab);
        menuViews.add(hostingTab);
        menuViews.add(userTab);


        for(int i = 0;i<menuViews.size(); i++){
            // Declared final so the click listener below can capture this tab.
            final TabMenuView menuTab = menuViews.get(i);
            // When index is 0 to 3 exactly one tab is marked selected; any other index leaves all
            // four unselected.
            if(i == index){
                menuTab.setSelect();
            } else {
                menuTab.setUnSelect();
            }
            menuTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: with index 0, tapping the orders tab sets index to 2 and indexUrl
                    // to /pages/shop/orderList/orderList, then notifies the presenter; tapping it
                    // again only asks for a refresh. Selection styling is not changed here.
                    if(index != menuTab.getMenuTabIndex()){
                        index = menuTab.getMenuTabIndex();
                        indexUrl = menuTab.getMenuTabUrl();

                         xzMainPresenter.onMenuTabClickListener(index,indexUrl);
                    } else {
                         xzMainPresenter.xzAction_refreshMenuFragment();
                    }
                }
            });
        }
    }

    @Override
    public int backMenuTabSize(){
        return menuViews.size();
    }

    @Override
    public String backMenuBgColor() {
        // Returns an empty string when no navigation bar bean is held.
        return navigationBarBean == null ? "" : navigationBarBean.getNavBgcolor();
    }

    @Override
    public boolean backBulgeShowOrHidden(){
        return isShowMiddle;
    }

    @Override
    public AppInfoItemsModel backAppInfoModel() {
        return navigationBarBean;
    }

    @Override
    public String backQiNiuUrl() {
        return qiNiuUrl;
    }

    @Override
    public ArrayList<TabMenuView> backMenuViewList() {
        return menuViews;
    }

    @Override
    public void pageReFresh(Fragment fragment){
        // fragment must be non-null; its tag, which may be null, goes into the event.
        PageRefresh pageRefresh = new PageRefresh();
        pageRefresh.setTag(fragment.getTag());
        EventBus.getDefault().post(pageRefresh);
    }
}
