// Stand-in for Baidu auto-update (com.baidu.autoupdatesdk.AppUpdateInfo): a newer build offered for download.
// The stand-in update service never offers one.
package com.baidu.autoupdatesdk;

public class AppUpdateInfo {
}
