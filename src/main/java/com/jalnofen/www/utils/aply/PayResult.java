/*
 * Splits the payment SDK's raw result string on semicolons and keeps the text inside the braces of
 * the resultStatus and memo parts. A null or empty input leaves both fields null.
 */
package com.jalnofen.www.utils.aply;

import android.text.TextUtils;

/**
 * 支付宝同步结果，格式：resultStatus={9000};memo={...};result={...}
 */
public class PayResult {

    private String resultStatus;
    private String memo;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus")) {
                resultStatus = valueOf(part, "resultStatus");
            } else if (part.startsWith("memo")) {
                memo = valueOf(part, "memo");
            }
        }
    }

    /** 取 key={value} 中的 value */
    private static String valueOf(String part, String key) {
        String prefix = key + "={";
        // A part without the exact key={...} shape yields an empty string: resultStatus=9000 gives
        // "", while resultStatus={9000} gives 9000.
        return part.startsWith(prefix) && part.endsWith("}")
                ? part.substring(prefix.length(), part.length() - 1) : "";
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }
}
