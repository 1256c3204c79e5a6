/*
 * Builds one shared Retrofit service on first use. Its OkHttp client uses a single in-memory
 * XzCookieStore as the cookie jar, so cookies set by any reply go out on later requests to
 * matching URLs. Each endpoint takes a full URL plus header and parameter maps. The ResponseBody
 * variants leave parsing to callers, while getStoreModelBeanData is parsed by the Gson converter.
 */
package com.jalnofen.www.api;

import android.os.Handler;
import android.os.Looper;

import com.jalnofen.www.data.XzConfig;
import com.jalnofen.www.data.modelBean.StoreModelBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * 后台接口的 Retrofit 客户端，所有接口都传完整的 url；cookie 由 {@link XzCookieStore} 保存
 */
public class XzRetrofitClient {

    public interface XzApiService {
        /** 取页面 html */
        @GET
        Call<ResponseBody> getHtmlData(@Url String url, @HeaderMap Map<String, String> headers,
                                       @QueryMap Map<String, String> params);

        /**
         * Sends params as a form-encoded body. SplashModel and XzAccessToken use this method for
         * their backend calls.
         */
        @FormUrlEncoded
        @POST
        Call<ResponseBody> generalRequestUrl(@Url String url, @HeaderMap Map<String, String> headers,
                                             @FieldMap Map<String, String> params);

        /** 页面的 request：头和参数的值可以是字符串、数字或 JSON 对象/数组（按 toString 发送） */
        @FormUrlEncoded
        @POST
        Call<ResponseBody> generalRequestUrlRequest(@Url String url, @HeaderMap Map<String, Object> headers,
                                                    @FieldMap Map<String, Object> params);

        /**
         * The Gson converter maps the reply body onto StoreModelBean.
         */
        @FormUrlEncoded
        @POST
        Call<StoreModelBean> getStoreModelBeanData(@Url String url, @HeaderMap Map<String, String> headers,
                                                   @FieldMap Map<String, String> params);
    }

    private static final XzCookieStore cookieStore = new XzCookieStore();
    /**
     * Created on the first call and reused; the synchronized getter keeps two threads from
     * building two clients.
     */
    private static XzApiService service;

    public static synchronized XzApiService zsGetRequestClient() {
        if (service == null) {
            // Connect timeout is 15 s and read timeout is 30 s; a slower server ends the call with
            // an IOException.
            OkHttpClient client = new OkHttpClient.Builder()
                    .cookieJar(cookieStore)
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            // Retrofit requires a base URL even though every method takes @Url; the appended "/"
            // satisfies its rule that the base URL ends in a slash.
            service = new Retrofit.Builder()
                    .baseUrl(XzConfig.baseUrl + "/")
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    // enqueue 的回调交给主线程，同 Retrofit 在 Android 上的默认做法（它按 java.vm.name 认 Android）
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .build()
                    .create(XzApiService.class);
        }
        return service;
    }

    public static XzCookieStore getCookieStore() {
        return cookieStore;
    }

    /**
     * 内存中的 cookie：同名、同域、同路径的 cookie 只留最新的一个。
     * 发送时按 cookie 自身的域和路径匹配请求，不看过期时间（页面设置的 cookie 以此为准）；
     * 服务器回传已过期的 cookie 表示删除。
     */
    public static class XzCookieStore implements CookieJar {
        private final List<Cookie> cookies = new ArrayList<>();

        /** url 为 cookie 所属页面，可为 null：cookie 自带域和路径 */
        public synchronized void add(HttpUrl url, Cookie cookie) {
            // Removing first keeps at most one cookie per name, domain and path. A second "sid"
            // for the same domain and path replaces the first, and the new one goes to the end.
            remove(url, cookie);
            cookies.add(cookie);
        }

        public synchronized void remove(HttpUrl url, Cookie cookie) {
            for (Iterator<Cookie> it = cookies.iterator(); it.hasNext(); ) {
                Cookie c = it.next();
                // Value, expiry and the url argument are all ignored when matching.
                if (c.name().equals(cookie.name()) && c.domain().equals(cookie.domain())
                        && c.path().equals(cookie.path())) {
                    it.remove();
                }
            }
        }

        public synchronized void removeAll() {
            cookies.clear();
        }

        @Override
        public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
            for (Cookie cookie : list) {
                // A persistent cookie whose expiry has already passed, such as one sent with
                // Max-Age=0, deletes its stored match. Session cookies are always stored.
                if (cookie.persistent() && cookie.expiresAt() < System.currentTimeMillis()) {
                    remove(url, cookie);
                } else {
                    add(url, cookie);
                }
            }
        }

        @Override
        public synchronized List<Cookie> loadForRequest(HttpUrl url) {
            // A new list is returned, so later changes to the store do not affect the caller's
            // copy. Cookie.matches checks the request's host, path and https requirement against
            // each cookie.
            List<Cookie> result = new ArrayList<>();
            for (Cookie c : cookies) {
                if (c.matches(url)) {
                    result.add(c);
                }
            }
            return result;
        }
    }
}
