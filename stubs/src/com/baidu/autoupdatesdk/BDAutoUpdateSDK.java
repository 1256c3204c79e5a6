// Stand-in for Baidu auto-update (com.baidu.autoupdatesdk.BDAutoUpdateSDK): there is no update service here, so a
// check answers "no update" and a download fails; answers come on the main thread.
package com.baidu.autoupdatesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BDAutoUpdateSDK {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void cpUpdateCheck(Context context, final CPCheckUpdateCallback callback, boolean silent) {
        MAIN.post(() -> callback.onCheckUpdateCallback(null, null));
    }

    public static void cpUpdateDownload(Context context, AppUpdateInfo info, final CPUpdateDownloadCallback callback) {
        MAIN.post(() -> callback.onFail(new Throwable("no update service"), "no update to download"));
    }
}
