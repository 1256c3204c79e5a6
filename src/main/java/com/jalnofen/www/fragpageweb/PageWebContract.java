/*
 * Declares three cooperating interfaces for a web page screen: a Presenter, a View and a Model.
 * The Presenter's action_ methods take JSON payloads, and some of them also take a
 * WebViewJavascriptBridge response callback for answering the page. The View exposes toolbar,
 * dialog, picker, refresh and navigation operations, and builds the bridge from the presenter's
 * UserServerHandler. The Model reports its results asynchronously through RxJava observers,
 * emitters and consumers, which carry PageWebFilterType values, counts or booleans. An
 * implementation must supply every method, including the overloads that differ only by parameter
 * type.
 */
package com.jalnofen.www.fragpageweb;

import android.content.Intent;
import android.os.Bundle;

import com.jalnofen.www.BasePresenter;
import com.jalnofen.www.BaseView;
import com.jalnofen.www.PermissionGrantListener;
import com.jalnofen.www.data.SlideLayoutFilterType;
import com.jalnofen.www.data.modelBean.HtmlDataBean;
import com.jalnofen.www.data.modelBean.XzPayBean;
import com.tencent.smtt.sdk.WebView;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.functions.Consumer;

import org.json.JSONObject;

public interface PageWebContract {
    interface Presenter extends BasePresenter {
        /**
         * 页面准备完成
         */
        void action_pageReady();

        //初始化ToolBar数据
        void initToolbarData();
        void setToolBarLeft();
        void setToolBarRight();
        void setToolBarMiddle();
        //操作Slide方法
        void action_operaSlide(SlideLayoutFilterType slideLayoutFilterType);
        //当前fragment获取焦点
        void pageShow();
        //当前fragment释放焦点
        void pageHide();
        //执行js动态方法
        void appCallJs(String js);

        //解析pageUrl
        void onParsingPageUrl();
        //注册通信JS方法
        void registerHandle();
        //回退到上一层并刷新
        void action_backAndRefresh();
        ///刷新消息
        void toRefreshToolbarMsgNum();

        /**
         * This sits beside appCallJs(String), which differs only in case and parameters, so an
         * implementer must provide both.
         */
        void AppCallJs();
        /**
         * Takes the Tencent X5 WebView from com.tencent.smtt.sdk, not android.webkit.WebView, so
         * bridge script goes into that engine.
         */
        void loadBridgeJs(WebView webView);
        void action_closePrevPage(JSONObject data);
        void action_back(JSONObject data);
        void action_reload();
        void action_navigateTo(JSONObject data);
        void action_userSignIn(String tag);
        void action_userSignOut(String tag);
        void action_share(JSONObject data);
        void action_socialLogin(JSONObject data);
        void action_weixinLogin();
        void action_pay(JSONObject data);
        void action_dateSelect(JSONObject data);
        void action_timeSelect(JSONObject data);
        void action_areaSelect();
        void action_currentPosition();
        void action_setNavigationBarTitle(JSONObject data);
        void action_clearCache();
        void action_backToHome(JSONObject data);
        void action_noticeMsg_number(JSONObject data);
        void action_noticeMsg_addNumber(JSONObject data);
        void action_saveImg(JSONObject data);
        void action_showModal(JSONObject data);
        void action_href(JSONObject data);
        void action_areaSecondarySelect();
        void action_closeAllPages();
        void action_fileViews(JSONObject data);
        void action_showMap(JSONObject data);
        void action_cookie(JSONObject data);
        void action_videoPlayer(JSONObject data);
        void action_audioPlayer(JSONObject data);
        void action_fancySelect(JSONObject data);
        void action_copy(JSONObject data);
        void action_upload(JSONObject data);
        void action_editAddress(JSONObject data);
        void action_showActionSheet(JSONObject data);
        /**
         * The isLogout flag and callback are carried over unchanged to Model.toLogoOut, which also
         * takes a Consumer to report a boolean outcome.
         */
        void action_userLogoOut(boolean isLogout,JSONObject data,WebViewJavascriptBridge.WVJBResponseCallback callback);
        /**
         * The callback lets the result of the call be sent back to the requesting page through the
         * JavaScript bridge.
         */
        void action_rpc(JSONObject params,WebViewJavascriptBridge.WVJBResponseCallback callback);

        /**
         * Mirrors the Android Activity.onActivityResult signature, so a host can forward request
         * codes, result codes and returned intents here.
         */
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
    interface View extends BaseView {
        //初始化webView
        void initWebView();
        //加载html数据
        void webViewLoadHtmlData(HtmlDataBean data);
        void webViewOnResume();
        //初始化框架
        void setToolBar();
        //获取fragment_tag
        String backFragmentTag();
        //更新header
        void displayTextOnToolBar(String content, String color, PageWebFilterType pageWebFilterType);
        //加载图片
        void loadImageOnToolBar(String url, PageWebFilterType pageWebFilterType);
        void initToolBarLeft(boolean backIcon);
        void initToolBarMiddleSearch(String hind,String href);
        void initToolBarMiddleTitle(String content,String color);
        void onToolBarBackButtonListener(PageWebFilterType pageWebFilterType,String filter);
        void onToolBarClickEvent(PageWebFilterType pageWebFilterType,String filter);
        void onBackMainPageListener(PageWebFilterType pageWebFilterType,int number);
        void setLeftText(String title);
        /**
         * Receives the presenter's UserServerHandler and returns the bridge built from it; the
         * Presenter and View types depend on each other through this.
         */
        WebViewJavascriptBridge initBridge(PageWebPresenter.UserServerHandler handler);

        //permissions 请求动态权限
        void xzAction_permissions(String[] permissions, PermissionGrantListener listener);
        void defaultBackButton(String textColor);
        void onToolBarMessageListener(PageWebFilterType pageWebFilterType,String filter);
        void onToolBarShopCartListener(PageWebFilterType pageWebFilterType,String filter);
        /**
         * Shows the given count; the value comes from an Integer that Model.queryUnReadMessageNum
         * delivers to an observer.
         */
        void setMessageNumber(int number);
        void setShopCartNumber(int number);
        void setToolBarMsgNum();
        /**
         * Takes a boxed Boolean, so an implementation must decide how to treat null; the same
         * holds for setStateSwipeRefresh.
         */
        void setToolBarLayStyle(Boolean isVisibility,String color);
        void setFragmentTitle(String title);

        void xzAction_operaSlideLayout(SlideLayoutFilterType operaType);
        void showLoadingDialog();
        void dismissLoadingDialog();
        void setSwipeRefreshStyle();
        void setStateSwipeRefresh(Boolean enablePullDownRefresh);

        /**
         * Takes an Android Bundle, so any map data must be packed into it under keys that both
         * sides agree on.
         */
        void xzAction_IntentMap(Bundle data);
        /**
         * This overloads xzAction_dateSelect(Long), and a bare null argument would not compile
         * because both JSONObject and Long could match.
         */
        void xzAction_dateSelect(JSONObject data);
        //日期选择器
        void xzAction_dateSelect(Long dateValue);
        //时间选择器
        void xzAction_timeSelect(Long timeValue);
        //地址选择器
        void xzAction_areaSelect();
        //地址二级联动选择器
        void xzAction_areaSecondarySelect();
        //普通选择器 回调
        void xzAction_fancySelect(String data);
        //关闭指定页面
        void xzAction_closeSpecifiedPage(int pageNumber);
        //back
        void xzAction_back();
        void xzAction_gotoBrowser(String url);
        void xzAction_href(String url,String action);
        void xzAction_backAndRefresh();
        void xzAction_backMain(int pageNumber);
        void xzAction_backDelta(int pageNumber);
        void xzAction_removeUpperPage(int pageNumber);
        void xzAction_fence(String data);

    }

    /**
     * Most methods here return nothing and instead push their outcome into the Observer,
     * ObservableEmitter or Consumer the caller passes in.
     */
    interface Model {
        //解析pageUrl
        void parsingPagUrl(Observer<PageWebFilterType> observer);
        //实时获取HTML数据
        void queryHtmlDataByPageUrl(ObservableEmitter<PageWebFilterType> observableEmitter);
        void parsingPageHtmlData(ObservableEmitter<PageWebFilterType> observableEmitter);
        //加载本地缓存的数据
        void loadHtmlData(ObservableEmitter<PageWebFilterType> observableEmitter);
        /**
         * Returns the HtmlDataBean synchronously, so it only reflects whatever the emitter-based
         * loading methods above have already stored.
         */
        HtmlDataBean backPageHtmlData();

        /**
         * 设置Toolbar数据的Model
         */
        JSONObject backToolBarLeft();
        JSONObject backToolBarRight();
        JSONObject backToolBarMiddle();
        String backToolBarTitleContent();
        String backToolBarTitleColor();
        String backToolBarBackgroundColor();
        /**
         * Returns a boxed Boolean that may be null, which must be checked before unboxing into
         * setStateSwipeRefresh.
         */
        Boolean backEnablePullDownRefresh();
        String backUrlCookieDomain();
        //AppToolBar格式化
        void appToolBarFormat(Observer<Boolean> observer);
        //查询未读消息数量
        void queryUnReadMessageNum(Observer<Integer> observer);
        //查询购物车数量
        void queryShopCartGoodsNum(Observer<Integer> observer);
        String getJsonData(String key);
        /**
         * Reports through two channels: the bridge callback for the page and a Consumer<Boolean>
         * for the caller.
         */
        void toParsingRequest(JSONObject data, WebViewJavascriptBridge.WVJBResponseCallback callback, Consumer<Boolean> consumer);
        //调用微信登入
        void toWeiXinLogin();
        void toParsingSocialLogin(JSONObject data);
        //微信支付
        void toWxPay();
        //支付宝支付
        void toAliPay();
        //退出登录
        void toLogoOut(boolean isLogOut,JSONObject data,WebViewJavascriptBridge.WVJBResponseCallback callback, Consumer<Boolean> consumer);
        //执行“添加cookie”
        void parsingDataToCookie(JSONObject data);
        void toParsingShareData(JSONObject data);
        void action_weixinPay(JSONObject data);
        void action_aliPay(String data);
        /**
         * Form data arrives as a raw string, not a JSONObject, so any parsing happens inside the
         * implementation.
         */
        void action_uploadFile(String action,String url, String formData);
        /**
         * Delivers the outcome as a PageWebFilterType to the observer, which lets the caller
         * branch on the payment channel.
         */
        void query_app_pay(Observer<PageWebFilterType> observer, XzPayBean xzPayBean);
        void doStartUnionPayPlugin();
    }
}
