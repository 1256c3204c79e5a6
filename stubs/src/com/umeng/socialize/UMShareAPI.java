// Stand-in for Umeng share/sign-in (com.umeng.socialize.UMShareAPI): no platform app (WeChat, QQ, Weibo) is
// reachable here, so every share and sign-in answers on the main thread, as the SDK does, that the platform's
// app is not installed.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;
import java.util.WeakHashMap;

public class UMShareAPI {
    private static final int ACTION_AUTHORIZE = 0;
    private static final int ACTION_DELETE = 1;
    private static final int ACTION_GET_PROFILE = 2;
    private static final Map<Context, UMShareAPI> INSTANCES = new WeakHashMap<>();

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    private UMShareAPI(Context context) {
        this.context = context;
    }

    /** One instance per activity (or context); release() drops it with its pending answers. */
    public static UMShareAPI get(Context context) {
        synchronized (INSTANCES) {
            UMShareAPI api = INSTANCES.get(context);
            if (api == null) {
                api = new UMShareAPI(context);
                INSTANCES.put(context, api);
            }
            return api;
        }
    }

    /** Answers deliver on the main thread, after the call returns. */
    void deliver(Runnable answer) {
        main.post(answer);
    }

    /** No sign-in ever completes here, so no platform holds an authorisation. */
    public boolean isAuthorize(Activity activity, SHARE_MEDIA platform) {
        return false;
    }

    public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        failAuth(platform, ACTION_AUTHORIZE, listener);
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        failAuth(platform, ACTION_GET_PROFILE, listener);
    }

    /** Removing an authorisation that was never granted completes at once, with no data. */
    public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        deliver(() -> {
            listener.onStart(platform);
            listener.onComplete(platform, ACTION_DELETE, null);
        });
    }

    private void failAuth(final SHARE_MEDIA platform, final int action, final UMAuthListener listener) {
        deliver(() -> {
            listener.onStart(platform);
            listener.onError(platform, action, new Throwable(platform.getAppName() + " app is not installed"));
        });
    }

    /** The SDK routes platform screens' results here; this stand-in never opens one. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("UMShareAPI", "no platform request is waiting for result " + requestCode + "/" + resultCode);
    }

    public void release() {
        main.removeCallbacksAndMessages(null);
        synchronized (INSTANCES) {
            INSTANCES.remove(context);
        }
    }
}
