// Stand-in for Baidu auto-update (com.baidu.autoupdatesdk.CPCheckUpdateCallback): the answer of an update check;
// both arguments null means no update.
package com.baidu.autoupdatesdk;

public interface CPCheckUpdateCallback {
    void onCheckUpdateCallback(AppUpdateInfo appUpdateInfo, AppUpdateInfoForInstall info);
}
