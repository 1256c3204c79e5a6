// Stand-in for Baidu auto-update (com.baidu.autoupdatesdk.CPUpdateDownloadCallback): progress of an update download.
package com.baidu.autoupdatesdk;

public interface CPUpdateDownloadCallback {
    void onStart();

    void onPercent(int percent, long downloaded, long total);

    void onDownloadComplete(String apkPath);

    void onFail(Throwable error, String message);

    void onStop();
}
