// Stand-in for Baidu auto-update (com.baidu.autoupdatesdk.utils.ApkUtils): where a downloaded update package is kept.
package com.baidu.autoupdatesdk.utils;

import android.content.Context;

import java.io.File;

public class ApkUtils {
    public static String getInstallApkPath(Context context) {
        return new File(context.getCacheDir(), "autoupdate/update.apk").getAbsolutePath();
    }
}
