/*
 * Presenter for a web page fragment that hosts a JavaScript bridge and turns messages from the
 * page into native actions. The fragment's view, the PageWebModel and the bridge are wired
 * together here. subscribe builds the toolbar once, creates the bridge and registers its single
 * "xzBridge" handler, and asks the model how to show the page. The handler dispatches on the
 * message's "action" field to the action_ methods, which either drive the view, delegate to the
 * model or launch activities. Results of those activities come back through onActivityResult and
 * are sent to the page as JSON strings through XzConfig.myJsCallBack.
 */
package com.jalnofen.www.fragpageweb;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.jalnofen.www.PermissionGrantListener;
import com.jalnofen.www.R;
import com.jalnofen.www.actmapedit.EditMapActivity;
import com.jalnofen.www.actpreviewimage.PreviewActivity;
import com.jalnofen.www.alertdialog.ActionSheetDialog;
import com.jalnofen.www.alertdialog.ModalDialog;
import com.jalnofen.www.api.XzRetrofitClient;
import com.jalnofen.www.data.Constant;
import com.jalnofen.www.data.SlideLayoutFilterType;
import com.jalnofen.www.data.XzConfig;
import com.jalnofen.www.data.modelBean.CurrentPageBean;
import com.jalnofen.www.data.modelBean.SignInModel;
import com.jalnofen.www.data.modelBean.XzPayBean;
import com.jalnofen.www.scanner.CaptureActivity;
import com.jalnofen.www.selectCity.SelectAreaActivity;
import com.jalnofen.www.utils.CommonUtils;
import com.jalnofen.www.utils.FileUtil;
import com.jalnofen.www.utils.LogUtils;
import com.jalnofen.www.utils.MyDataCleanManager;
import com.jalnofen.www.utils.MyGetCurrentLocationUtils;
import com.jalnofen.www.utils.PermissionUtils;
import com.jalnofen.www.utils.SharedPreferencesUtil;
import com.jalnofen.www.utils.ToastUtils;
import com.google.gson.Gson;
import com.tencent.smtt.sdk.WebView;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageWebPresenter implements PageWebContract.Presenter {

    private final String TAG = "PageWebPresenterLog";

    /**
     * View that every method calls into. The constructor also casts it to PageWebFragment, so it
     * must be that fragment.
     */
    @Nullable
    private PageWebContract.View xzPageWebView;

    private Activity xzActivity;

    /**
     * Application context from CommonUtils, used for toasts, preferences, the clipboard and
     * resources. Activities are started with xzActivity or the fragment instead.
     */
    private Context xzAppContext;
    private PageWebModel xzModel;
    /**
     * Options from the last action_upload call. uploadFile later reads its "mimeType", or passes
     * "" if no upload was ever started.
     */
    private Bundle imageBundle;
    /**
     * Set when either toolbar side is configured as a message button. MyMsgObserver and
     * toRefreshToolbarMsgNum only update or re-query the badge while this is true.
     */
    private boolean isMsgShow;
    private boolean isMsgShowRight;

    /**
     * Set when either toolbar side is configured as a shopping cart button. It gates
     * MyGoodsObserver and toRefreshToolbarMsgNum in the same way as isMsgShow.
     */
    private boolean isShopCarShow;

    private String requestData;
    private String pageUrl;

    /**
     * Created in initToolbarData. registerHandle, loadBridgeJs, appCallJs and pageShow all
     * dereference it, so none of them may run before subscribe.
     */
    public WebViewJavascriptBridge bridge;

    private PageWebFragment pageFragment;

    /**
     * Set to this page's url after a navigateTo message has been handled, and readable by other
     * classes because it is public.
     */
    public String BRIDGE_FROM = "";

    private ModalDialog modalDialog;
    /**
     * URIs returned by the media picker for the most recent REQUEST_CODE_CHOOSE result.
     */
    private List<Uri> mSelected;
    /**
     * Request code passed to the media picker in action_upload and matched in onActivityResult.
     */
    private final int REQUEST_CODE_CHOOSE = 23;
    /**
     * Authority used by the picker's camera capture. Captured photos come back as content URIs
     * under this authority, and onActivityResult maps those URIs back to file paths.
     */
    private String fileProviderPath = Constant.commonPackageName + ".fileprovider";

    /**
     * Public flag that action_pageReady clears when the page reports it is ready.
     */
    public boolean isPageLoadJs = false;
    /**
     * Picture count requested by the last upload. onActivityResult uses it to choose between the
     * single-file reply and the list reply.
     */
    private int maxSelectable = 1;
    /**
     * Remembers whether the current modal's confirm button should also copy the content. It is
     * reset each time action_showModal runs, because the dialog is reused.
     */
    private boolean isCopy = false;

    LifecycleProvider<FragmentEvent> provider;
    /**
     * Stays true once set, so the toolbar, bridge and page parsing are set up only once per
     * presenter, even if subscribe runs on every resume.
     */
    private boolean xzOnResume = false;//只在首次 subscribe 时初始化 toolbar

    /**
     * Registers itself with the view and builds the model from the same url, request data,
     * activity and lifecycle provider. It finishes by calling action_clearCache, which only logs
     * the current total cache size.
     */
    public PageWebPresenter(@Nullable PageWebContract.View view, String url,
                            String requestData, Activity activity, LifecycleProvider<FragmentEvent> pro) {
        xzPageWebView = view;
        xzPageWebView.setPresenter(this);
        provider = pro;
        pageUrl = url;
        this.requestData = requestData;
        pageFragment = (PageWebFragment) view;
        xzAppContext = CommonUtils.getContext();
        xzActivity = activity;
        xzModel = new PageWebModel(pageFragment, this, url, requestData, activity, pro);
        action_clearCache();

    }

    /**
     * The first call sets up the toolbar and then initToolbarData. Later calls do nothing.
     */
    @Override
    public void subscribe() {
        if (!xzOnResume) {
            xzPageWebView.setToolBar();
            initToolbarData();
            xzOnResume = true;
        }
    }

    @Override
    public void unSubscribe() {

    }

    /**
     * Routes activity results by request code. The media picker result becomes a file-info JSON,
     * the city picker result becomes a location JSON, and a scan result is treated as a link. Any
     * other request with result code requestAddressCode passes the "AppCallJs" extra to the page
     * unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful picker result is handled. A cancelled picker sends nothing back to the
        // page.
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK) {
            mSelected = Matisse.obtainResult(data);
            LogUtils.d("Matisse", "mSelected: " + mSelected);
            if (mSelected != null && mSelected.size() > 0) {
                // With a single allowed pick, only the first URI is used and the page gets an
                // array with one element.
                if (maxSelectable == 1) {
                    Uri mediaUri = mSelected.get(0);
                    if (mediaUri == null) {
                        ToastUtils.showShort(xzAppContext, "请重试");
                        return;
                    }
                    String picPath;
                    if (mediaUri.toString().startsWith("content://" + fileProviderPath + "/my_images/")) {
                        picPath = Environment.getExternalStorageDirectory() + mediaUri.getPath().replace("my_images", "Pictures");
                    } else {
                        picPath = FileUtil.getFileByUri(mediaUri, xzActivity).getAbsolutePath();
                    }
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("name", picPath);
                        // File.length returns 0 when the path does not exist, so a bad mapping
                        // produces size 0 rather than an error.
                        jsonObject.put("size", new File(picPath).length());
                        jsonObject.put("type", "");
                        jsonObject.put("lastModified", "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The envelope is built by hand around the JSON object. "success" is the
                    // string "true" here, unlike the boolean true used by most other replies.
                    String jsonData = "{\"data\":[" + jsonObject.toString() + "]," + "\"success\":\"true\",\"errorMessage\":\"\"}";
                    XzConfig.myJsCallBack(jsonData);
                } else {
                    String[] paths = new String[mSelected.size()];
                    int index = 0;
                    JSONArray jsonArray = new JSONArray();
                    // Multi-pick uses contains rather than startsWith to detect capture URIs, then
                    // maps them the same way as a single pick.
                    for (Uri uri : mSelected) {
                        String picPath;
                        if (uri.toString().contains("content://" + fileProviderPath + "/my_images/")) {
                            picPath = Environment.getExternalStorageDirectory() + uri.getPath().replace("my_images", "Pictures");
                        } else {
                            picPath = FileUtil.getFileByUri(uri, xzActivity).getAbsolutePath();
                        }
                        paths[index++] = picPath;
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("name", picPath);
                            jsonObject.put("size", new File(picPath).length());
                            jsonObject.put("type", "");
                            jsonObject.put("lastModified", "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        jsonArray.put(jsonObject);
                    }
                    // Every picked file becomes one element of the data array. For example, three
                    // picks give a three-element array in pick order.
                    String jsonData = "{\"data\":" + jsonArray.toString() + "," + "\"success\":\"true\",\"errorMessage\":\"\"}";

                    XzConfig.myJsCallBack(jsonData);
                }
                xzActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            }
        } else if (requestCode == Constant.SELECT_CITY_REQUEST) {
            // Reached only when the area picker finishes with SELECT_CITY_RESULT. Missing lng or
            // lat extras default to 0.
            if (resultCode == Constant.SELECT_CITY_RESULT) {
                try {
                    JSONObject location = new JSONObject();
                    JSONObject parms = new JSONObject();
                    parms.put("lng", data.getDoubleExtra("lng", 0));
                    parms.put("lat", data.getDoubleExtra("lat", 0));
                    parms.put("city", data.getStringExtra("city"));
                    parms.put("address", data.getStringExtra("address"));
                    // The reply sent to the page is {data:{lng,lat,city,address}, success:true,
                    // errorMessage:""}. It is serialized here, before the two extra keys are added
                    // to parms below.
                    location.put("data", parms);
                    location.put("success", true);
                    location.put("errorMessage", "");

                    LogUtils.d("PageWebPresenterLog", "city jsonStr: " + location.toString());
                    parms.put("success", true);
                    parms.put("errorMessage", "");
                    XzConfig.myJsCallBack(location.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // When the picker also returns a "cityPoi" extra, that text becomes the toolbar's
                // left label.
                if (data != null && data.hasExtra("cityPoi")) {
                    xzPageWebView.setLeftText(data.getStringExtra("cityPoi"));
                }
            }
        } else if (requestCode == Constant.SCAN_QR_REQUEST) {
            if (resultCode == Constant.SCAN_QR_RESULT) {
                String scanResult = data.getStringExtra(CaptureActivity.Action_Str);
                LogUtils.d(TAG, "city jsonStr: " + scanResult);
                // The scanned text goes through the same internal-or-browser rule as navigateTo
                // links.
                action_navigateHref(scanResult);

            }
        } else {
            if (resultCode == Constant.requestAddressCode) {
                XzConfig.myJsCallBack(data.getStringExtra("AppCallJs"));
            }
        }
    }

    /**
     * The model emits a filter type. LOAD_HTML renders the model's HTML in the WebView, and
     * TO_BROWSER opens the page url externally and hides the loading dialog. The toolbar style is
     * applied for every type emitted, and errors are ignored.
     */
    @Override
    public void onParsingPageUrl() {
        xzModel.parsingPagUrl(new Observer<PageWebFilterType>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(PageWebFilterType filterType) {
                if (filterType == PageWebFilterType.PAGE_WEB_LOAD_HTML) {
                    xzPageWebView.webViewLoadHtmlData(xzModel.backPageHtmlData());
                } else if (filterType == PageWebFilterType.PAGE_WEB_TO_BROWSER) {
                    xzPageWebView.xzAction_gotoBrowser(pageUrl);
                    xzPageWebView.dismissLoadingDialog();
                }

                xzPageWebView.setToolBarLayStyle(true, xzModel.backToolBarBackgroundColor());
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * The bridge must exist before registerHandle, because registerHandle dereferences it. A
     * failure there is only logged, and the page is still parsed and shown.
     */
    @Override
    public void initToolbarData() {
        try {
            bridge = xzPageWebView.initBridge(new UserServerHandler());
            registerHandle();
        } catch (Exception e) {
            e.printStackTrace();
        }

        onParsingPageUrl();
    }

    /**
     * Receives the unread message count from the model and shows it only while a message button is
     * configured.
     */
    private class MyMsgObserver implements Observer<Integer> {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(Integer integer) {
            if (isMsgShow) {
                xzPageWebView.setMessageNumber(integer);
            }
        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onComplete() {
        }
    }

    /**
     * Receives the cart item count from the model and shows it only while a cart button is
     * configured.
     */
    private class MyGoodsObserver implements Observer<Integer> {
        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(Integer integer) {
            if (isShopCarShow) {
                xzPageWebView.setShopCartNumber(integer);
            }
        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onComplete() {
        }
    }

    /**
     * Builds the left toolbar slot from the model's config. Without a config, or with both
     * "buttonPicture" and "text" empty, it shows the default back button. Otherwise a picture wins
     * over text, and "type" chooses the click behaviour.
     */
    @Override
    public void setToolBarLeft() {
        JSONObject jsonObject = xzModel.backToolBarLeft();
        if (jsonObject == null) {
            xzPageWebView.defaultBackButton(xzModel.backToolBarTitleColor());
            xzPageWebView.initToolBarLeft(true);
        } else {
            try {
                if ((jsonObject.has("buttonPicture") || jsonObject.has("text")) && (!TextUtils.isEmpty(jsonObject.optString("buttonPicture")) || !TextUtils.isEmpty(jsonObject.optString("text")))) {
                    xzPageWebView.initToolBarLeft(false);
                    if (!TextUtils.isEmpty(jsonObject.optString("buttonPicture"))) {
                        xzPageWebView.loadImageOnToolBar(jsonObject.optString("buttonPicture"), PageWebFilterType.PAGE_WEB_LEFT_ICON);
                    } else if (!TextUtils.isEmpty(jsonObject.optString("text"))) {
                        xzPageWebView.displayTextOnToolBar(jsonObject.optString("text"), xzModel.backToolBarTitleColor(), PageWebFilterType.PAGE_WEB_LEFT_TEXT);
                    }
                    // "type" is read with optString, so a missing type is treated as "" and falls
                    // through to the "url" branch.
                    if (jsonObject.optString("type").equals("msg")) {
                        isMsgShow = true;
                        isMsgShowRight = false;
                        // Marks the message button as the left one, starts the unread-count query
                        // and sets the click target to the message category page.
                        xzPageWebView.onToolBarMessageListener(PageWebFilterType.PAGE_WEB_LEFT, "/p-noticemsg_category.html");
                        xzModel.queryUnReadMessageNum(new MyMsgObserver());
                    } else if (jsonObject.optString("type").equals("shopCart")) {
                        isShopCarShow = true;
                        xzModel.queryShopCartGoodsNum(new MyGoodsObserver());
                        xzPageWebView.onToolBarShopCartListener(PageWebFilterType.PAGE_WEB_LEFT, "/p-shop_cart.html");
                    } else if (jsonObject.optString("type").equals("share")) {
                        // The share payload is a headShare action built by string concatenation
                        // from "sharePic" and "shareText". Either key missing throws and is caught
                        // below, leaving the click unbound.
                        xzPageWebView.onToolBarClickEvent(PageWebFilterType.PAGE_WEB_LEFT_SHARE_JS,
                                "{\"action\":\"headShare\",\"data\":{\"sharePic\":\"" + jsonObject.getString("sharePic")
                                        + "\",\"shareText\":\"" + jsonObject.getString("shareText") + "\"}}");
                    } else if (jsonObject.optString("type").equals("return")) {
                        xzPageWebView.onToolBarBackButtonListener(PageWebFilterType.PAGE_WEB_LEFT_BACK, "");
                    } else if (jsonObject.optString("type").equals("backToHome")) {
                        // -2 is passed when no "selectNumber" is given. The same value is used as
                        // "no tab" in the bridge's tab lookup.
                        int index_selectNumber = -2;
                        if (jsonObject.has("selectNumber")) {
                            index_selectNumber = jsonObject.getInt("selectNumber");
                        }
                        xzPageWebView.onBackMainPageListener(PageWebFilterType.PAGE_WEB_LEFT_BACK_HOME, index_selectNumber);
                    } else if (jsonObject.optString("type").equals("jsApi")) {
                        xzPageWebView.onToolBarClickEvent(PageWebFilterType.PAGE_WEB_LEFT_SHARE_JS,
                                "{\"action\":\"" + jsonObject.getString("jsApi") + "\"}");
                    } else if (!TextUtils.isEmpty(jsonObject.getString("url"))) {
                        xzPageWebView.onToolBarClickEvent(PageWebFilterType.PAGE_WEB_LEFT, jsonObject.getString("url"));
                    }
                } else {
                    xzPageWebView.defaultBackButton(xzModel.backToolBarTitleColor());
                    xzPageWebView.initToolBarLeft(true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The centered title and the left button both use the model's title colour, so the back arrow
     * always matches the title.
     */
    @Override
    public void setToolBarMiddle() {
        xzPageWebView.initToolBarMiddleTitle(xzModel.backToolBarTitleContent(), xzModel.backToolBarTitleColor());
        xzPageWebView.defaultBackButton(xzModel.backToolBarTitleColor());
        xzPageWebView.initToolBarLeft(true);
    }

    /**
     * Unlike the left slot, text and picture can both be applied here, and every key is read with
     * getString. A config missing "text", "buttonPicture" or "type" throws, and the remaining
     * steps are skipped without binding a click.
     */
    @Override
    public void setToolBarRight() {
        JSONObject rightJson = xzModel.backToolBarRight();
        if (rightJson != null) {
            try {
                if (!TextUtils.isEmpty(rightJson.getString("text"))) {
                    xzPageWebView.displayTextOnToolBar(rightJson.getString("text"), xzModel.backToolBarTitleColor(), PageWebFilterType.PAGE_WEB_RIGHT_TEXT);
                }
                if (!TextUtils.isEmpty(rightJson.getString("buttonPicture"))) {
                    xzPageWebView.loadImageOnToolBar(rightJson.getString("buttonPicture"), PageWebFilterType.PAGE_WEB_RIGHT_ICON);
                }
                if (rightJson.getString("type").equals("msg")) {
                    isMsgShow = true;
                    isMsgShowRight = true;
                    xzPageWebView.onToolBarMessageListener(PageWebFilterType.PAGE_WEB_RIGHT, "/p-noticemsg_category.html");
                    xzModel.queryUnReadMessageNum(new MyMsgObserver());
                } else if (rightJson.getString("type").equals("shopCart")) {
                    isShopCarShow = true;
                    xzModel.queryShopCartGoodsNum(new MyGoodsObserver());
                    xzPageWebView.onToolBarShopCartListener(PageWebFilterType.PAGE_WEB_RIGHT, "/p-shop_cart.html");
                } else if (rightJson.getString("type").equals("share")) {
                    xzPageWebView.onToolBarClickEvent(PageWebFilterType.PAGE_WEB_RIGHT_SHARE_JS,
                            "{\"action\":\"headShare\",\"data\":{\"sharePic\":\"" + rightJson.getString("sharePic")
                                    + "\",\"shareText\":\"" + rightJson.getString("shareText") + "\"}}");
                } else if (rightJson.getString("type").equals("return")) {
                    xzPageWebView.onToolBarBackButtonListener(PageWebFilterType.PAGE_WEB_RIGHT_BACK, "");
                } else if (rightJson.getString("type").equals("backToHome")) {
                    int index_selectNumber = -2;
                    if (rightJson.has("selectNumber")) {
                        index_selectNumber = rightJson.getInt("selectNumber");
                    }
                    xzPageWebView.onBackMainPageListener(PageWebFilterType.PAGE_WEB_RIGHT_BACK_HOME, index_selectNumber);
                } else if (rightJson.getString("type").equals("jsApi")) {
                    xzPageWebView.onToolBarClickEvent(PageWebFilterType.PAGE_WEB_RIGHT_SHARE_JS,
                            "{\"action\":\"" + rightJson.getString("jsApi") + "\"}");
                } else if (!TextUtils.isEmpty(rightJson.getString("url"))) {
                    xzPageWebView.onToolBarClickEvent(PageWebFilterType.PAGE_WEB_RIGHT, rightJson.getString("url"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers one handler named "xzBridge" that reads "action" from each JSON message and
     * dispatches on it. Unknown actions are ignored. A JSONException from a malformed message ends
     * that message's handling without any reply.
     */
    @Override
    public void registerHandle() {
        bridge.registerHandler("xzBridge", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String data, WebViewJavascriptBridge.WVJBResponseCallback callback) {
                // The latest non-null callback is kept in XzConfig.localJsCallback, so a newer
                // message replaces the stored callback of an older one.
                if (callback != null) {
                    XzConfig.localJsCallback = callback;
                }
                LogUtils.d("---WebViewFragment2 data:" + data);
                try {
                    JSONObject object = new JSONObject(data);
                    String method = object.getString("action");
                    if (method.equals("pay")) {
                        JSONObject jsonObject = object.getJSONObject("data");
                        action_pay(jsonObject);
                    } else if (method.equals("request")) {
                        JSONObject jsonObject = object.getJSONObject("data");
                        action_rpc(jsonObject, callback);
                    } else if (method.equals("switchTab")) {
                        // Normalizes the tab path and maps it to a tab index. For example,
                        // "../../shop/cart/cart" becomes "/pages/shop/cart/cart", which gives
                        // index 1, and "home/index/index" becomes "/pages/home/index/index", which
                        // gives 0. Unknown paths get -2 and trigger no navigation.
                        String url_tab = object.getString("data");
                        if (url_tab.startsWith("../../")) {
                            url_tab = url_tab.replace("../../", "/pages/");
                        }
                        if (!url_tab.startsWith("/pages")) {
                            url_tab = "/pages/" + url_tab;
                        }
                        int index_tab = 0;
                        if (url_tab.startsWith("/pages/home/index/index")) {
                            index_tab = 0;
                        } else if (url_tab.startsWith("/pages/shop/cart/cart")) {
                            index_tab = 1;
                        } else if (url_tab.startsWith("/pages/shop/orderList/orderList")) {
                            index_tab = 2;
                        } else if (url_tab.startsWith("/pages/user/userCenter/userCenter")) {
                            index_tab = 3;
                        } else {
                            index_tab = -2;
                        }
                        if (index_tab >= 0) {
                            xzPageWebView.xzAction_backMain(index_tab);
                        }
                    } else if (method.equals("navigateTo")) {
                        action_navigateTo(object);
                        BRIDGE_FROM = pageUrl;
                    } else if (method.equals("showActionSheet")) {
                        JSONObject jsonObject = object.getJSONObject("data");
                        action_showActionSheet(jsonObject);
                    } else if (method.equals("showModal")) {
                        action_showModal(object);
                    } else if (method.equals("setNavigationBarTitle")) {
                        action_setNavigationBarTitle(object);
                    } else if (method.equals("userLogin")) {
                        // The global login flag is set before the model call, whether or not that
                        // call succeeds.
                        Constant.IS_LOGIN = true;
                        JSONObject jsonObject = object.getJSONObject("data");

                        action_userLogoOut(true, jsonObject, callback);
                    } else if (method.equals("userLogout")) {
                        JSONObject jsonObject = object.getJSONObject("data");
                        action_userLogoOut(false, jsonObject, callback);
                    } else if (method.equals("get")) {
                        // Reads the JSON for the url synchronously through the model and answers
                        // on this message's own callback, not through XzConfig.
                        String url = object.getString("data");
                        String responseData = xzModel.getJsonData(url);
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("data", responseData);
                        map.put("success", true);
                        map.put("errorMessage", "");
                        callback.callback(new Gson().toJson(map));
                    } else if (method.equals("weixinPay")) {
                        JSONObject jsonObject = object.getJSONObject("data");
                        xzModel.action_weixinPay(jsonObject);
                    } else if (method.equals("aliPay")) {
                        String str = object.getString("data");
                        xzModel.action_aliPay(str);
                    } else if (method.equals("reloadOtherPages")) {
                        // Tells other pages, via EventBus, to refresh, passing this fragment's tag
                        // so the receiver can tell the sender apart, and clears the global login
                        // flag.
                        EventBus.getDefault().post(new SignPageRefresh(xzPageWebView.backFragmentTag()));
                        Constant.IS_LOGIN = false;
                    } else if (method.equals("chooseFile")) {
                        // Both permission checks must pass to open the picker at once. Otherwise
                        // storage and camera permissions are requested, and the upload runs from
                        // the grant callback with the same message data.
                        if (PermissionUtils.isHaveNeedPermission(xzActivity, 4) && PermissionUtils.isHaveNeedPermission(xzActivity, 7)) {
                            action_upload(object.getJSONObject("data"));
                        } else {
                            PermissionUtils.setRequestPermissionReason("该功能正常使用需要手机文件读写权限和相机权限，请允许！");
                            PermissionUtils.isShowPermissionTips = true;
                            xzPageWebView.xzAction_permissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, new PermissionGrantListener() {
                                @Override
                                public void onGrantHandle() {
                                    try {
                                        action_upload(object.getJSONObject("data"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } else if (method.equals("setFirstLoad")) {
                        // A stored 0 marks first load as done. getFirstLoad defaults to 1, so the
                        // page sees 1 until setFirstLoad has run.
                        SharedPreferencesUtil.putInt(xzAppContext, Constant.FIRST_LOAD, 0);
                        XzConfig.myJsCallBack("{\"data\": {\"confirm\":true},\"success\":true, \"errorMassage\":\"\"}");
                    } else if (method.equals("getFirstLoad")) {
                        XzConfig.myJsCallBack("{\"data\":"
                                + SharedPreferencesUtil.getInt(xzAppContext, Constant.FIRST_LOAD, 1) + ",\"success\":true, \"errorMassage\":\"\"}");
                    } else if (method.equals("reLaunch")) {
                        action_backToHome(object);
                    } else if (method.equals("navigateBack")) {
                        action_back(object);
                    } else if (method.equals("weixinLogin")) {
                        action_weixinLogin();
                    } else if (method.equals("previewImage")) {
                        action_fileViews(object);
                    } else if (method.equals("uploadFile")) {
                        // Runs only when "data" is a JSON object with a non-empty "nameIndex". The
                        // mime type comes from the last action_upload, or "" when there was none.
                        if (object.has("data") && object.get("data").getClass().equals(JSONObject.class)) {
                            if (!TextUtils.isEmpty(object.getJSONObject("data").getString("nameIndex"))) {
                                xzModel.action_uploadFile(object.getJSONObject("data").getString("token"), object.getJSONObject("data").getString("nameIndex"), imageBundle != null ? imageBundle.getString("mimeType") : "");
                            } else {
                                ToastUtils.showShort(xzAppContext, "请重新选择");
                            }
                        }
                    } else if (method.equals("QRScan")) {
                        // The result is delivered to the fragment with SCAN_QR_REQUEST and handled
                        // in onActivityResult.
                        pageFragment.startActivityForResult(new Intent(pageFragment.getContext(), CaptureActivity.class),
                                Constant.SCAN_QR_REQUEST);
                        xzActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_keepstate);
                    } else if (method.equals("getLocation")) {
                        action_currentPosition();
                    } else if (method.equals("selectLocation")) {
                        Intent intent = new Intent(pageFragment.getContext(), SelectAreaActivity.class);
                        // The raw "data" string is passed on as the address list, and the pick
                        // comes back under SELECT_CITY_REQUEST.
                        intent.putExtra(Constant.addressList, object.getString("data"));
                        pageFragment.startActivityForResult(intent, Constant.SELECT_CITY_REQUEST);
                        xzActivity.overridePendingTransition(0, 0);
                    } else if (method.equals("dialogBridge")) {
                        // Stores the whole raw message and raises a global flag, leaving it to
                        // code that reads Constant to act on it later.
                        Constant.dialogBridgeStr = data;
                        Constant.IS_DIALOG_BRIDGE = true;
                    } else if (method.equals("openPullDownRefresh")) {
                        xzPageWebView.setStateSwipeRefresh(true);

                    } else if (method.equals("closePullDownRefresh")) {
                        xzPageWebView.setStateSwipeRefresh(false);
                    } else if (method.equals("copyLink")) {//{data: {url}}
                        try {
                            // Copies the url as plain text with no label, then confirms to the
                            // page.
                            String copy_url = object.getJSONObject("data").getString("url");
                            ClipboardManager cmb = (ClipboardManager) xzAppContext.getSystemService(Context.CLIPBOARD_SERVICE);
                            cmb.setPrimaryClip(ClipData.newPlainText(null, copy_url));
                            XzConfig.myJsCallBack("{\"data\": {\"confirm\":true},\"success\":true, \"errorMassage\":\"\"}");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (method.equals("stopPullDownRefresh")) {
                        xzPageWebView.dismissLoadingDialog();
                    } else if (method.equals("setFence")) {
                        xzPageWebView.xzAction_fence(object.getJSONObject("data").getString("value"));
                    } else if (method.equals("editAddress")) {
                        // Address editing needs the location permission. Without it, the
                        // coarse-location permission is requested and editing resumes from the
                        // grant callback.
                        if (PermissionUtils.isHaveNeedPermission(xzActivity, 6)) {
                            action_editAddress(object);
                        } else {
                            PermissionUtils.setRequestPermissionReason("该功能正常使用需要手机定位权限，请允许。");
                            PermissionUtils.isShowPermissionTips = true;
                            xzPageWebView.xzAction_permissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new PermissionGrantListener() {
                                @Override
                                public void onGrantHandle() {
                                    action_editAddress(object);
                                }
                            });

                        }
                    } else if (method.equals("closePrevTab")) {
                        action_closePrevPage(object);
                    } else if (method.equals("upload")) {
                        JSONObject jsonObject = object.getJSONObject("data");
                        // Unlike chooseFile, only one permission check is made here before opening
                        // the picker.
                        if (PermissionUtils.isHaveNeedPermission(xzActivity, 4)) {
                            action_upload(jsonObject);
                        } else {
                            PermissionUtils.setRequestPermissionReason("该功能正常使用需要手机文件读写权限和相机权限，请允许后重试！");
                            PermissionUtils.isShowPermissionTips = true;
                            xzPageWebView.xzAction_permissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, new PermissionGrantListener() {
                                @Override
                                public void onGrantHandle() {
                                    action_upload(jsonObject);
                                }
                            });
                        }
                    } else if (method.equals("share")) {
                        JSONObject jsonObject = object.getJSONObject("data");
                        action_share(jsonObject);
                    } else if (method.equals("backAndFresh")) {
                        action_backAndRefresh();
                    } else if (method.equals("reload")) {
                        action_reload();
                    } else if (method.equals("noticemsg_setNumber")) {
                        JSONObject jsonObject = object.getJSONObject("data");
                        action_noticeMsg_number(jsonObject);
                    } else if (method.equals("noticemsg_addMsg")) {
                        JSONObject jsonObject = object.getJSONObject("data");
                        action_noticeMsg_addNumber(jsonObject);
                    } else if (method.equals("showLeftSide")) {
                        action_operaSlide(SlideLayoutFilterType.SLIDE_LAYOUT_OPEN_LEFT);
                    } else if (method.equals("showRightSide")) {
                        action_operaSlide(SlideLayoutFilterType.SLIDE_LAYOUT_OPEN_RIGHT);
                    } else if (method.equals("hideLeftSide")) {
                        action_operaSlide(SlideLayoutFilterType.SLIDE_LAYOUT_CLOSE_LEFT);
                    } else if (method.equals("hideRightSide")) {
                        action_operaSlide(SlideLayoutFilterType.SLIDE_LAYOUT_CLOSE_RIGHT);
                    } else if (method.equals("socialLogin")) {
                        JSONObject jsonObject = object.getJSONObject("data");
                        action_socialLogin(jsonObject);
                    } else if (method.equals("copy")) {//{data: {content}}
                        JSONObject jsonObject = object.getJSONObject("data");
                        action_copy(jsonObject);
                    } else if (method.equals("videoPlayer")) {//{data: {src}}
                        JSONObject jsonObject = object.getJSONObject("data");
                        action_videoPlayer(jsonObject);
                    } else if (method.equals("audioPlayer")) {//{data: {src}}
                        JSONObject jsonObject = object.getJSONObject("data");
                        action_audioPlayer(jsonObject);
                    } else if (method.equals("showMap")) {
                        action_showMap(object);
                    } else if (method.equals("saveImage")) {
                        JSONObject jsonObject = object.getJSONObject("data");
                        action_saveImg(jsonObject);
                    } else if (method.equals("pageReady")) {
                        action_pageReady();
                    } else if (method.equals("areaSelect")) {
                        action_areaSelect();
                    } else if (method.equals("areaSecondarySelect")) {
                        action_areaSecondarySelect();
                    } else if (method.equals("fancySelect")) {
                        action_fancySelect(object);
                    } else if (method.equals("dateSelect")) {
                        action_dateSelect(object);
                    } else if (method.equals("timeSelect")) {
                        action_timeSelect(object);
                    } else if (method.equals("backToHome")) {
                        action_backToHome(object);
                    } else if (method.equals("getPermission")) {
                        //获取权限
                        Log.d("AAAAAAAAAA", "获取权限");
                        // Requests the storage, camera, phone-state and location permissions in
                        // one batch, with no listener, so the page gets no reply.
                        PermissionUtils.setNeedMultiPermission(new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION
                        });

                        PermissionUtils.requestMultiPermissions(xzActivity, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Injects the bridge script into the loaded page and turns pull-to-refresh off when the page
     * config disables it.
     */
    @Override
    public void loadBridgeJs(WebView view) {
        bridge.loadWebViewJavascriptBridgeJs(view);
        if (!xzModel.backEnablePullDownRefresh()) {
            xzPageWebView.setStateSwipeRefresh(false);
        }
        pageUrl.equals("/pages/mdq/index/index");
    }

    /**
     * Sends a message to the page's "xzBridge" handler. Any answer from the page is discarded.
     */
    @Override
    public void appCallJs(String jsonData) {
        LogUtils.d("AppCallJs: " + jsonData);
        bridge.callHandler("xzBridge", jsonData, new WebViewJavascriptBridge.WVJBResponseCallback() {
            @Override
            public void callback(String data) {
            }
        });
    }

    @Override
    @SuppressLint("CheckResult")
    public void AppCallJs() {
        xzPageWebView.dismissLoadingDialog();
    }


    /**
     * Builds an XzPayBean from six required string fields and asks the model which payment type
     * applies. The emitted type starts AliPay or WeChat Pay through the model. A missing field
     * throws before any query is made.
     */
    @Override
    public void action_pay(JSONObject object) {
        Observer<PageWebFilterType> typeObserver = new Observer<PageWebFilterType>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(PageWebFilterType payType) {
                if (payType == PageWebFilterType.PAGE_WEB_PAY_ALIPAY) {
                    xzModel.toAliPay();
                } else if (payType == PageWebFilterType.PAGE_WEB_PAY_WX_PAY) {
                    xzModel.toWxPay();
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };
        try {
            XzPayBean bean =
                    new XzPayBean(object.getString("reamount"), object.getString("resources"),
                            object.getString("paytype"), object.getString("orderNum"), object.getString("type"),
                            object.getString("typeUrl"));
            xzModel.query_app_pay(typeObserver, bean);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * "href" and "requestData" default to "". An http link opens inside the app only if it
     * contains one of the domains in XzConfig.domainList, and otherwise opens in the browser.
     * Links that do not start with "http", including "", always open inside the app.
     */
    @Override
    public void action_href(JSONObject object) {
        try {
            String url = "";
            if (object.has("href")) {
                url = object.getString("href");
            } else {
                url = new String("");
            }
            String requestData = "";
            if (object.has("requestData")) {
                requestData = object.getString("requestData");
            } else {
                requestData = new String("");
            }
            if (url.startsWith("http")) {
                int flag = 0;
                for (int i = 0; i < XzConfig.domainList.size(); i++) {
                    if (url.contains(XzConfig.domainList.get(i))) {
                        flag = 1;
                    }
                }
                if (flag == 0) {
                    xzPageWebView.xzAction_gotoBrowser(url);
                } else {
                    xzPageWebView.xzAction_href(url, requestData);
                }
            } else {

                xzPageWebView.xzAction_href(url, requestData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A link opens in the browser if it is http without XzConfig.HOST, does not start with
     * XzConfig.commentHttp, or is the fixed QQ share page. Otherwise the replaceHttp part is
     * turned into "/pages" and the result opens inside the app.
     */
    @Override
    public void action_navigateTo(JSONObject object) {
        try {
            String url = object.getString("data");

            if ((url.startsWith("http") && !url.contains(XzConfig.HOST)) || !url.startsWith(XzConfig.commentHttp)
                    || url.startsWith("http://connect.qq.com/widget/shareqq/index.html")) {
                xzPageWebView.xzAction_gotoBrowser(url);
            } else {
                url = url.replace(XzConfig.replaceHttp, "/pages");
                xzPageWebView.xzAction_href(url, "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the navigateTo rule to a raw string, such as a scanned QR code, instead of a bridge
     * message.
     */
    public void action_navigateHref(String scanResult) {
        if ((scanResult.startsWith("http") && !scanResult.contains(XzConfig.HOST)) || !scanResult.startsWith(XzConfig.commentHttp)
                || scanResult.startsWith("http://connect.qq.com/widget/shareqq/index.html")) {
            xzPageWebView.xzAction_gotoBrowser(scanResult);
        } else {
            scanResult = scanResult.replace(XzConfig.replaceHttp, "/pages");
            xzPageWebView.xzAction_href(scanResult, "");
        }
    }

    @Override
    public void action_cookie(JSONObject object) {
        xzModel.parsingDataToCookie(object);
    }

    /**
     * The model performs the request and answers on the given callback. The consumer here only
     * logs whether the model reported success.
     */
    @Override
    public void action_rpc(JSONObject jsonObject, WebViewJavascriptBridge.WVJBResponseCallback callback) {
        Consumer<Boolean> consumer = new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (aBoolean) {
                    LogUtils.d("success");
                } else {
                    LogUtils.d("fail");
                }
            }
        };
        xzModel.toParsingRequest(jsonObject, callback, consumer);
    }

    @Override
    public void action_closePrevPage(JSONObject object) {
        try {
            // "data" must be an integer page count for the view, and a non-integer is only logged.
            int prevPage = object.getInt("data");
            xzPageWebView.xzAction_closeSpecifiedPage(prevPage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void action_closeAllPages() {
        // -1 is the value the view receives for closing all pages.
        xzPageWebView.xzAction_closeSpecifiedPage(-1);
    }

    /**
     * Opens the media picker for the fragment, and the result returns in onActivityResult under
     * REQUEST_CODE_CHOOSE. An "image" type enables camera capture and, for more than one pick,
     * numbered selection. Any other type shows videos only, without capture.
     */
    @Override
    public void action_upload(JSONObject object) {
        // 缺少 count 或 mimeType 时按选一张图片
        maxSelectable = object.optInt("count", 1);
        // The bundle keeps the count and type so that a later uploadFile message can read the mime
        // type.
        imageBundle = new Bundle();
        imageBundle.putInt("count", maxSelectable);
        imageBundle.putString("mimeType", object.optString("mimeType", "image"));
        Set<MimeType> mimeTypes;
        boolean isCaputre = false;
        boolean isCountable = false;
        if (imageBundle.getString("mimeType").equals("image")) {
            mimeTypes = MimeType.ofImage();
            if (maxSelectable <= 1) {
                isCaputre = true;
                isCountable = false;
            } else {
                isCaputre = true;
                isCountable = true;
            }
        } else {
            mimeTypes = MimeType.ofVideo();
            isCaputre = false;
            isCountable = false;
        }


        // Capture uses fileProviderPath, which is the authority onActivityResult checks for. GIFs
        // are filtered by GifSizeFilter with 320 by 320 and 5 * K * K bytes.
        Matisse.from(pageFragment)
                .choose(mimeTypes)
                .theme(R.style.Matisse_Dracula)
                .capture(isCaputre)
                .captureStrategy(new CaptureStrategy(true, fileProviderPath))
                .countable(isCountable)
                .maxSelectable(maxSelectable)
                .showSingleMediaType(true)
                .originalEnable(true)
                .addFilter(new GifSizeFilter(320, 320, 5 * Filter.K * Filter.K))
                .gridExpectedSize(xzAppContext.getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .imageEngine(new GlideEngine())
                .forResult(REQUEST_CODE_CHOOSE);

        xzActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    /**
     * "copy" shares put "url" on the clipboard and show a toast. Every other share is handed to
     * the model.
     */
    @Override
    public void action_share(JSONObject object) {
        try {
            if (object.has("type") && object.getString("type").equals("copy")) {
                ClipboardManager cmb = (ClipboardManager) xzAppContext.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText(null, object.getString("url")));
                ToastUtils.showShort(xzAppContext, "已复制");
            } else {
                xzModel.toParsingShareData(object);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void action_backAndRefresh() {
        xzPageWebView.xzAction_backAndRefresh();
    }

    /**
     * Asks the page to refresh itself by sending the "pagePullDownRefresh" action with empty data.
     */
    @Override
    public void action_reload() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("action", "pagePullDownRefresh");
        map.put("data", "");
        String manuData = new Gson().toJson(map);
        LogUtils.d("currentPage: " + pageUrl + "---" + manuData);
        appCallJs(manuData);
    }

    /**
     * Goes back "delta" pages, defaulting to 1 when "data" is missing, empty or has no delta. For
     * example, {"data":{"delta":2}} goes back 2. A non-object string such as "x" makes
     * getJSONObject throw, and the catch falls back to a plain back.
     */
    @Override
    public void action_back(JSONObject object) {
        try {
            if (object.has("data")) {
                if (!TextUtils.isEmpty(object.getString("data"))) {
                    if (object.getJSONObject("data").has("delta")) {
                        int delta = object.getJSONObject("data").getInt("delta");
                        xzPageWebView.xzAction_backDelta(delta);
                    } else {
                        xzPageWebView.xzAction_backDelta(1);
                    }
                } else {
                    xzPageWebView.xzAction_backDelta(1);
                }
            } else {
                xzPageWebView.xzAction_backDelta(1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            xzPageWebView.xzAction_back();
        }
    }

    /**
     * Stores the user id from the Gson-parsed payload under two preference keys, then re-queries
     * the toolbar badge counts.
     */
    @Override
    public void action_userSignIn(String jsonData) {
        SignInModel model = new Gson().fromJson(jsonData, SignInModel.class);
        SharedPreferencesUtil.putString(xzAppContext, Constant.LOGIN_WEBSITE_UID, model.getData().getUserid());
        SharedPreferencesUtil.putString(xzAppContext, Constant.UID, model.getData().getUserid());
        toRefreshToolbarMsgNum();
    }

    /**
     * Clears the HTTP cookie store and zeroes the stored notice and shop message counters.
     */
    @Override
    public void action_userSignOut(String jsonData) {
        XzRetrofitClient.getCookieStore().removeAll();
        SharedPreferencesUtil.putInt(xzAppContext, "noticemsg_setNumber", 0);
        SharedPreferencesUtil.putInt(xzAppContext, "shopMsg_setNumber", 0);
    }

    @Override
    public void action_noticeMsg_number(JSONObject object) {
        try {
            int num = object.getInt("num");
            LogUtils.i("noticeMsg_setNumber", "number:" + num);
            SharedPreferencesUtil.putInt(xzAppContext, "noticemsg_setNumber", num);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the count to EventBus subscribers as an AppCallJsModel. The "type" key is required,
     * and without it nothing is posted.
     */
    @Override
    public void action_noticeMsg_addNumber(JSONObject object) {
        try {
            int num = object.getInt("num");
            AppCallJsModel appCallJsModel = new AppCallJsModel("noticemsg_setNumber", object.toString(), num, object.getString("type"));
            EventBus.getDefault().post(appCallJsModel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void action_operaSlide(SlideLayoutFilterType filterType) {
        xzPageWebView.xzAction_operaSlideLayout(filterType);
    }

    @Override
    public void action_socialLogin(JSONObject object) {
        xzModel.toParsingSocialLogin(object);
    }

    @Override
    public void action_weixinLogin() {
        xzModel.toWeiXinLogin();
    }

    /**
     * Takes "content" from the message's data object, which the bridge handler has already
     * unwrapped.
     */
    @Override
    public void action_copy(JSONObject object) {//{data: {content}}
        try {
            String copyContent = object.getString("content");
            ClipboardManager cmb = (ClipboardManager) xzAppContext.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText(null, copyContent));
            XzConfig.myJsCallBack("{\"data\": {\"confirm\":true},\"success\":true, \"errorMassage\":\"\"}");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The observable only logs the total cache size when subscribed. It never emits, so the
     * consumer never runs.
     */
    @Override
    public void action_clearCache() {
        Observable<Double> observable = Observable.create(new ObservableOnSubscribe<Double>() {
            @Override
            public void subscribe(ObservableEmitter<Double> emitter) throws Exception {
                LogUtils.d(TAG, "Space: " + MyDataCleanManager.getTotalCacheSize(xzAppContext));
            }
        });
        observable.subscribe(new Consumer<Double>() {
            @Override
            public void accept(Double integer) throws Exception {
            }
        });
    }

    /**
     * Opens the preview screen with every url in "urls". "currentIndex" is added only when some
     * url equals "current", and with duplicates the last match wins. For example, urls [a,b,a]
     * with current a give index 2.
     */
    @Override
    public void action_fileViews(JSONObject object) {

        if (object.has("data")) {
            try {
                Intent intent = new Intent(xzActivity, PreviewActivity.class);
                String current = object.getJSONObject("data").getString("current");
                JSONArray jsonArray = object.getJSONObject("data").getJSONArray("urls");
                int index = 0;
                String data[] = new String[jsonArray.length()];
                for (int i = 0; i < data.length; i++) {
                    data[i] = jsonArray.getString(i);
                    if (current.equals(data[i])) {
                        index = i;
                        intent.putExtra("currentIndex", index);
                    }
                }
                intent.putExtra("data", data);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                xzActivity.startActivity(intent);
                xzActivity.overridePendingTransition(R.anim.scale_enter, R.anim.push_keepstate);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtils.showTop(xzActivity, xzAppContext.getString(R.string.preview_data_error));
        }
    }

    @Override
    public void action_videoPlayer(JSONObject object) {//{data: {src}}
        try {
            object.getString("src");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void action_audioPlayer(JSONObject object) {
        try {
            TextUtils.isEmpty(object.getString("src"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers a listener that answers the page with a fresh location, then starts locating. If a
     * location is already cached, an answer is sent at once, so the page can receive two replies.
     */
    @Override
    public void action_currentPosition() {
        MyGetCurrentLocationUtils.getInstance().setListener(new MyGetCurrentLocationUtils.OnGetCurrentPositionListener() {
            @Override
            public void onSuccessGet(AMapLocation aMapLocation) {
                JSONObject location = new JSONObject();
                try {
                    location.put("lng", aMapLocation.getLongitude());
                    location.put("lat", aMapLocation.getLatitude());
                    location.put("city", aMapLocation.getPoiName());
                    location.put("address", aMapLocation.getAddress());
                    String jsonStr = "{\"data\":" + location.toString() + ",\"success\":true, \"errorMassage\":\"\"}";
                    LogUtils.d(TAG, "city jsonStr: " + jsonStr);
                    XzConfig.myJsCallBack(jsonStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        MyGetCurrentLocationUtils.getInstance().startLocation();

        if (MyGetCurrentLocationUtils.getInstance().location != null) {
            JSONObject location = new JSONObject();
            try {
                location.put("lng", MyGetCurrentLocationUtils.getInstance().location.getLongitude());
                location.put("lat", MyGetCurrentLocationUtils.getInstance().location.getLatitude());
                location.put("city", MyGetCurrentLocationUtils.getInstance().location.getPoiName());
                location.put("address", MyGetCurrentLocationUtils.getInstance().location.getAddress());
                String jsonStr = "{\"data\":" + location.toString() + ",\"success\":true, \"errorMassage\":\"\"}";
                LogUtils.d(TAG, "city jsonStr: " + jsonStr);
                XzConfig.myJsCallBack(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * "data" is either an object with a request url, for the full-map mode, or an array whose
     * first entry is a single place. Data that starts with neither still opens the map, with an
     * empty bundle.
     */
    @Override
    public void action_showMap(JSONObject object) {
        try {
            Bundle mapParesm = new Bundle();
            if (object.getString("data").startsWith("{")) {
                JSONObject data = object.getJSONObject("data");
                String requestUrl = data.getString("requestUrl");
                String requestData = data.getString("requestData");
                String shop_map_urls[] = requestUrl.split(File.separator);
                String realUrl;
                if (shop_map_urls[1].equals("app") || shop_map_urls[1].equals("appmodule")) {
                    realUrl = "http://" + shop_map_urls[2] + XzConfig.APP_HOST + File.separator + shop_map_urls[3] + File.separator + shop_map_urls[4];
                } else if (shop_map_urls[1].equals("element")) {
                    realUrl = "http://" + shop_map_urls[2] + XzConfig.APP_HOST + File.separator + "api" + File.separator + shop_map_urls[3];
                } else {
                    realUrl = XzConfig.BASE_URL + requestUrl;
                }
                mapParesm.putBoolean("IsAll", true);
                mapParesm.putString("requestUrl", realUrl);
                mapParesm.putString("requestData", requestData);
            } else if (object.getString("data").startsWith("[")) {
                JSONObject data = object.getJSONArray("data").getJSONObject(0);
                mapParesm.putBoolean("IsAll", false);
                mapParesm.putString("picture", data.getString("picture"));
                mapParesm.putString("name", data.getString("name"));
                mapParesm.putDouble("lng", data.getDouble("lng"));
                mapParesm.putDouble("lat", data.getDouble("lat"));
                if (data.has("address")) {
                    JSONObject addressBean = data.getJSONObject("address");
                    // When the province and city names are equal, only city plus country name is
                    // used, so the same name is not repeated.
                    if (addressBean.getString("provinceName").equals(addressBean.getString("cityName"))) {
                        mapParesm.putString("address", addressBean.getString("cityName") + addressBean.getString("countryName"));
                    } else {
                        mapParesm.putString("address", addressBean.getString("provinceName") + addressBean.getString("cityName") + addressBean.getString("countryName"));
                    }
                }
            }
            xzPageWebView.xzAction_IntentMap(mapParesm);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the image on an io thread and replies on the main thread. The stream is bound to the
     * fragment lifecycle, so nothing arrives after the bound lifecycle ends. A null saved path
     * emits nothing, so the page gets no reply on failure.
     */
    @Override
    @SuppressLint("CheckResult")
    public void action_saveImg(JSONObject object) {
        try {
            String urlStr = object.getString("filePath");
            Observable.create(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                    String filePath = FileUtil.saveToPhoto(xzActivity, urlStr, xzAppContext.getResources().getString(R.string.app_name));
                    if (filePath != null) {
                        e.onNext(true);
                    }
                    e.onComplete();
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(provider.bindToLifecycle()).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    if (aBoolean) {
                        String javaScriptSdkObject = "{\"result\":\"success\"}";
                        XzConfig.myJsCallBack(javaScriptSdkObject);
                        ToastUtils.showShort(xzAppContext, "保存成功");
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void action_pageReady() {
        isPageLoadJs = false;
    }

    /**
     * Matches with contains rather than the startsWith used by switchTab, and always calls
     * backMain, passing -2 when no tab matches or the message is malformed.
     */
    @Override
    public void action_backToHome(JSONObject object) {//{data:"url"}
        try {
            String url_tab = object.getString("data");
            if (url_tab.startsWith("../../")) {
                url_tab = url_tab.replace("../../", "/pages/");
            }
            if (!url_tab.startsWith("/pages")) {
                url_tab = "/pages/" + url_tab;
            }
            int index_tab = -2;
            if (url_tab.contains("/pages/home/index/index")) {
                index_tab = 0;
            } else if (url_tab.contains("/pages/shop/cart/cart")) {
                index_tab = 1;
            } else if (url_tab.contains("/pages/shop/orderList/orderList")) {
                index_tab = 2;
            } else if (url_tab.contains("/pages/user/userCenter/userCenter")) {
                index_tab = 3;
            }
            xzPageWebView.xzAction_backMain(index_tab);
        } catch (JSONException e) {
            e.printStackTrace();
            xzPageWebView.xzAction_backMain(-2);
        }
    }

    @Override
    public void action_areaSelect() {
        xzPageWebView.xzAction_areaSelect();
    }

    @Override
    public void action_areaSecondarySelect() {
        xzPageWebView.xzAction_areaSecondarySelect();
    }

    @Override
    public void action_fancySelect(JSONObject object) {
        if (object.has("data")) {
            try {
                JSONObject data = object.getJSONObject("data");
                if (data.has("value")) {
                    xzPageWebView.xzAction_fancySelect(data.getString("value"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With "data", the whole message goes to the view. Without it, the view gets timestamp 0.
     */
    @Override
    public void action_dateSelect(JSONObject object) {
        if (object.has("data")) {
            if (object.has("data")) {
                xzPageWebView.xzAction_dateSelect(object);
            }
        } else {
            xzPageWebView.xzAction_dateSelect(0L);
        }
    }

    /**
     * "data" is parsed from its string form, and a "value" such as "08:30" is converted with the
     * "HH:mm" pattern. Without "data", the view gets 0.
     */
    @Override
    public void action_timeSelect(JSONObject object) {
        if (object.has("data")) {
            try {
                if (new JSONObject(object.getString("data")).has("value")) {
                    xzPageWebView.xzAction_timeSelect(CommonUtils.getStringToTimestamp(new JSONObject(object.getString("data")).getString("value"), "HH:mm"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            xzPageWebView.xzAction_timeSelect(0L);
        }
    }

    /**
     * Only the labels from "itemList" are passed to the dialog. A non-string element throws, and
     * the sheet is not shown.
     */
    @Override
    public void action_showActionSheet(JSONObject jsonObject) {
        ActionSheetDialog sheetDialog = new ActionSheetDialog(xzActivity, R.style.myDialogLikeIosStyle);

        try {
            JSONArray itemList = jsonObject.getJSONArray("itemList");
            List<String> contentList = new ArrayList<>();
            for (int i = 0; i < itemList.length(); i++) {
                contentList.add(itemList.getString(i));
            }
            sheetDialog.intiData(contentList);
            sheetDialog.showActionSheet();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One dialog is reused across calls. Parsing "data" from its string form accepts both a nested
     * object and a JSON-encoded string. A "confirmText" equal to the copy-link label makes the
     * confirm button also copy "content".
     */
    @Override
    public void action_showModal(JSONObject jsonObject) {
        if (modalDialog == null) {
            modalDialog = new ModalDialog(xzActivity, R.style.ModalDialogStyle);
        }
        try {
            final JSONObject dataObj = new JSONObject(jsonObject.getString("data"));
            modalDialog.setTvContent(dataObj.getString("content"));
            if (dataObj.has("confirmText")) {
                modalDialog.setTvConfirm(dataObj.getString("confirmText"));
                isCopy = dataObj.getString("confirmText").equals("复制链接");
            } else {
                modalDialog.setTvConfirm(xzActivity.getString(R.string.confirm));
                isCopy = false;
            }

            // Skips showing the dialog while the activity is finishing, after the dialog's texts
            // are already set.
            if (xzActivity.isFinishing()) {
                return;
            }
            modalDialog.showModalDialog(new ModalDialog.OnModalDialogListener() {
                @Override
                public void handlerSubmitEvent() {
                    if (isCopy) {
                        ClipboardManager cmb = (ClipboardManager) xzAppContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        try {
                            cmb.setPrimaryClip(ClipData.newPlainText(null, dataObj.getString("content")));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        ToastUtils.showShort(xzAppContext, "已复制");
                    }

                    // Only the confirm button is wired here, and it always answers {confirm:true}
                    // and then closes the dialog.
                    XzConfig.myJsCallBack("{\"data\": {\"confirm\":true},\"success\":true, \"errorMassage\":\"\"}");
                    modalDialog.dismiss();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * An empty "data" falls back to the app name, as does data that has no "title" or is not an
     * object.
     */
    @Override
    public void action_setNavigationBarTitle(JSONObject jsonObject) {
        try {
            if (TextUtils.isEmpty(jsonObject.getString("data"))) {
                xzPageWebView.setFragmentTitle(xzAppContext.getResources().getString(R.string.app_name));
            } else {
                xzPageWebView.setFragmentTitle(jsonObject.getJSONObject("data").getString("title"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            xzPageWebView.setFragmentTitle(xzAppContext.getResources().getString(R.string.app_name));
        }
    }

    /**
     * Handles both login (isLogin true) and logout through the model, which answers the page on
     * the callback. On success, a CurrentPageBean with this fragment's tag is posted so other
     * pages can react.
     */
    @Override
    public void action_userLogoOut(boolean isLogin, JSONObject params, final WebViewJavascriptBridge.WVJBResponseCallback callback) {
        Consumer<Boolean> consumer = new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (aBoolean) {
                    LogUtils.d("success");
                    EventBus.getDefault().post(new CurrentPageBean(xzPageWebView.backFragmentTag()));
                } else {
                    LogUtils.d("fail");
                }
            }
        };
        xzModel.toLogoOut(isLogin, params, callback, consumer);
    }

    /**
     * Sends the "pageShow" action straight through the bridge, with no response callback.
     */
    @Override
    public void pageShow() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("action", "pageShow");
        map.put("data", "");
        String manuData = new Gson().toJson(map);
        LogUtils.d("currentPage: " + pageUrl + "---" + manuData);
        bridge.callHandler("xzBridge", manuData);
    }

    @Override
    public void pageHide() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("action", "pagePage");
        map.put("data", "");
        String manuData = new Gson().toJson(map);
        appCallJs(manuData);
    }

    /**
     * The "address" key is checked in the parsed data. When present, the raw data string is passed
     * to the editor. The editor's result returns with requestAddressCode and is relayed to the
     * page by onActivityResult.
     */
    @Override
    public void action_editAddress(JSONObject jsonObject) {
        try {
            Intent intent = new Intent(xzActivity, EditMapActivity.class);
            if (new JSONObject(jsonObject.getString("data")).has("address"))
                intent.putExtra("addressInfo", jsonObject.getString("data"));
            pageFragment.startActivityForResult(intent, Constant.requestAddressCode);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-queries only the badges the toolbar has enabled, so pages without message or cart buttons
     * make no requests.
     */
    @Override
    public void toRefreshToolbarMsgNum() {
        if (isMsgShow) {
            xzModel.queryUnReadMessageNum(new MyMsgObserver());
        }
        if (isShopCarShow) {
            xzModel.queryShopCartGoodsNum(new MyGoodsObserver());
        }
    }

    /**
     * EventBus payload for messages meant for a page. One constructor carries a count and type,
     * the other a data action and fragment tag.
     */
    protected class AppCallJsModel {
        String action;
        String dataAction = null;
        String data;
        int num;
        String type;
        String tag;

        public AppCallJsModel(String action, String data, int num, String type) {
            this.action = action;
            this.data = data;
            this.num = num;
            this.type = type;
        }

        public AppCallJsModel(String action, String dataAction, String data, String tag) {
            this.action = action;
            this.dataAction = dataAction;
            this.data = data;
            this.tag = tag;
        }
    }

    /**
     * EventBus event asking pages to refresh. The tag identifies the fragment that sent it.
     */
    public class SignPageRefresh {
        private String tag;

        public SignPageRefresh(String tag) {
            this.tag = tag;
        }

        public String getFragTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }
    }


    /**
     * Default bridge handler passed to initBridge. It only logs messages that reach it, while real
     * actions go through "xzBridge".
     */
    public class UserServerHandler implements WebViewJavascriptBridge.WVJBHandler {

        @Override
        public void handle(String data, WebViewJavascriptBridge.WVJBResponseCallback callback) {
            LogUtils.i(TAG, "UserServerHandler收到消息:" + data);
        }
    }
}
