/*
 * Adds up the bytes under the app's internal cache directory, plus the external cache directory
 * when external storage is mounted, by walking each tree recursively. The total is then printed
 * with two decimals and a 1024-based unit.
 */
package com.jalnofen.www.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * 缓存大小统计
 */
public class MyDataCleanManager {

    /** 内部与外部缓存目录的总大小，格式化为 B/KB/MB/GB */
    public static String getTotalCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    /**
     * Returns 0 for a null or absent path and the length for a plain file. For a directory it
     * returns the recursive sum of its children, and a directory whose listing fails counts as 0.
     */
    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static String getFormatSize(double size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int i = 0;
        // Divides by 1024 until the value is below 1024 or the unit reaches TB. For example,
        // 1,572,864 bytes becomes 1536 KB, then 1.5 MB, and is printed as 1.50MB.
        while (size >= 1024 && i < units.length - 1) {
            size /= 1024;
            i++;
        }
        return String.format(Locale.US, "%.2f%s", size, units[i]);
    }
}
