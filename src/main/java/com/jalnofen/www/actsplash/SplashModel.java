/*
 * Fetches startup data from the backend on io threads and delivers each result to the splash
 * presenter's observers on the main thread. Each request is bound to the activity's lifetime.
 * Every network call goes through post, which refreshes the access token when needed and sends it
 * with the versionCode. Most replies then pass through dataOf, which unwraps the data object or
 * fails on a non-"0" code. App info and toolbar replies are written to internal files and handed
 * to ToolBarAndMenuTabUtils, and the advert, guide and qiniu getters read from that stored app
 * info. queryAppInfo must therefore be followed by parsingAppInfoData before those getters see new
 * values.
 */
package com.jalnofen.www.actsplash;

import android.content.Context;

import com.jalnofen.www.api.XzRetrofitClient;
import com.jalnofen.www.data.Constant;
import com.jalnofen.www.data.XzAccessToken;
import com.jalnofen.www.data.XzConfig;
import com.jalnofen.www.utils.CommonUtils;
import com.jalnofen.www.utils.SharedPreferencesUtil;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * 闪屏页数据：向后台查询APP信息、工具栏、SDK配置和页面资源清单。
 * APP信息存入 appInfo.txt，工具栏存入 appTitle.txt（ToolBarAndMenuTabUtils 读取这两个文件）。
 * 后台接口（http://XzConfig.HOST + 路径，回复 {"code":"0","data":{...}}）：
 * /api/appInfo (adPage, adLink, guidePage, qiniu)、/api/appTitle (页面路径首段 -> 工具栏设置)、
 * /api/sdkConfig (字符串键值，存入 SharedPreferences)、/api/manifest (version, files)。
 */
public class SplashModel implements SplashContract.Model {

    private static final String APP_INFO_FILE = "appInfo.txt";
    private static final String APP_TITLE_FILE = "appTitle.txt";
    private static final String MANIFEST_VERSION = "manifestVersion";

    private final Context xzAppContext;
    private final LifecycleProvider<ActivityEvent> provider;

    public SplashModel(SplashContract.Presenter presenter, LifecycleProvider<ActivityEvent> provider) {
        this.xzAppContext = CommonUtils.getContext();
        this.provider = provider;
    }

    /** io 线程执行，主线程回调，Activity 销毁时解除 */
    private <T> void run(ObservableOnSubscribe<T> source, Observer<T> observer) {
        // An exception thrown inside source reaches the observer as onError. The lifecycle binding
        // ends the stream once the activity reaches DESTROY, so late replies are not delivered to
        // a finished screen.
        Observable.create(source)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(provider.<T>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(observer);
    }

    /** 带 token 请求后台接口，返回回复正文 */
    private String post(String path) throws IOException {
        // zsTokenIsExpire is true while a usable token is held, so a refresh happens only when
        // there is no token or it is within a minute of expiry. If the refresh fails, the header
        // is sent as an empty string.
        if (!XzAccessToken.getInstance().zsTokenIsExpire()) {
            XzAccessToken.getInstance().zsRequestAccessToken();
        }
        Map<String, String> header = new HashMap<>();
        header.put("AUTHORIZATION", XzAccessToken.getInstance().zsReturnAccessToken());
        header.put("from", Constant.deviceFrom);
        Map<String, String> params = new HashMap<>();
        params.put("versionCode", String.valueOf(CommonUtils.getVersionCode()));
        // A full URL is passed, so Retrofit's base URL plays no part here. The call blocks, which
        // is why post is called from inside run's io-thread sources.
        Response<ResponseBody> response = XzRetrofitClient.zsGetRequestClient()
                .generalRequestUrl("http://" + XzConfig.HOST + path, header, params).execute();
        if (!response.isSuccessful() || response.body() == null) {
            // A non-2xx reply or an empty body becomes an IOException that names the path, e.g.
            // "/api/manifest: HTTP 500".
            throw new IOException(path + ": HTTP " + response.code());
        }
        return response.body().string();
    }

    /** 回复中的 data 对象；code 不为 "0" 时抛出 */
    private JSONObject dataOf(String body) throws JSONException {
        JSONObject reply = new JSONObject(body);
        // optString turns a numeric code into text, so both "0" and 0 pass. A reply {"code":"5"}
        // without errorMessage fails with the message "code 5".
        if (!"0".equals(reply.optString("code"))) {
            throw new JSONException(reply.optString("errorMessage", "code " + reply.optString("code")));
        }
        // Throws JSONException when data is absent or is not an object.
        return reply.getJSONObject("data");
    }

    private void writeFile(String name, String text) throws IOException {
        // Overwrites the named file in the app's private files directory; try-with-resources
        // closes the stream even when the write fails.
        try (OutputStream out = new FileOutputStream(new File(xzAppContext.getFilesDir(), name))) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Override
    public void queryManifestData(Observer<SplashFilterType> observer) {
        // The manifest check runs as the Observable source, so its IOException reaches the
        // observer as onError.
        run(this::queryAppSourceData, observer);
    }

    /**
     * 后台清单版本与已记录的不同时，提示加载中并核对清单列出的页面文件都已随包打进 assets/manifest，
     * 核对通过后记下版本；缺文件时 IOException 结束。
     */
    @Override
    public void queryAppSourceData(ObservableEmitter<SplashFilterType> e) throws IOException {
        JSONObject manifest;
        try {
            manifest = dataOf(post("/api/manifest"));
        } catch (JSONException ex) {
            throw new IOException(ex);
        }
        // A reply without a version gives "", which equals the default on a fresh install, so the
        // asset check is skipped. With "3" stored, a reply of "4" runs the check and a reply of
        // "3" skips it.
        String version = manifest.optString("version");
        if (!version.equals(SharedPreferencesUtil.getString(xzAppContext, MANIFEST_VERSION, ""))) {
            e.onNext(SplashFilterType.ON_NEXT_LOADING);
            JSONArray files = manifest.optJSONArray("files");
            for (int i = 0; files != null && i < files.length(); i++) {
                // Opening and immediately closing each asset only tests that it exists. A missing
                // file throws FileNotFoundException, which ends the stream with onError before the
                // version is saved, so the check repeats on the next launch.
                xzAppContext.getAssets().open("manifest/" + files.optString(i)).close();
            }
            // Reached only after every listed file has opened, so a partially present set never
            // records the new version.
            SharedPreferencesUtil.putString(xzAppContext, MANIFEST_VERSION, version);
        }
        e.onNext(SplashFilterType.GOTO_NEXT_ACTIVITY);
        e.onComplete();
    }

    /** SDK 配置（如 clientKey）逐项存入 SharedPreferences */
    @Override
    public void querySdkConfigData(Observer<Boolean> observer) {
        run(e -> {
            try {
                JSONObject config = dataOf(post("/api/sdkConfig"));
                Iterator<String> keys = config.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Keys are stored exactly as received, and getString turns numbers into text.
                    // If a later value fails, the keys already written stay stored and false is
                    // emitted.
                    SharedPreferencesUtil.putString(xzAppContext, key, config.getString(key));
                }
                e.onNext(true);
            } catch (IOException | JSONException ex) {
                e.onNext(false);
            }
            e.onComplete();
        }, observer);
    }

    @Override
    public void queryToolBarInfo(Observer<Boolean> observer) {
        run(e -> {
            try {
                JSONObject title = dataOf(post("/api/appTitle"));
                // The file is written before the in-memory object is set. IO and JSON failures
                // become false instead of onError, so the observer gets one value and then
                // completion.
                writeFile(APP_TITLE_FILE, title.toString());
                ToolBarAndMenuTabUtils.setToolBarObj(title);
                e.onNext(true);
            } catch (IOException | JSONException ex) {
                e.onNext(false);
            }
            e.onComplete();
        }, observer);
    }

    @Override
    public void queryAppInfo(Observer<String> observer) {
        run(e -> {
            String body;
            try {
                body = post("/api/appInfo");
            } catch (IOException ex) {
                // An IO failure becomes the literal "error", so the observer still gets exactly
                // one value. On success the raw body is passed on unparsed for parsingAppInfoData.
                body = "error";
            }
            e.onNext(body);
            e.onComplete();
        }, observer);
    }

    @Override
    public void parsingAppInfoData(Observer<String> observer, final String data) {
        run(e -> {
            // Unlike the other queries, a bad code or malformed body here is thrown from the
            // source and reaches the observer as onError, and no file is written.
            JSONObject info = dataOf(data);
            writeFile(APP_INFO_FILE, info.toString());
            ToolBarAndMenuTabUtils.setMenuObj(info);
            e.onNext("next");
            e.onComplete();
        }, observer);
    }

    /** 已存APP信息中的字段，没有时为 null */
    private String appInfo(String key) {
        JSONObject info = ToolBarAndMenuTabUtils.getMenuObj();
        // isNull is true both for a missing key and for JSON null, so either case yields null
        // rather than the text "null".
        return info == null || info.isNull(key) ? null : info.optString(key);
    }

    @Override
    public String backAdvertPage() {
        return appInfo("adPage");
    }

    @Override
    public String backAdvertLink() {
        return appInfo("adLink");
    }

    @Override
    public String backGuidePage() {
        return appInfo("guidePage");
    }

    @Override
    public String backQiNiu() {
        String qiNiu = appInfo("qiniu");
        // Falls back to XzConfig.xzQiNiuUrl when there is no stored app info or it has no qiniu
        // field.
        return qiNiu != null ? qiNiu : XzConfig.xzQiNiuUrl;
    }
}
