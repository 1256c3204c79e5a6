// Stand-in for Alipay's payment call (com.alipay.sdk.app.PayTask): there is no Alipay here, so every order
// answers unpaid, in Alipay's result string form: resultStatus 6001 (not paid) and a memo saying why.
package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

public class PayTask {
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Blocks in the real SDK while Alipay runs; answers at once here. */
    public String pay(String orderInfo, boolean showPayLoading) {
        String memo = TextUtils.isEmpty(orderInfo) ? "订单信息为空" : "支付宝不可用，订单未支付";
        return "resultStatus={6001};memo={" + memo + "};result={}";
    }
}
