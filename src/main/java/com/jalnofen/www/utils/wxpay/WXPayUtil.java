/*
 * Creates a WeChat OpenSDK handle for the configured app id and registers it. It reports whether
 * the installed WeChat can pay, and turns the server's payment parameters into a PayReq that it
 * hands to WeChat.
 */
package com.jalnofen.www.utils.wxpay;

import android.content.Context;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

/**
 * 微信支付：检查微信是否可支付，按服务端返回的参数发起支付
 */
public class WXPayUtil {

    private final IWXAPI api;

    public WXPayUtil(Context context) {
        api = WXAPIFactory.createWXAPI(context, WxConstants.APP_ID);
        api.registerApp(WxConstants.APP_ID);
    }

    /** 微信已安装且版本支持支付 */
    public boolean getIsSurpport() {
        // Both checks must pass: WeChat must be installed and its supported API level must reach
        // PAY_SUPPORTED_SDK_INT.
        return api.isWXAppInstalled() && api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
    }

    /** map 的键：partnerid, prepayid, noncestr, package, sign, timestamp */
    public void sendPayReq(Map<String, String> map) {
        PayReq req = new PayReq();
        req.appId = WxConstants.APP_ID;
        // A missing key leaves its field null; sendReq only dispatches the request and does not
        // report the payment outcome.
        req.partnerId = map.get("partnerid");
        req.prepayId = map.get("prepayid");
        req.nonceStr = map.get("noncestr");
        req.packageValue = map.get("package");
        req.sign = map.get("sign");
        req.timeStamp = map.get("timestamp");
        api.sendReq(req);
    }
}
