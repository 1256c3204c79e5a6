/*
 * Turns a page URL into the HTML that a web-page fragment shows, and carries out the native
 * actions that the page asks for. parsingPagUrl maps the URL to an assets path, or sends foreign
 * hosts to the browser. loadHtmlData then reads the page body from assets, falling back to a
 * network fetch, and parsingPageHtmlData merges the template, component HTML, CSS and JS into
 * pageHtmlData. appToolBarFormat fills colour, title and navObj fields that the backToolBar
 * getters read later, so those getters need it to have emitted true first. Other methods handle
 * pay, share, social login, cookie, proxied request, logout and upload actions, mostly on the io
 * scheduler with results on the main thread through RxJava observers or JS callbacks. Fields such
 * as platform, map_WX_Param, apliPaySign and the share fields carry state from one call to a later
 * one.
 */
package com.jalnofen.www.fragpageweb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.jalnofen.www.R;
import com.jalnofen.www.actsplash.ToolBarAndMenuTabUtils;
import com.jalnofen.www.api.XzRetrofitClient;
import com.jalnofen.www.data.Constant;
import com.jalnofen.www.data.XzAccessToken;
import com.jalnofen.www.data.XzConfig;
import com.jalnofen.www.data.modelBean.HtmlDataBean;
import com.jalnofen.www.data.modelBean.XzPayBean;
import com.jalnofen.www.utils.CommonUtils;
import com.jalnofen.www.utils.CompressImageUtil;
import com.jalnofen.www.utils.FileUtil;
import com.jalnofen.www.utils.LogUtils;
import com.jalnofen.www.utils.SharedPreferencesUtil;
import com.jalnofen.www.utils.ToastUtils;
import com.jalnofen.www.utils.aply.PayResult;
import com.jalnofen.www.utils.aply.PayUtil;
import com.jalnofen.www.utils.wxpay.WXPayUtil;
import com.jalnofen.www.utils.wxpay.WxConstants;
import com.google.gson.Gson;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import okhttp3.Cookie;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Holds the state of one fragment page: its URL and request data are fixed at construction, and
 * the other fields are filled in as the parsing and action methods run.
 */
public class PageWebModel implements PageWebContract.Model {

    private final String TAG = "PageWebModelLog";
    /**
     * Set by parsingPagUrl: XzConfig.DOMAIN for relative URLs, or the host part of an absolute URL
     * whose host matched XzConfig.domainList.
     */
    public String urlCookieDomain;

    /**
    * 页面url
    */
    private String pageUrl;
    /**
     * 页面传参
     * */
    private String requestData;
    /**
     * Set to true by appToolBarFormat when the URL's second path segment is "t"; nothing in this
     * class sets it back to false.
     */
    private boolean isTabFrag;//是否是底部Tab页面
    private Context xzAppContext;//应用的全局ApplicationContext
    private JSONObject toolBarObj;//app头部toolbar设置
    /**
     * Set by parsingPagUrl when an absolute URL's host matches no entry in XzConfig.domainList;
     * once true, later parsing skips building a local file path.
     */
    private boolean bGotoBrowser;//是否跳转系统浏览器
    private Activity xzActivity;
    @Nullable
    private PageWebPresenter xzPresenter;

    /**
     * Assets-relative path of the page HTML, built from the URL segments in parsingPagUrl;
     * getJsonString swaps ".html" for ".json" to find the page config.
     */
    private String filepath;
    /**
     * Third-from-last URL segment and, below, second-from-last segment, both picked in
     * parsingPagUrl's loop and substituted into the template placeholders.
     */
    private String systemId;
    private String moduleId;
    /**
     * Contents of template.html; parsingPageHtmlData replaces its placeholders one after another,
     * so it holds a partly filled template between those steps.
     */
    private String templateHtml;
    /**
     * Page body HTML, read from assets or fetched over the network, then embedded as a JSON string
     * into the template.
     */
    private String dataHtml;
    /**
     * Script and link tags built by getJsonString; cssStr later has jsStr appended to it so both
     * land in the {{jscript}} placeholder.
     */
    StringBuffer jsStr;
    StringBuffer cssStr;
    StringBuffer componentsStr;
    /**
     * Component tag names in discovery order; index i lines up with the i-th path that
     * parsePageJson adds to its list, because both are appended in the same step.
     */
    List<String> componentKey = new LinkedList<>();//组件标签名称
    /**
     * Maps each component tag name to that component's HTML text, and is written into the
     * {{components}} placeholder.
     */
    private JSONObject componentsJson;
    private boolean isFirstJson = true;//是否为第一级json
    /**
     * The toolbar's "nav" object. backToolBarLeft, backToolBarMiddle and backToolBarRight call
     * has() on it, so they must run after appToolBarFormat has emitted true; before that it is
     * null.
     */
    protected JSONObject navObj;

    private String title;
    /**
     * Starts true; parsePageJson can only switch it to false, when the page JSON says so.
     */
    private boolean enablePullDownRefresh = true;

    /**
     * Selects the outer shell file "manifest/<loadStyle>.html", which is "manifest/app.html" by
     * default.
     */
    public String loadStyle = "app";
    private String htmlResult;
    private String basePath;
    public String loadFrom = "assets";
    /**
     * Chosen in toParsingShareData: true only for type "weixin", which shares a UMMin mini-program
     * card instead of a UMWeb link.
     */
    private boolean isMini = false;
    /**
     * Mini-program path used by shares; share data that carries "pagePath" overwrites it, and the
     * new value stays for later shares.
     */
    private String pagePath = "pages/index/index";
    private boolean reloading;
    /**
     * Starts as "pages"; parsingPagUrl appends the first dot-separated label of the host when that
     * host contains XzConfig.APP_HOST.
     */
    private String temOrApps;

    /**
     * Toolbar title colour: black by default, replaced by the config's textColor when that is not
     * empty.
     */
    private String colorStr = "#000000";
    //app头部toolbar颜色
    private String toolbarBgColor;
    /**
     * Set to true by appToolBarFormat once a toolbar entry for the page is found.
     */
    private boolean isHasTopBar;

    @Nullable
    private HtmlDataBean pageHtmlData;
    /**
     * Used to end several streams at FragmentEvent.STOP, so their observers get nothing after the
     * fragment stops.
     */
    LifecycleProvider<FragmentEvent> provider;

    /**
     * Refreshed from SharedPreferences before each count query, and set directly when the page
     * sends a "login_website_uid" cookie.
     */
    private String login_website_uid = "";
    /**
     * Created on the first upload and reused for later ones.
     */
    UploadManager uploadManager;

    //assets静态资源路径
    private String assetsStaticPath = "manifest/static";
    //微信支付参数
    private HashMap<String, String> map_WX_Param = new HashMap<>();
    /**
     * Order string for toAliPay; null until query_app_pay or action_aliPay sets it, and toAliPay
     * refuses to start while it is null.
     */
    private String apliPaySign;
    private String unionPayString;

    private String type;
    private String shareTitle;
    private String shareContent;
    private String shareImgUrl;
    private String shareUrl;
    /**
     * 1, 2 or 3, set by the login methods; umgetPlatformInfoListener uses it to choose which
     * profile keys to read.
     */
    private int thirdType;
    /**
     * Shared by the share and login paths; each of them sets it before use, and an unrecognised
     * type leaves the previous value in place.
     */
    private SHARE_MEDIA platform;
    
    /**
     * Asset and resource reads use the application context from CommonUtils, while share, login
     * and pay calls use xzActivity.
     */
    PageWebModel(PageWebFragment fragment, PageWebPresenter xzPresenter, String pageUrl, String requestData,
                 Activity xzActivity, LifecycleProvider<FragmentEvent> provider) {
        this.pageUrl = pageUrl;
        this.requestData = requestData;
        this.xzActivity = xzActivity;
        this.xzAppContext = CommonUtils.getContext();
        this.xzPresenter = xzPresenter;
        this.provider = provider;
    }

    /**
     * Reflects the page JSON only after parsingPageHtmlData has run getJsonString; before that it
     * returns the default of true.
     */
    @Override
    public Boolean backEnablePullDownRefresh() {
        return enablePullDownRefresh;
    }

    /**
     * Reads the toolbar config on the io scheduler and reports on the main thread, and the stream
     * is dropped at FragmentEvent.STOP. It emits false when there is no config, no entry for the
     * page, or the path has fewer than two segments, and true after it has stored the colours,
     * title and navObj.
     */
    @Override
    public void appToolBarFormat(Observer<Boolean> observer) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                toolBarObj = ToolBarAndMenuTabUtils.getToolBarObj();
                if (toolBarObj == null) {
                    emitter.onNext(false);
                    return;
                }
                // Strips the base URL and the query string. For example "/t/home?x=1" becomes
                // "/t/home", which splits into ["", "t", "home"], so sf[1] is "t".
                String tempUrl = pageUrl;

                if (tempUrl.startsWith("http")) {
                    tempUrl = tempUrl.replace(XzConfig.baseUrl, "");
                }
                if (tempUrl.contains("?")) {
                    tempUrl = tempUrl.substring(0, tempUrl.indexOf("?"));
                }

                // A leading "/" leaves sf[0] empty, which is why sf[1] is taken as the first real
                // segment.
                String[] sf = tempUrl.split("/");
                try {
                    JSONObject tobarObj = null;
                    if (sf.length > 1) {
                        // Tab pages are looked up by the whole stripped path, for example
                        // "/t/home", rather than by one segment.
                        if (sf[1].equals("t")){//tabBar情况
                            if(!toolBarObj.has(tempUrl)){
                                emitter.onNext(false);
                                emitter.onComplete();
                            }
                            LogUtils.i(TAG, toolBarObj.getString(tempUrl));
                            tobarObj = new JSONObject(toolBarObj.getString(tempUrl));
                            isTabFrag = true;
                        } else {//普通组件页面
                            // Ordinary pages are looked up by their first segment without its
                            // extension, so "/goods.html" is looked up under "goods".
                            if (sf[1].contains(".")) {
                                sf[1] = sf[1].substring(0, sf[1].indexOf("."));
                            }
                            if(!toolBarObj.has(sf[1])){
                                emitter.onNext(false);
                                emitter.onComplete();
                            } else {
                                LogUtils.i(TAG, tempUrl + "," + sf[1]);
                                LogUtils.i(TAG, toolBarObj.getString(sf[1]));
                                tobarObj = new JSONObject(toolBarObj.getString(sf[1]));
                            }
                        }
                        // tobarObj is null here only when an ordinary page had no entry, a case
                        // that has already emitted false.
                        if (tobarObj != null) {
                            // A showTop of 0 in the entry reports false to the observer.
                            if (tobarObj.getInt("showTop") == 0) {
                                emitter.onNext(false);
                                emitter.onComplete();
                            }
                            isHasTopBar = true ;
                            // An empty navBgcolor falls back to Constant.topBarColor.
                            if (TextUtils.isEmpty(tobarObj.getString("navBgcolor"))) {
                                toolbarBgColor = Constant.topBarColor;
                            } else {
                                toolbarBgColor = tobarObj.getString("navBgcolor");
                            }
                            if (!TextUtils.isEmpty(tobarObj.getString("textColor"))) {
                                colorStr = tobarObj.getString("textColor");
                            }
                            if (tobarObj.has("title")){
                                title = tobarObj.getString("title");
                            }
                            // "nav" is read as a string that holds JSON and parsed again; the
                            // backToolBar getters read from the result.
                            navObj = new JSONObject(tobarObj.getString("nav"));
                            emitter.onNext(true);
                            emitter.onComplete();
                        }
                    } else {
                        emitter.onNext(false);
                        emitter.onComplete();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(provider.bindUntilEvent(FragmentEvent.STOP))
                .subscribe(observer);
    }

    /**
     * Applies the same fallback again, so callers get a colour even when appToolBarFormat never
     * stored one.
     */
    @Override
    public String backToolBarBackgroundColor() {
        if (TextUtils.isEmpty(toolbarBgColor)) {
            return Constant.topBarColor;
        } else {
            return toolbarBgColor;
        }
    }

    @Override
    public String backToolBarTitleColor() {
        return colorStr;
    }

    /**
     * The title comes from the toolbar config or from navigationBarTitleText in the page JSON,
     * whichever was stored last; an empty title falls back to the app name resource.
     */
    @Override
    public String backToolBarTitleContent() {
        if (TextUtils.isEmpty(title)) {
            return xzAppContext.getResources().getString(R.string.app_name);
        } else {
            return title;
        }
    }

    /**
     * leftItem is stored as a string holding JSON. The method returns it parsed, or null when the
     * key is missing or cannot be parsed.
     */
    @Override
    public JSONObject backToolBarLeft() {
        if (navObj.has("leftItem")) {
            try {
                return new JSONObject(navObj.getString("leftItem"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Same lookup as backToolBarLeft, for middleItem.
     */
    @Override
    public JSONObject backToolBarMiddle() {
        if (navObj.has("middleItem")) {
            try {
                return new JSONObject(navObj.getString("middleItem"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Same lookup as backToolBarLeft, for rightItem.
     */
    @Override
    public JSONObject backToolBarRight() {
        if (navObj.has("rightItem")) {
            try {
                return new JSONObject(navObj.getString("rightItem"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public String backUrlCookieDomain() {
        return urlCookieDomain;
    }

    /**
     * basePath gets Constant.ZIP_BASE_PATH on the caller's thread, but subscribe replaces it with
     * "manifest/" before use, so file paths start there. Unlike appToolBarFormat, this stream is
     * not bound to the fragment lifecycle. It either emits PAGE_WEB_TO_BROWSER, or goes on through
     * loadHtmlData to emit PAGE_WEB_LOAD_HTML or an error.
     */
    @Override
    public void parsingPagUrl(Observer<PageWebFilterType> observer) {
        basePath = Constant.ZIP_BASE_PATH;
        Observable.create(new ObservableOnSubscribe<PageWebFilterType>() {
            @Override
            public void subscribe(ObservableEmitter<PageWebFilterType> emitter) throws Exception {
                loadFrom = "assets";
                basePath = "manifest" + File.separator;
                temOrApps = "pages";
                // Index of the query string's "?", or -1 when there is none.
                int temCount = pageUrl.indexOf("?");
                String tempUrl = pageUrl;
                String[] sf = null;
                urlCookieDomain = XzConfig.DOMAIN;
                // Relative URL: "/goods/list?id=3" is cut to "/goods/list" and splits into ["",
                // "goods", "list"].
                if (!pageUrl.startsWith("http")) {
                    if (temCount != -1) {
                        tempUrl = pageUrl.substring(0, temCount);
                    }
                    sf = tempUrl.split("/");
                } else {
                    // The loop does not stop early; any matching entry in XzConfig.domainList
                    // marks the URL as local.
                    boolean isLocal = false;
                    String pageHost = hostOf(pageUrl);
                    for (int i = 0; i < XzConfig.domainList.size(); i++) {
                        if (hostMatches(pageHost, String.valueOf(XzConfig.domainList.get(i)))) {
                            isLocal = true;
                        }
                    }
                    // Foreign hosts go to the system browser. sf stays null here, which the
                    // bGotoBrowser check below keeps from being used.
                    if (!isLocal){
                        bGotoBrowser = true;
                        emitter.onNext(PageWebFilterType.PAGE_WEB_TO_BROWSER);
                        emitter.onComplete();
                    } else {
                        if (temCount != -1) {
                            tempUrl = pageUrl.substring(0, temCount);
                        }
                        tempUrl = tempUrl.substring(tempUrl.indexOf("//") + 2);
                        sf = tempUrl.split("/");
                        if (sf.length > 0) {
                            urlCookieDomain = sf[0];
                        }
                    }
                }

                // For relative URLs sf[0] is the empty string, so the APP_HOST check only has an
                // effect on absolute URLs.
                if (!bGotoBrowser) {
                    if (sf[0].contains(XzConfig.APP_HOST)) {
                        // split takes a regex, so the dot is escaped to split on a literal ".".
                        String[] appSplit = sf[0].split("\\.");
                        if (appSplit.length > 0) {
                            temOrApps = temOrApps + File.separator + appSplit[0];
                        }
                    }
                    // sf[0] (empty, or the host) is skipped. Example: sf = ["", "sys", "mod",
                    // "page"] gives "manifest/sys", then "manifest/sys/mod", then
                    // "manifest/sys/mod/page"; systemId is "sys" (i == 1) and moduleId is "mod" (i
                    // == 2).
                    filepath = basePath;
                    for (int i = 1; i < sf.length; i++) {
                        // basePath ends in "/", so the first segment is appended directly and each
                        // later one gets a separator.
                        if (!filepath.endsWith("/")) {
                            filepath = filepath + File.separator + sf[i];
                        } else {
                            filepath = filepath + sf[i];
                        }
                        if (i == sf.length - 1 - 1 - 1) {
                            systemId = sf[i];
                        }
                        if (i == sf.length - 1 - 1) {
                            moduleId = sf[i];
                        }
                    }
                    filepath = filepath + ".html";
                    // Continues on the same io thread, so the file reads and any network fallback
                    // also stay off the main thread.
                    loadHtmlData(emitter);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Returns null for malformed URLs or URLs without a host; hostMatches treats null as no match.
     */
    private static String hostOf(String url) {
        try {
            return new URI(url).getHost();
        } catch (URISyntaxException e) {
            return null;
        }
    }

    /**
     * Matches case-insensitively, either exactly or as a subdomain. Host "m.shop.example" matches
     * "shop.example" or ".shop.example", but "xshop.example" does not, because a dot must come
     * right before the domain. A domain of just "." becomes empty and matches nothing.
     */
    private static boolean hostMatches(String host, String domain) {
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(domain)) {
            return false;
        }
        String h = host.toLowerCase(Locale.ROOT);
        String d = domain.toLowerCase(Locale.ROOT);
        if (d.startsWith(".")) {
            d = d.substring(1);
        }
        return !d.isEmpty() && (h.equals(d) || h.endsWith("." + d));
    }

    /**
     * The template always comes from assets. If the page's own HTML asset exists it is parsed;
     * otherwise the HTML is fetched. Any exception here, including a missing template, also falls
     * back to the network fetch.
     */
    @Override
    public void loadHtmlData(ObservableEmitter<PageWebFilterType> emitter) {
        LogUtils.i(TAG, "loadHtmlData: "  + filepath);
        try {
            InputStream templateStream = xzAppContext.getAssets().open(assetsStaticPath + "/app/template.html");
            templateHtml = WebViewJavascriptBridge.convertStreamToString(templateStream);

            boolean isExit = FileUtil.fileIsExitsAssets(xzActivity, filepath);
            if (isExit) {
                InputStream streamDataH = xzAppContext.getAssets().open(filepath);
                dataHtml = WebViewJavascriptBridge.convertStreamToString(streamDataH);
                parsingPageHtmlData(emitter);
            } else {
                getPageHtmlByNetwork(emitter);
            }
        } catch (Exception e) {
            e.printStackTrace();
            getPageHtmlByNetwork(emitter);
        }
    }

    /**
     * Prefixing XzConfig.baseUrl rewrites the pageUrl field itself, so the {{url}} placeholder and
     * parsingDataToCookie later see the absolute form.
     */
    private void getPageHtmlByNetwork(ObservableEmitter<PageWebFilterType> emitter) {
        if(!pageUrl.startsWith("http")){
            pageUrl = XzConfig.baseUrl + pageUrl;
        }
        queryHtmlDataByPageUrl(emitter);
    }

    /**
     * A blocking Retrofit call made on the io thread. It requests a new access token when
     * zsTokenIsExpire() returns false, then sends the current token as AUTHORIZATION together with
     * the device "from" header.
     */
    @Override
    public void queryHtmlDataByPageUrl(ObservableEmitter<PageWebFilterType> emitter) {
        try {
            Map<String,String> mParams = new HashMap<>();
            if(!XzAccessToken.getInstance().zsTokenIsExpire()){
                XzAccessToken.getInstance().zsRequestAccessToken();
            }
            Map<String, String> mHeader = new HashMap<>();
            mHeader.put("AUTHORIZATION", XzAccessToken.getInstance().zsReturnAccessToken());
            mHeader.put("from", Constant.deviceFrom);
            Call<ResponseBody> call = XzRetrofitClient.zsGetRequestClient()
                    .getHtmlData(pageUrl,mHeader,mParams);
            Response<ResponseBody> response = call.execute();
            if (response.isSuccessful()) {
                String html = response.body().string();
                LogUtils.d(TAG, "HtmlData: queryHtmlDataByPageUrl");
                if (html == null) {
                    emitter.onError(null);
                } else {
                    // Removes the leading appset comment block. The 12 added to the index is the
                    // length of "</appset>-->", so the kept HTML starts right after that marker.
                    if (html.contains("<!--<appset>")) {
                        html.substring(html.indexOf("<!--<appset>") + 12, html.indexOf("</appset>-->"));
                        html = html.substring(html.indexOf("</appset>-->") + 12).trim();
                    }
                    reloading = false;
                    dataHtml = html;
                    parsingPageHtmlData(emitter);
                }
            } else {
                emitter.onError(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            emitter.onError(e);
        }
    }

    /**
     * Assembles the final page. getJsonString has to run before the replacements because it fills
     * componentsJson, cssStr and jsStr. The filled template then replaces {{body}} in the outer
     * shell file.
     */
    @Override
    public void parsingPageHtmlData(ObservableEmitter<PageWebFilterType> emitter) {
        if (TextUtils.isEmpty(dataHtml)) {
            emitter.onError(null);
        }
        try {
            InputStream indexStream = xzAppContext.getResources().getAssets().open("manifest/" + loadStyle + ".html");
            String htmlStr = WebViewJavascriptBridge.convertStreamToString(indexStream);
            getJsonString();//处理Json数据

            templateHtml = templateHtml.replace("{{components}}", componentsJson.toString());
            // append changes cssStr itself, so the link tags come before the script tags in the
            // single string used for {{jscript}}.
            templateHtml = templateHtml.replace("{{jscript}}", cssStr.append(jsStr).toString());
            // Example: baseUrl + "/pages/goods" becomes "/pages/goods" and then "/p/goods",
            // prefixed with XzConfig.commentHttp; every "pages" in the URL is shortened.
            templateHtml = templateHtml.replace("{{url}}", XzConfig.commentHttp + pageUrl.replace(XzConfig.baseUrl, "").replace("pages", "p"));

            // Wrapping the body in a JSONObject escapes its quotes and newlines, so the template
            // receives valid JSON text such as {"html":"..."}.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("html", dataHtml);
            templateHtml = templateHtml.replace("{{template}}", jsonObject.toString());
            // The placeholder holds moduleId twice, so the result is, for example, "sys/mod/mod".
            templateHtml = templateHtml.replace("{{systemId}}/{{moduleId}}/{{moduleId}}", systemId + "/" + moduleId + "/" + moduleId);

            htmlResult = htmlStr.replace("{{body}}", templateHtml);
            // Using the manifest assets folder as the base URL lets the relative link and script
            // paths built in getJsonString resolve against assets.
            pageHtmlData = new HtmlDataBean("file:///android_asset/manifest/", htmlResult);
            emitter.onNext(PageWebFilterType.PAGE_WEB_LOAD_HTML);
            emitter.onComplete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects each component's HTML, CSS and JS into the three builders. The list is walked from
     * the end, so the components found last in the depth-first walk are handled first. Example:
     * component "/components/card/card" becomes asset "manifest/static/components/card/card", and
     * its CSS link is "static/components/card/card.css".
     */
    private void getJsonString() {
        List<String> jsonList = new ArrayList<>();
        String jsonPath = filepath.replace(".html", ".json");
        parsePageJson(jsonPath, jsonList);
        boolean isExitHtml;
        boolean isExitCss;
        boolean isExitJs;
        cssStr = new StringBuffer("");
        jsStr = new StringBuffer("");
        componentsJson = new JSONObject();
        if (jsonList != null && jsonList.size() > 0) {
            String temFilePath;
            try {
                for (int i = jsonList.size() - 1; i >= 0; i--) {
                    temFilePath = jsonList.get(i);
                    isExitHtml = FileUtil.fileIsExitsAssets(xzActivity, (temFilePath + ".html"));
                    if (isExitHtml) {
                        try {
                            // componentKey.get(i) pairs with jsonList.get(i) because parsePageJson
                            // appends to both in the same step; a tag used twice keeps the HTML
                            // put last.
                            componentsJson.put(componentKey.get(i),
                                    WebViewJavascriptBridge.convertStreamToString(xzAppContext.getAssets().open(temFilePath + ".html")));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    isExitCss = FileUtil.fileIsExitsAssets(xzActivity, (temFilePath + ".css"));
                    if (isExitCss) {
                        // "manifest/" is removed because the page's base URL already points at the
                        // manifest assets folder.
                        cssStr.append("\n<link href=\""+temFilePath.replace("manifest/", "")+".css\" rel=\"stylesheet\" />");
                    }
                    isExitJs = FileUtil.fileIsExitsAssets(xzActivity, (temFilePath + ".js"));
                    if (isExitJs) {
                        jsStr.append("\n<script src=\""+temFilePath.replace("manifest/", "")+".js\"></script>");
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Walks the component tree depth first. Each component path is added before its own children,
     * so the list is in pre-order. A file that cannot be read or parsed only prints the error and
     * ends that branch.
     */
    private void parsePageJson(String filePath, List<String> fileList) {
        try {
            // Component paths in usingComponents carry no extension, so ".json" is added; the page
            // path passed in already ends with ".json".
            if (!filePath.endsWith(".json")){
                filePath = filePath + ".json";
            }
            InputStream jsonStream = xzAppContext.getAssets().open(filePath);
            String jsonString = WebViewJavascriptBridge.convertStreamToString(jsonStream);
            JSONObject jsonObject = new JSONObject(jsonString);
            if(jsonObject.has("navigationBarTitleText")){
                title = jsonObject.getString("navigationBarTitleText");
            }
            if(jsonObject.has("enablePullDownRefresh")){
                // Only an explicit false changes the flag; true or a missing key leaves the
                // current value.
                if (!jsonObject.getBoolean("enablePullDownRefresh")) {
                    enablePullDownRefresh = false;
                }
            }
            if (jsonObject.has("usingComponents")) {
                // usingComponents is read as a string and parsed again into a JSONObject before
                // its keys are walked.
                JSONObject componentsObject = new JSONObject(jsonObject.getString("usingComponents"));
                Iterator<String> it = componentsObject.keys();
                while (it.hasNext()) {// 遍历JSONObject
                    String key = it.next().toString();
                    componentKey.add(componentKey.size(), key);
                    isFirstJson = false;
                    fileList.add(assetsStaticPath + componentsObject.getString(key));
                    parsePageJson(assetsStaticPath + componentsObject.getString(key), fileList);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public HtmlDataBean backPageHtmlData() {
        return pageHtmlData;
    }

    /**
     * Reads the uid and clientKey from SharedPreferences and posts them with requestData to a
     * fixed unread-count endpoint. The count is stored under "noticemsg_setNumber" and emitted;
     * the stream completes after any non-2xx or JSON failure, and an IOException thrown from
     * subscribe reaches onError.
     */
    @Override
    public void queryUnReadMessageNum(Observer<Integer> observer) {
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                //查询未读消息数接口
                login_website_uid = SharedPreferencesUtil.getString(xzAppContext,Constant.LOGIN_WEBSITE_UID,"");
                String url = "http://noticemsg.app.appsite.example/modulerpc/getUnRead";
                Map<String,String> mParams = new HashMap<>();
                mParams.put("data",requestData);
                mParams.put("login_website_uid",login_website_uid);
                mParams.put("loginUid",login_website_uid);
                mParams.put("clientKey",SharedPreferencesUtil.getString(xzAppContext, Constant.CLIENT_KEY,""));
                if(!XzAccessToken.getInstance().zsTokenIsExpire()){
                    XzAccessToken.getInstance().zsRequestAccessToken();
                }
                Map<String, String> mHeader = new HashMap<>();
                mHeader.put("AUTHORIZATION", XzAccessToken.getInstance().zsReturnAccessToken());
                mHeader.put("from", Constant.deviceFrom);
                Call<ResponseBody> callShops = XzRetrofitClient.zsGetRequestClient().generalRequestUrl(url, mHeader, mParams);
                Response<ResponseBody> responseShops = callShops.execute();
                if (responseShops.isSuccessful()) {
                    String shopsJson = responseShops.body().string();
                    try {
                        LogUtils.i(TAG, "response:" + shopsJson);
                        JSONObject jsonObject = new JSONObject(shopsJson);
                        // Only an Integer "data" is used; a value sent as text, such as
                        // "data":"5", is skipped and only completion follows.
                        if (jsonObject.has("data") && jsonObject.get("data").getClass().equals(Integer.class)) {
                            int setUnMessage = jsonObject.getInt("data");
                            SharedPreferencesUtil.putInt(xzAppContext, "noticemsg_setNumber", setUnMessage);
                            emitter.onNext(setUnMessage);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Same request shape as queryUnReadMessageNum, against a fixed cart-count endpoint. The count
     * is stored under "shopMsg_setNumber", and the stream is bound to FragmentEvent.STOP.
     */
    @Override
    public void queryShopCartGoodsNum(Observer<Integer> observer) {
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {

                //查询购物车商品数接口
                login_website_uid = SharedPreferencesUtil.getString(xzAppContext,Constant.LOGIN_WEBSITE_UID,"");
                String url = "http://shop.app.appsite.example/apirpc/getCartNum";
                Map<String,String> mParams = new HashMap<>();
                mParams.put("data",requestData);
                mParams.put("login_website_uid",login_website_uid);
                mParams.put("loginUid",login_website_uid);
                mParams.put("clientKey",SharedPreferencesUtil.getString(xzAppContext, Constant.CLIENT_KEY,""));
                if(!XzAccessToken.getInstance().zsTokenIsExpire()){
                    XzAccessToken.getInstance().zsRequestAccessToken();
                }
                Map<String, String> mHeader = new HashMap<>();
                mHeader.put("AUTHORIZATION", XzAccessToken.getInstance().zsReturnAccessToken());
                mHeader.put("from", Constant.deviceFrom);
                Call<ResponseBody> callShops = XzRetrofitClient.zsGetRequestClient().generalRequestUrl(url, mHeader, mParams);
                Response<ResponseBody> responseShops = callShops.execute();
                if (responseShops.isSuccessful()) {
                    try {
                        String shopsJson = responseShops.body().string();
                        LogUtils.i(TAG, "response:" + shopsJson);
                        JSONObject jsonObject = new JSONObject(shopsJson);
                        if (jsonObject.has("data") && jsonObject.get("data").getClass().equals(Integer.class)) {
                            int setUnMessage = jsonObject.getInt("data");
                            SharedPreferencesUtil.putInt(xzAppContext, "shopMsg_setNumber", setUnMessage);
                            emitter.onNext(setUnMessage);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(provider.bindUntilEvent(FragmentEvent.STOP))
                .subscribe(observer);
    }



    /**
     * Sends the order to a server URL built from the bean, and stores the payment payload that
     * matches the bean's pay type for the later toAliPay or toWxPay step. Example: a typeUrl of
     * "pay.create" becomes the path "pay/create", placed after a host made of getType() followed
     * by XzConfig.APP_HOST.
     */
    @Override
    public void query_app_pay(Observer<PageWebFilterType> observer, XzPayBean payBean) {
        Observable.create(new ObservableOnSubscribe<PageWebFilterType>() {
            @Override
            public void subscribe(ObservableEmitter<PageWebFilterType> emitter) throws Exception {
                Map<String, Object> data = new HashMap<>();
                data.put("from", "app");
                data.put("reamount", payBean.getReamount());
                data.put("resources", payBean.getResources());
                data.put("paytypes", payBean.getPaytype());
                data.put("orderNum", payBean.getOrderNum());

                Map<String, String> mParams = new HashMap<>();
                // The order fields travel as one Gson-encoded JSON string under "data".
                mParams.put("data", new Gson().toJson(data));
                mParams.put("userid", SharedPreferencesUtil.getString(xzAppContext, Constant.LOGIN_WEBSITE_UID,""));
                mParams.put("userToken", "");
                if(!XzAccessToken.getInstance().zsTokenIsExpire()){
                    XzAccessToken.getInstance().zsRequestAccessToken();
                }
                Map<String, String> mHeader = new HashMap<>();
                mHeader.put("AUTHORIZATION", XzAccessToken.getInstance().zsReturnAccessToken());
                mHeader.put("from", Constant.deviceFrom);
                String typeUrl = payBean.getTypeUrl().replace(".", "/");
                String url = "http://" + payBean.getType() + XzConfig.APP_HOST  + "/" + typeUrl;
                LogUtils.d(TAG, "url: " + url);
                LogUtils.d(TAG, "mParams: " + mParams.toString());

                Call<ResponseBody> callPay = XzRetrofitClient.zsGetRequestClient().generalRequestUrl(url,mHeader,mParams);
                Response<ResponseBody> responsePay = callPay.execute();
                if (responsePay.isSuccessful()) {
                    String responseJson = responsePay.body().string();
                    LogUtils.d(TAG, "payInfo: " + responseJson.toString());
                    try {
                        JSONObject jsonObject = new JSONObject(responseJson);
                        // A code of 0 stores the payload and emits the matching type. An unknown
                        // pay type, or a non-zero code, emits nothing but still completes.
                        if(jsonObject.getInt("code") == 0){
                            if(payBean.getPaytype().equals("alipay")){
                                apliPaySign = jsonObject.getString("data");
                                emitter.onNext(PageWebFilterType.PAGE_WEB_PAY_ALIPAY);
                            } else if(payBean.getPaytype().equals("weixin")){
                                // The weixin payload is an object whose six fields are copied into
                                // map_WX_Param after the old entries are cleared.
                                JSONObject childOb = jsonObject.getJSONObject("data");
                                map_WX_Param.clear();
                                map_WX_Param.put("partnerid", childOb.getString("partnerid"));
                                map_WX_Param.put("prepayid", childOb.getString("prepayid"));
                                map_WX_Param.put("noncestr", childOb.getString("noncestr"));
                                map_WX_Param.put("package", childOb.getString("package"));
                                map_WX_Param.put("sign", childOb.getString("sign"));
                                map_WX_Param.put("timestamp", childOb.getString("timestamp"));
                                emitter.onNext(PageWebFilterType.PAGE_WEB_PAY_WX_PAY);
                            } else if(payBean.getPaytype().equals("unionpay")){
                                unionPayString = jsonObject.getString("data");
                                emitter.onNext(PageWebFilterType.PAGE_WEB_PAY_UNION_PAY);
                            }
                        }
                        emitter.onComplete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    LogUtils.e("Exception:    " + responsePay.errorBody().string());
                    ToastUtils.showLong(xzAppContext, "网络异常，请稍后再试");
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(provider.bindUntilEvent(FragmentEvent.STOP))
                .subscribe(observer);
    }

    @Override
    public void doStartUnionPayPlugin() {
    }

    /**
     * Sends whatever map_WX_Param last held; when getIsSurpport() is false, it shows a toast
     * instead.
     */
    @Override
    public void toWxPay() {
        WXPayUtil wxpay = new WXPayUtil(xzAppContext);
        if (wxpay.getIsSurpport()) {
            wxpay.sendPayReq(map_WX_Param);
        } else {
            ToastUtils.showShort(xzAppContext, "无法完成支付，请检查微信是否安装或升级至5.0以上！");
        }
    }

    /**
     * Hands the stored order string to PayUtil. The result string arrives in
     * aliPayObserver.onNext, and the outcome is reported to the page through XzConfig.myJsCallBack
     * as a success or fail JSON message.
     */
    @Override
    public void toAliPay() {
        if(apliPaySign == null){
            ToastUtils.showShort(xzAppContext, "订单信息尚未获取，请稍候尝试！");
            return;
        }
        Observer<String> aliPayObserver = new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }
            @Override
            public void onNext(String finalAliPay) {

                PayResult payResult = new PayResult(finalAliPay);
                String resultInfo = payResult.getMemo();
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    XzConfig.myJsCallBack("{\"data\": {\"payresult\":\"success\"},\"success\":true, \"errorMassage\":\"\"}");
                } else {
                    XzConfig.myJsCallBack("{\"data\":{\"payresult\":\"fail\"},\"success\":false, \"errorMassage\":\"\"}");
                    // "8000"代表支付结果还在等待确认，不提示
                    if (!TextUtils.equals(resultStatus, "8000")) {
                        ToastUtils.showShort(xzAppContext,  resultInfo);
                    }
                }
            }
            @Override
            public void onError(Throwable e) {

            }
            @Override
            public void onComplete() {

            }
        };

        PayUtil payutil = new PayUtil(xzActivity, aliPayObserver);
        payutil.pay(apliPaySign);
    }

    /**
     * Turns a cookie sent by the page into an OkHttp cookie and adds it to, or removes it from,
     * the Retrofit client's cookie store. The "login_website_uid" and "clientKey" cookies are also
     * saved to SharedPreferences, and the count queries read them from there.
     */
    @Override
    public void parsingDataToCookie(JSONObject object) {
        try {
            String key = object.getString("name");
            String value = object.getString("value");

            // A JSON null name comes back from getString as the text "null", which is why that
            // string is rejected.
            if (key == null || key.equals("null")) return;

            if (key.equals("login_website_uid")){
                login_website_uid = value;
                SharedPreferencesUtil.putString(xzAppContext,Constant.LOGIN_WEBSITE_UID,value);
            }
            if (key.equals("clientKey")) {
                SharedPreferencesUtil.putString(xzAppContext,Constant.CLIENT_KEY,value);
            }

            if (value != null) {
                try {
                    // Encoding keeps spaces and separators out of the raw cookie value: "a b"
                    // becomes "a+b". The text "null" comes through unchanged, so the check below
                    // still catches it.
                    value = URLEncoder.encode(value, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            Cookie.Builder cookieBuilder = new Cookie.Builder();
            cookieBuilder.name(key);
            cookieBuilder.value(value);

            String doMainUrl = "";
            String tempUrl = "";

            if (!pageUrl.contains("://")) {
                doMainUrl = XzConfig.DOMAIN;
                tempUrl = pageUrl;
            } else {
                tempUrl = pageUrl.substring(pageUrl.indexOf("//") + 2);
                doMainUrl = tempUrl.split("/")[0];
                tempUrl = tempUrl.replace(doMainUrl, "");
            }
            if (object.has("options")) {
                JSONObject optionObject = object.getJSONObject("options");
                if (optionObject.has("path")) {
                    cookieBuilder.path(optionObject.getString("path"));
                } else {
                    cookieBuilder.path(tempUrl);
                }
                if (optionObject.has("domain")) {
                    cookieBuilder.domain(optionObject.getString("domain"));
                } else {
                    cookieBuilder.domain(doMainUrl);
                }
                if (optionObject.has("expires")) {
                    // "expires" is counted in days: 7 gives the current time plus 7 × 24 × 3600 ×
                    // 1000 = 604,800,000 ms.
                    cookieBuilder.expiresAt(System.currentTimeMillis() + optionObject.getLong("expires") * 24 * 3600 * 1000);
                } else {
                    //设置Cookie 三个月过期
                    cookieBuilder.expiresAt(System.currentTimeMillis() + 7776000 * 1000L);
                }
            } else {
                cookieBuilder.path(tempUrl);
                cookieBuilder.domain(doMainUrl);
                //设置Cookie 三个月过期
                cookieBuilder.expiresAt(System.currentTimeMillis() + 7776000 * 1000L);
            }
            Cookie cookie = cookieBuilder.build();
            LogUtils.i("cookieUrl", cookie.toString());
            // A JSON null value, which arrives as "null", removes the matching cookie instead of
            // adding it.
            if (value != null && !value.equals("null")) {
                XzRetrofitClient.getCookieStore().add(null, cookie);
            } else {
                XzRetrofitClient.getCookieStore().remove(null, cookie);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an ajax request from the page through the native client. Only String, JSONObject and
     * JSONArray data values are kept: {"id":3,"q":"x"} sends only q. Header values may also be
     * Integer. The reply is given to jsCallBack on the io thread, before the Boolean reaches
     * consumer on the main thread.
     */
    @Override
    public void toParsingRequest(JSONObject dataObj, WebViewJavascriptBridge.WVJBResponseCallback jsCallBack, Consumer<Boolean> consumer) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                JSONObject dataObject;
                try {
                    dataObject = dataObj.getJSONObject("data");
                    Map<String,Object> mParams = new HashMap<>();
                    Iterator<String> dataIt = dataObject.keys();
                    while ( dataIt.hasNext() ) {// 遍历JSONObject
                        String key = dataIt.next().toString();
                        if (dataObject.get(key).getClass().equals(String.class)) {
                            mParams.put(key, dataObject.getString(key));
                        } else if (dataObject.get(key).getClass().equals(JSONObject.class)) {
                            mParams.put(key, dataObject.getJSONObject(key));
                        } else if (dataObject.get(key).getClass().equals(JSONArray.class)) {
                            mParams.put(key, dataObject.getJSONArray(key));
                        }
                    }
                    JSONObject headObj = dataObj.getJSONObject("header");
                    Map<String, Object> headers = new HashMap<>();
                    Iterator<String> it = headObj.keys();
                    while ( it.hasNext() ) {// 遍历JSONObject
                        String key = it.next().toString();
                        if (headObj.get(key).getClass().equals(String.class)) {
                            headers.put(key, headObj.getString(key));
                        } else if (headObj.get(key).getClass().equals(Integer.class)) {
                            headers.put(key, headObj.getInt(key));
                        } else if (headObj.get(key).getClass().equals(JSONObject.class)) {
                            headers.put(key, headObj.getJSONObject(key));
                        } else if (headObj.get(key).getClass().equals(JSONArray.class)) {
                            headers.put(key, headObj.getJSONArray(key));
                        }
                    }
                    // The isAndroid flag is added after the page headers, so it replaces any value
                    // the page sent under that name.
                    headers.put("isAndroid", "1");

                    Call<ResponseBody> callRequest = XzRetrofitClient.zsGetRequestClient().generalRequestUrlRequest(XzConfig.commentHttp + "/ajax/getResult", headers, mParams);
                    Response<ResponseBody> response = callRequest.execute();
                    if (response.isSuccessful()) {
                        String responseJson = response.body().string();
                        // The response body is inserted as it is, so it must itself be JSON. Note
                        // that "success" here is the string "true", not a boolean.
                        String jsonStr = "{\"data\":{" + "\"data\":" + responseJson  + "},\"success\":\"true" + "\",\"errorMessage\":\"\"}";
                        jsCallBack.callback(jsonStr);
                        LogUtils.d(TAG, "jsonStr: " + jsonStr);
                        emitter.onNext(true);
                    } else {
                        jsCallBack.callback("{\"code\": " + 0 + "," +
                                "\"errorMessage\": " + "\"接口请求失败" + "\"}");
                        emitter.onNext(false);
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    jsCallBack.callback("{\"code\": " + 0 + "," +
                            "\"errorMessage\": " + "\"接口请求失败" + "\"}");
                    emitter.onNext(false);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer);
    }


    /**
     * Converts a JSONObject into a map, recursing into nested objects; every other value becomes
     * text, arrays as their JSON. {"a":{"b":1}} becomes {a={b="1"}}. It returns null on a JSON
     * error.
     */
    private Map<String, Object> toParsingParams(JSONObject shopObject) {
        try {
            Map<String, Object> map = new HashMap<>();
            Iterator<String> it = shopObject.keys();
            while (it.hasNext()) {// 遍历JSONObject
                String key = it.next().toString();
                if (shopObject.get(key).getClass().equals(JSONObject.class)) {
                    Map<String, Object> childMap = toParsingParams(shopObject.getJSONObject(key));
                    map.put(key, childMap);
                } else {
                    map.put(key, shopObject.getString(key));
                }
            }
            return map;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the share type and content on the io scheduler, then builds and starts the share on
     * the main thread. A known type sets platform and isMini; an unknown but non-null type, such
     * as "email", keeps the platform and isMini from the previous call.
     */
    @SuppressLint("CheckResult")
    @Override
    public void toParsingShareData(JSONObject dataObj) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                // 没有 type 或未知的 shareType 时 type 为空，下面取平台时出错，交给 onError，不分享
                type = null;
                if (dataObj.has("type")) {
                    type = dataObj.getString("type");
                } else if (dataObj.has("shareType")) {
                    int shareNumber = dataObj.getInt("shareType");
                    if (shareNumber == 1) {
                        type = "weixin";
                    } else if (shareNumber == 2) {
                        type = "moments";
                    } else if (shareNumber == 3) {
                        type = "weibo";
                    }
                }
                JSONObject shareObj = dataObj;
                if (shareObj.has("title")) {
                    shareTitle = shareObj.getString("title");
                } else {
                    shareTitle = "";
                }
                if (shareObj.has("content")) {
                    shareContent = shareObj.getString("content");
                } else {
                    shareContent = "";
                }
                if (shareObj.has("img")) {
                    shareImgUrl = shareObj.getString("img");
                } else {
                    shareImgUrl = "";
                }
                if (shareObj.has("url")) {
                    shareUrl = shareObj.getString("url");
                } else {
                    // Without a "url", the share links to XzConfig.commentHttp.
                    shareUrl = XzConfig.commentHttp;
                }
                if(shareObj.has("pagePath")){
                    pagePath = shareObj.getString("pagePath");
                }
                if (type.equals("qq")){
                    platform = SHARE_MEDIA.QQ;
                    isMini = false;
                } else if(type.equals("qqZone")){
                    platform = SHARE_MEDIA.QZONE;
                    isMini = false;
                } else if(type.equals("weibo")){
                    platform = SHARE_MEDIA.SINA;
                    isMini = false;
                } else if(type.equals("weixin")){
                    platform = SHARE_MEDIA.WEIXIN;
                    isMini = true;
                } else if(type.equals("moments")){
                    platform = SHARE_MEDIA.WEIXIN_CIRCLE;
                    isMini = false;
                }
                emitter.onNext(true);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        // The image is built from shareImgUrl even when that is the empty default.
                        UMImage image = new UMImage(xzAppContext, shareImgUrl);
                        if(isMini == false){
                            UMWeb web =  new UMWeb(shareUrl);
                            web.setTitle(shareTitle);
                            if(image != null){
                                web.setThumb(image);
                            }
                            web.setDescription(shareContent);
                            new ShareAction(xzActivity).setPlatform(platform)
                                    .setCallback(umShareListener)
                                    .withMedia(web)
                                    .share();
                        } else {
                            // Mini-program shares also carry pagePath and the original id from
                            // WxConstants, on top of the title, description and thumbnail.
                            UMMin min = new UMMin(shareUrl);
                            if(image != null){
                                min.setThumb(image);
                            }
                            min.setTitle(shareTitle);
                            min.setDescription(shareContent);
                            // 设置用户点击分享内容跳转到的小程序页面路径,默认跳到小程序首页
                            min.setPath(pagePath);
                            min.setUserName(WxConstants.MINI_ORIGINAL_ID);

                            new ShareAction(xzActivity).withMedia(min)
                                    .setPlatform(platform)
                                    .setCallback(umShareListener).share();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });

    }

    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };

    /**
     * Maps "weixin", "qq" and "weibo" to thirdType 1, 2 and 3 and the matching platform. If the
     * platform is already authorised the grant is deleted first, and umAuthListener's onComplete
     * then restarts authorisation whenever its data map is null.
     */
    @Override
    public void toParsingSocialLogin(JSONObject dataObj) {
        try {
            String type = dataObj.getString("type");
            if (type.equals("weixin")){
                thirdType = 1;
                platform = SHARE_MEDIA.WEIXIN;
            } else if(type.equals("qq")){
                thirdType = 2;
                platform = SHARE_MEDIA.QQ;
            } else if(type.equals("weibo")){
                thirdType = 3;
                platform = SHARE_MEDIA.SINA;
            }
            if( UMShareAPI.get(xzActivity).isAuthorize(xzActivity, platform)){
                UMShareAPI.get(xzActivity).deleteOauth(xzActivity, platform, umAuthListener);
            } else {
                UMShareAPI.get(xzActivity).doOauthVerify(xzActivity, platform, umAuthListener);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same flow as toParsingSocialLogin, with the platform fixed to weixin.
     */
    @Override
    public void toWeiXinLogin() {
        thirdType = 1;
        platform = SHARE_MEDIA.WEIXIN;
        if( UMShareAPI.get(xzActivity).isAuthorize(xzActivity, platform)){
            UMShareAPI.get(xzActivity).deleteOauth(xzActivity, platform, umAuthListener);
        } else {
            UMShareAPI.get(xzActivity).doOauthVerify(xzActivity, platform, umAuthListener);
        }
    }

    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        // Non-null data goes on to fetch the user's profile; null data, such as from a delete,
        // starts authorisation again.
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            if (data != null) {
                LogUtils.i("webViewInfo", platform.toString());
                UMShareAPI.get(xzActivity).getPlatformInfo(xzActivity, platform, umgetPlatformInfoListener);
            } else {
                UMShareAPI.get(xzActivity).doOauthVerify(xzActivity, platform, umAuthListener);
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Errors are only logged; the page gets no callback.
            LogUtils.d("webViewInfo", "action: " + action + " t: " + t.getMessage().toString());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
        }
    };

    /**
     * Reads the nickname, avatar and ids from the profile map using the keys for thirdType: openid
     * and unionid for 1, openid for 2, and id for 3. Gson leaves out null values by default, so
     * "unionid" is missing from the JSON sent to the page for types 2 and 3.
     */
    private UMAuthListener umgetPlatformInfoListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            if(map != null) {
                Map<String,Object> userInfo = new HashMap();
                LogUtils.i("webViewFragInfo", map.toString());
                String nameStr = null,
                        openIdStr = null,
                        unionIdStr = null,
                        imgStr = null;
                if (thirdType == 1) {
                    nameStr = map.get("name");
                    openIdStr = map.get("openid");
                    unionIdStr = map.get("unionid");
                    imgStr = map.get("iconurl");
                } else if (thirdType == 2) {
                    nameStr = map.get("screen_name");
                    openIdStr = map.get("openid");
                    imgStr = map.get("profile_image_url");
                } else if (thirdType == 3) {
                    nameStr = map.get("screen_name");
                    openIdStr = map.get("id");
                    imgStr = map.get("profile_image_url");
                }
                userInfo.put("nickName", nameStr);
                userInfo.put("avatarUrl", imgStr);

                Map<String,Object> dataStr = new HashMap();
                dataStr.put("userInfo", userInfo);
                dataStr.put("openId", openIdStr);
                dataStr.put("unionid", unionIdStr);
                Map<String,Object> resultStr = new HashMap();
                resultStr.put("data",dataStr);
                resultStr.put("success",true);
                resultStr.put("errorMessage","");

                XzConfig.myJsCallBack(new Gson().toJson(resultStr));
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {

        }
    };

    /**
     * Posts a login or logout to "/api/operateChannel" with the page's headers and data. The reply
     * is wrapped the same way as in toParsingRequest. JSON and IO errors are only printed, so
     * neither jsCallBack nor consumer hears anything in those cases.
     */
    @Override
    public void toLogoOut(boolean isLogin, JSONObject dataObj, WebViewJavascriptBridge.WVJBResponseCallback jsCallBack, Consumer<Boolean> consumer) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                JSONObject headObj;
                try {
                    headObj = dataObj.getJSONObject("header");
                    Map<String, Object> headers = new HashMap<>();
                    Iterator<String> it = headObj.keys();
                    while ( it.hasNext() ) {// 遍历JSONObject
                        String key = it.next().toString();
                        // Only String and Integer headers are forwarded; other value types are
                        // dropped.
                        if (headObj.get(key).getClass().equals(String.class)) {
                            headers.put(key, headObj.getString(key));
                        } else if (headObj.get(key).getClass().equals(Integer.class)) {
                            headers.put(key, headObj.getInt(key));
                        }
                    }
                    Map<String,Object> mParams = new HashMap<>();
                    if(dataObj.has("data")){
                        JSONObject loginObj = dataObj.getJSONObject("data");
                        Iterator<String> loginIt = loginObj.keys();
                        while ( loginIt.hasNext() ) {// 遍历JSONObject
                            String key = loginIt.next().toString();
                            // getString turns every value into text, so 3 is sent as "3".
                            mParams.put(key, loginObj.getString(key));
                        }
                        LogUtils.d(" loginInfos: "  + mParams.toString());
                        // isAndroid is added only when the request carries "data".
                        headers.put("isAndroid", "1");
                    }
                    // A login adds fixed source, channel and type fields on top of the page's own
                    // data, and these replace any page fields with the same names.
                    if(isLogin){
                        mParams.put("from", 2);//业务来源
                        mParams.put("channel", Constant.DEVICE_TOKEN);
                        mParams.put("type", 1);
                    }
                    Call<ResponseBody> callStudentInfo = XzRetrofitClient.zsGetRequestClient().generalRequestUrlRequest(XzConfig.commentHttp + "/api/operateChannel",headers,mParams);
                    Response<ResponseBody> responseStudent = callStudentInfo.execute();
                    if (responseStudent.isSuccessful()) {
                        String responseJson = responseStudent.body().string();
                        String jsonStr = "{\"data\":{" + "\"data\":" + responseJson + "},\"success\":\"true" + "\",\"errorMassage\":\"\"}";
                        jsCallBack.callback(jsonStr);
                        LogUtils.d(TAG, "jsonStr login: " + jsonStr);
                        emitter.onNext(true);
                    } else {
                        jsCallBack.callback("{\"code\": " + 0 + "," +
                                "\"errorMessage\": " + "\"接口请求失败" + "\"}");
                        emitter.onNext(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer);
    }

    /**
     * Returns the asset text, or "" when it cannot be read, so callers cannot tell a missing file
     * from an empty one.
     */
    @Override
    public String getJsonData(String value) {
        try {
            InputStream jsonStream = xzAppContext.getAssets().open("manifest/" + value);
            return WebViewJavascriptBridge.convertStreamToString(jsonStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The map is cleared first. A missing field throws before toWxPay runs, which leaves only the
     * fields copied so far in the map.
     */
    @Override
    public void action_weixinPay(JSONObject dataObj) {
        map_WX_Param.clear();
        try {
            map_WX_Param.put("partnerid", dataObj.getString("partnerid"));
            map_WX_Param.put("prepayid", dataObj.getString("prepayid"));
            map_WX_Param.put("noncestr", dataObj.getString("noncestr"));
            map_WX_Param.put("package", dataObj.getString("package"));
            map_WX_Param.put("sign", dataObj.getString("sign"));
            map_WX_Param.put("timestamp", dataObj.getString("timestamp"));
            toWxPay();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void action_aliPay(String finalAliPay) {
        apliPaySign = finalAliPay;
        toAliPay();
    }

    @Override
    public void action_uploadFile(String token, String resultText, String from) {
        UploadFile(token, resultText, from);
    }

    /**
     * Videos upload from their own path. Other files that exist are compressed by
     * CompressImageUtil and written to a fixed temp file on external storage, and that temp path
     * is uploaded. Progress and the final key go to the page through xzPresenter.appCallJs.
     */
    private void UploadFile(String token, String resultPath, String from) {
        String tempPath = resultPath;
        File file;
        file = new File(tempPath);
        String path = tempPath;

        if(!TextUtils.isEmpty(from) && from.equals("video")){
            path = tempPath;
        } else {
            path = Environment.getExternalStorageDirectory() + "/tempimg.jpg";
            if (file.exists()) {
                //压缩图片后写入临时文件
                byte[] bytes = CompressImageUtil.getimage(tempPath);
                // The compressed bytes are copied through a 2048-byte buffer into the temp file.
                InputStream is = new ByteArrayInputStream(bytes);
                OutputStream myout = null;
                try {
                    myout = new FileOutputStream(path);
                    byte buffer[] = new byte[2048];
                    int c = 0;
                    try {
                        while ((c = is.read(buffer)) > 0) {
                            myout.write(buffer, 0, c);
                        }
                        myout.flush();
                    } finally {
                        myout.close();
                    }
                    is.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // nextInt(11111) + 99999 gives a number from 99999 to 111109. With a time of 1234 ms, a
        // random value of 100000 and a source named "photo.png", the key is "1234100000.png",
        // keeping the source file's extension.
        int randomNum = new Random().nextInt(11111) + 99999;
        String extension = file.getName().contains(".")
                ? file.getName().substring(file.getName().lastIndexOf(".") + 1) : "";
        String key;
        key = String.valueOf(System.currentTimeMillis()) + "" + randomNum + (extension.isEmpty() ? "" : "." + extension);

        try {
            // A 0 progress message with an empty key tells the page that the upload has started.
            xzPresenter.appCallJs("{\"action\":\"uploadFile\",\"data\": {\"progress\":\"" + "0" + "\",\"key\": \"\"}}");

            // percent runs from 0 to 1 and is cut to a whole number, so 0.456 is reported as "45".
            // The cancellation signal always returns false.
            UploadOptions options = new UploadOptions(null, null, true, new UpProgressHandler() {
                @Override
                public void progress(String key, double percent) {
                    LogUtils.d("UploadFile complete key = " + percent);
                    xzPresenter.appCallJs("{\"action\":\"uploadFile\",\"data\": {\"progress\":\"" + (int) (percent * 100) + "\",\"key\":\"\"}}");

                }
            }, new UpCancellationSignal() {
                @Override
                public boolean isCancelled() {
                    return false;
                }
            });
            if (uploadManager == null){
                Configuration config = new Configuration.Builder()
                        .chunkSize(512 * 1024)        // 分片上传时，每片的大小
                        .putThreshhold(1024 * 1024)   // 启用分片上传阀值
                        .connectTimeout(10)           // 链接超时，单位秒
                        .useHttps(true)               // 是否使用https上传域名
                        .responseTimeout(60)          // 服务器响应超时，单位秒
                        .zone(FixedZone.zone0)        // 设置区域，指定不同区域的上传域名、备用域名、备用IP。
                        .dns(null)                    // 设置DNS
                        .build();
                uploadManager = new UploadManager(config);
            }

            // A failed upload shows a toast and sends no message to the page; a successful one
            // sends progress 100 with the stored key.
            uploadManager.put(path, key, token, new UpCompletionHandler() {
                @Override
                public void complete(String key1, ResponseInfo info, JSONObject response) {
                    LogUtils.d("UploadFile complete key = " + key1);
                    if (!info.isOK()) {
                        ToastUtils.showShort(CommonUtils.getContext(), "上传失败");
                        return;
                    }
                    xzPresenter.appCallJs("{\"action\":\"uploadFile\",\"data\": {\"progress\":\"" + "100" + "\",\"key\": \"" + key1 + "\"}}");
                }
            }, options);

        } catch (Exception e) {
            ToastUtils.showShort(CommonUtils.getContext(), "上传失败");
        }
    }
}
