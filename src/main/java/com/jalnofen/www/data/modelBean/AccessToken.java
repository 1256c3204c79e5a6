/*
 * Gson target for the token reply; the snake_case JSON names map onto these fields, and a missing
 * expires_in leaves 0.
 */
package com.jalnofen.www.data.modelBean;

import com.google.gson.annotations.SerializedName;

/**
 * 后台返回的 access token，获取成功后经 EventBus 发出
 */
public class AccessToken {
    @SerializedName("access_token")
    private String accessToken;
    /** 有效期，秒 */
    @SerializedName("expires_in")
    private long expiresIn;

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }
}
