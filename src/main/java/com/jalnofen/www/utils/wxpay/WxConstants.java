package com.jalnofen.www.utils.wxpay;

/**
 * 微信开放平台配置（替换为在微信开放平台登记的值）
 */
public class WxConstants {

    /** 微信开放平台 AppID */
    public static final String APP_ID = "wx0000000000000000";

    /** 分享小程序时使用的小程序原始 ID */
    public static final String MINI_ORIGINAL_ID = "gh_000000000000";
}
