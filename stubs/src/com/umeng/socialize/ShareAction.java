// Stand-in for Umeng share (com.umeng.socialize.ShareAction): share() answers the callback, on the main thread,
// that the platform's app is not installed.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener callback;
    private BaseMediaObject media;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public ShareAction withMedia(BaseMediaObject media) {
        this.media = media;
        return this;
    }

    public void share() {
        final SHARE_MEDIA target = platform;
        final UMShareListener listener = callback;
        if (target == null || listener == null) {
            return;
        }
        final String what = media == null ? "" : " (" + media.toUrl() + ")";
        // Every share here ends in onStart and then onError, whereas Umeng's SDK hands the media
        // to the platform's app to share.
        UMShareAPI.get(activity).deliver(() -> {
            listener.onStart(target);
            listener.onError(target, new Throwable(target.getAppName() + " app is not installed, nothing shared" + what));
        });
    }
}
