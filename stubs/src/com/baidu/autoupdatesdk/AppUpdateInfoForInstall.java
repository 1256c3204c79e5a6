// Stand-in for Baidu auto-update (com.baidu.autoupdatesdk.AppUpdateInfoForInstall): a newer build already
// downloaded and ready to install. The stand-in update service never has one.
package com.baidu.autoupdatesdk;

public class AppUpdateInfoForInstall {
    private final String installPath;

    public AppUpdateInfoForInstall(String installPath) {
        this.installPath = installPath;
    }

    public String getInstallPath() {
        return installPath;
    }
}
