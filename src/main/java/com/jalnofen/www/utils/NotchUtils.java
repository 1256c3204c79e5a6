/*
 * Probes for a screen notch through vendor-specific hooks. Two checks load a vendor system class
 * by reflection and invoke a static method on it; the third asks PackageManager for a vendor
 * system feature. Any reflection failure yields false.
 */
package com.jalnofen.www.utils;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * 刘海屏检测（各厂商接口，无对应系统类时返回 false）
 */
public class NotchUtils {

    private static final int VIVO_NOTCH = 0x00000020;

    /** 华为：HwNotchSizeUtil.hasNotchInScreen() */
    public static boolean hasNotchInScreen(Context context) {
        try {
            Class<?> c = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method m = c.getMethod("hasNotchInScreen");
            // The receiver is ignored for a static method. A null result would fail the unboxing,
            // and that exception is also caught and becomes false.
            return (Boolean) m.invoke(c);
        } catch (Exception e) {
            return false;
        }
    }

    /** OPPO：系统特性 com.oppo.feature.screen.heteromorphism */
    public static boolean hasNotchInScreenAtOppo(Context context) {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /** vivo：FtFeature.isFeatureSupport(0x20) */
    public static boolean hasNotchInScreenAtVoio(Context context) {
        try {
            Class<?> c = context.getClassLoader().loadClass("android.util.FtFeature");
            Method m = c.getMethod("isFeatureSupport", int.class);
            return (Boolean) m.invoke(c, VIVO_NOTCH);
        } catch (Exception e) {
            return false;
        }
    }
}
