/*
 * Runs runtime permission requests from shared static state: a settable permission list for the
 * batch request (six storage, camera, phone and location permissions by default), an explanation
 * text, and a dialog switch. requestMultiPermissions asks only for the ones still missing, under
 * code 100, and may explain first. The activity must forward onRequestPermissionsResult to
 * requestPermissionsResult, which calls back on a full grant or offers the settings page. Because
 * the state is static, a list or reason set by one screen stays in effect until
 * setDefaultPermissions runs.
 */
package com.jalnofen.www.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请。
 * 单项权限的请求码即 PERMISSIONS 中的下标（4 相机，6 粗略定位，7 读存储…），多项一起申请的请求码为 100。
 */
public class PermissionUtils {

    /**
     * Used by both the batch request and its result check; it lies outside the single-permission
     * index range 0 to 8.
     */
    public static final int CODE_MULTI_PERMISSION = 100;

    /**
     * Index table for isHaveNeedPermission and for the single-permission request codes that
     * requestPermissionsResult accepts.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,            // 0
            Manifest.permission.GET_ACCOUNTS,            // 1
            Manifest.permission.READ_PHONE_STATE,        // 2
            Manifest.permission.CALL_PHONE,              // 3
            Manifest.permission.CAMERA,                  // 4
            Manifest.permission.ACCESS_FINE_LOCATION,    // 5
            Manifest.permission.ACCESS_COARSE_LOCATION,  // 6
            Manifest.permission.READ_EXTERNAL_STORAGE,   // 7
            Manifest.permission.WRITE_EXTERNAL_STORAGE   // 8
    };

    private static final String[] DEFAULT_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    private static final String DEFAULT_REASON = "该功能需要相关权限才能正常使用，请允许。";

    /** 被拒绝时是否弹框说明原因并引导去设置 */
    public static boolean isShowPermissionTips = true;

    private static String[] needPermissions = DEFAULT_PERMISSIONS;
    private static String requestReason = DEFAULT_REASON;

    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);
    }

    public static void setNeedMultiPermission(String[] permissions) {
        needPermissions = permissions;
    }

    /** 恢复默认的权限列表和说明文字 */
    public static void setDefaultPermissions() {
        needPermissions = DEFAULT_PERMISSIONS;
        requestReason = DEFAULT_REASON;
    }

    public static void setRequestPermissionReason(String reason) {
        requestReason = reason;
    }

    /** code 为 PERMISSIONS 的下标 */
    public static boolean isHaveNeedPermission(Activity activity, int code) {
        // An index outside 0 to 8 throws ArrayIndexOutOfBoundsException.
        return ContextCompat.checkSelfPermission(activity, PERMISSIONS[code]) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 申请 setNeedMultiPermission 设定的权限（请求码 100）；全部已授予时直接回调 grant（可为 null）。
     * 之前被拒过且需要提示时，先说明原因再申请。
     */
    public static void requestMultiPermissions(Activity activity, PermissionGrant grant) {
        List<String> denied = new ArrayList<>();
        boolean rationale = false;
        // Collects each permission not yet granted. rationale turns true if any of them was denied
        // before without the user choosing not to be asked again.
        for (String p : needPermissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                denied.add(p);
                rationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, p);
            }
        }
        // When nothing is missing, no system request is made and grant is called at once with code
        // 100.
        if (denied.isEmpty()) {
            if (grant != null) {
                grant.onPermissionGranted(CODE_MULTI_PERMISSION);
            }
            return;
        }
        final String[] request = denied.toArray(new String[0]);
        // The explanation dialog appears only when tips are on and some missing permission has a
        // rationale; otherwise the system prompt opens directly. Cancel requests nothing and calls
        // nothing.
        if (isShowPermissionTips && rationale) {
            new AlertDialog.Builder(activity)
                    .setMessage(requestReason)
                    .setPositiveButton("确定", (d, w) ->
                            ActivityCompat.requestPermissions(activity, request, CODE_MULTI_PERMISSION))
                    .setNegativeButton("取消", null)
                    .show();
        } else {
            ActivityCompat.requestPermissions(activity, request, CODE_MULTI_PERMISSION);
        }
    }

    /**
     * 在 Activity.onRequestPermissionsResult 中转发。全部授予时回调 grant；
     * 有被拒绝且需要提示时，弹框引导到应用设置页。
     */
    public static void requestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                int[] grantResults, PermissionGrant grant) {
        // Only code 100 and codes 0 to 8 get through. For example, 4 and 100 pass, while 9 and -1
        // return with no callback.
        if (requestCode != CODE_MULTI_PERMISSION && (requestCode < 0 || requestCode >= PERMISSIONS.length)) {
            return;
        }
        // An empty results array, which the platform sends when the request is interrupted, counts
        // as not granted.
        boolean allGranted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        // grant receives the same request code, so one callback can tell the batch request from
        // single ones. On a denial with tips off, nothing happens.
        if (allGranted) {
            if (grant != null) {
                grant.onPermissionGranted(requestCode);
            }
        } else if (isShowPermissionTips) {
            new AlertDialog.Builder(activity)
                    .setMessage(requestReason)
                    .setPositiveButton("去设置", (d, w) -> {
                        // Opens this app's details page in system settings, where the user can
                        // grant what was denied.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    })
                    .setNegativeButton("取消", null)
                    .show();
        }
    }
}
