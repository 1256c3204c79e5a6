/*
 * Keeps the backend access token in one shared instance. zsRequestAccessToken fetches a new token
 * synchronously and records its expiry, and zsTokenIsExpire reports whether the token is still
 * usable. zsReturnAccessToken supplies the header value. Callers check, refresh if needed, then
 * read, which is what getUploadToken does before asking for the upload token.
 */
package com.jalnofen.www.data;

import com.google.gson.Gson;
import com.jalnofen.www.api.XzRetrofitClient;
import com.jalnofen.www.data.modelBean.AccessToken;
import com.jalnofen.www.utils.LogUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * 后台接口的 access token（单例）与七牛上传 token
 */
public class XzAccessToken {

    /**
     * Created eagerly, so getInstance needs no locking.
     */
    private static final XzAccessToken instance = new XzAccessToken();
    /** 提前一分钟视为过期 */
    private static final long MARGIN_MS = 60 * 1000L;

    // 读取不加锁：请求 token 时（持锁、阻塞）其它线程仍可读到旧值
    private volatile String accessToken;
    /**
     * Epoch millis when the token lapses. For example, expires_in 7200 makes the token count as
     * usable for 7140 s after the reply, because of the one-minute margin.
     */
    private volatile long expireAt;

    private XzAccessToken() {
    }

    public static XzAccessToken getInstance() {
        return instance;
    }

    /**
     * 向后台请求新的 access token，阻塞，须在 io 线程调用；成功后经 EventBus 发出 {@link AccessToken}
     */
    public synchronized void zsRequestAccessToken() {
        // The token request carries no AUTHORIZATION header, only from and the appId.
        Map<String, String> headers = new HashMap<>();
        headers.put("from", Constant.deviceFrom);
        Map<String, String> params = new HashMap<>();
        params.put("appId", Constant.commonPackageName);
        try {
            Response<ResponseBody> response = XzRetrofitClient.zsGetRequestClient()
                    .generalRequestUrl(XzConfig.baseUrl + "/api/accessToken", headers, params).execute();
            if (response.isSuccessful() && response.body() != null) {
                AccessToken token = new Gson().fromJson(response.body().string(), AccessToken.class);
                if (token != null && token.getAccessToken() != null) {
                    // expireAt is written before accessToken, so a reader that sees the new token
                    // through the volatile read also sees its expiry. A reply without expires_in
                    // gives 0, which sets expireAt to now, and the token then already counts as
                    // expired.
                    expireAt = System.currentTimeMillis() + token.getExpiresIn() * 1000L;
                    accessToken = token.getAccessToken();
                    // Posted only on success. On an HTTP, IO, parse or other runtime failure the
                    // previous token and expiry stay and a log line is written.
                    EventBus.getDefault().post(token);
                }
            } else {
                LogUtils.e("access token request failed: " + response.code());
            }
        } catch (IOException | RuntimeException e) {
            LogUtils.e("access token request failed: " + e);
        }
    }

    /** 当前 token，没有时为空串（请求头不能为 null） */
    public String zsReturnAccessToken() {
        return accessToken == null ? "" : accessToken;
    }

    /** 持有 token 且未过期时为 true */
    public boolean zsTokenIsExpire() {
        // True means usable: a token is held and more than a minute of it remains.
        return accessToken != null && System.currentTimeMillis() < expireAt - MARGIN_MS;
    }

    /**
     * 在 io 线程向后台取七牛上传 token，在主线程交给 observer；失败时 onError
     */
    public static void getUploadToken(Observer<String> observer) {
        Observable.fromCallable(() -> {
            XzAccessToken token = getInstance();
            // Follows the same check, refresh and read order as SplashModel.post; a failed refresh
            // leaves an empty header.
            if (!token.zsTokenIsExpire()) {
                token.zsRequestAccessToken();
            }
            Map<String, String> headers = new HashMap<>();
            headers.put("AUTHORIZATION", token.zsReturnAccessToken());
            headers.put("from", Constant.deviceFrom);
            Response<ResponseBody> response = XzRetrofitClient.zsGetRequestClient()
                    .generalRequestUrl(XzConfig.baseUrl + "/api/qiniuToken", headers, new HashMap<>()).execute();
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("upload token request failed: " + response.code());
            }
            JSONObject reply = new JSONObject(response.body().string());
            // optInt also accepts the code as the string "0". A missing code counts as -1 and is
            // refused.
            if (reply.optInt("code", -1) != 0) {
                throw new IOException("upload token refused: " + reply.optString("errorMessage"));
            }
            // Any exception in this callable, including a JSONException for missing data or token,
            // reaches the observer as onError.
            return reply.getJSONObject("data").getString("token");
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
