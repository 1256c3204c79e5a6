/*
 * Derives every backend URL from one domain constant. It also keeps the page's latest bridge
 * callback so native code can send a result back to the page.
 */
package com.jalnofen.www.data;

import com.jalnofen.www.fragpageweb.WebViewJavascriptBridge;

import java.util.Collections;
import java.util.List;

/**
 * 服务器地址配置，以及与页面 js 交互的回调
 */
public class XzConfig {

    /** cookie 域，也是站内页面的域 */
    public static final String DOMAIN = "appsite.example";
    public static final String HOST = "www." + DOMAIN;
    /** 应用模块的主机后缀：http://{模块}.app.appsite.example */
    public static final String APP_HOST = ".app." + DOMAIN;
    public static final String baseUrl = "http://" + HOST;
    public static final String BASE_URL = baseUrl;
    public static final String commentHttp = baseUrl;
    /** 站内页面的外链前缀，替换为 /pages 即为本地页面路径 */
    public static final String replaceHttp = commentHttp + "/p";
    /** 属于应用内的域名，其它域名用浏览器打开 */
    public static final List<String> domainList = Collections.singletonList(DOMAIN);
    /** 七牛文件访问前缀 */
    public static String xzQiNiuUrl = "http://img." + DOMAIN + "/";

    /** 页面最近一次调用 bridge 时的回调 */
    public static WebViewJavascriptBridge.WVJBResponseCallback localJsCallback;

    /** 通过最近一次的回调把结果交给页面 */
    public static void myJsCallBack(String data) {
        // Does nothing before any page has called the bridge. The callback is not cleared after
        // use, so a later reply goes to the same one.
        if (localJsCallback != null) {
            localJsCallback.callback(data);
        }
    }
}
