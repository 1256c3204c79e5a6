package com.jalnofen.www.data.modelBean;

/**
 * 待加载到 WebView 的页面：baseUrl 与 html 内容
 */
public class HtmlDataBean {
    private final String baseUrl;
    private final String data;

    public HtmlDataBean(String baseUrl, String data) {
        this.baseUrl = baseUrl;
        this.data = data;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getData() {
        return data;
    }
}
