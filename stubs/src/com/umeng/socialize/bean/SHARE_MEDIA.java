// Stand-in for Umeng share (com.umeng.socialize.bean.SHARE_MEDIA): the platforms the app shares to or signs in
// with, each with the app it would need.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ("QQ"),
    QZONE("QQ"),
    SINA("Weibo"),
    WEIXIN("WeChat"),
    WEIXIN_CIRCLE("WeChat");

    private final String appName;

    SHARE_MEDIA(String appName) {
        this.appName = appName;
    }

    public String getAppName() {
        return appName;
    }
}
