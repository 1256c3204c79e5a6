// Stand-in for Umeng share media (com.umeng.socialize.media.UMMin): a WeChat mini program page to share.
package com.umeng.socialize.media;

public class UMMin extends BaseMediaObject {
    private String path;
    private String userName;

    public UMMin(String url) {
        super(url);
    }

    /** Page inside the mini program that the share opens. */
    public void setPath(String path) {
        this.path = path;
    }

    /** Original id of the mini program. */
    public void setUserName(String userName) {
        this.userName = userName;
    }
}
