/*
 * Static helpers for local files, content Uris and downloads. Reading, Uri conversion and
 * downloading all move bytes through the private copy loop, and their try-with-resources blocks
 * close the streams. saveToPhoto ends by calling scanFileAsync so the new picture appears in the
 * gallery.
 */
package com.jalnofen.www.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * 文件工具
 */
public class FileUtil {

    public static boolean fileIsExists(String path) {
        return new File(path).exists();
    }

    /** 以 UTF-8 读出整个文件；文件不存在或读取失败返回 null */
    public static String getFileString(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Collecting all bytes before decoding keeps multi-byte UTF-8 characters whole across
            // buffer boundaries.
            copy(in, out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** assets 中是否有该文件：能打开即存在 */
    public static boolean fileIsExitsAssets(Context context, String path) {
        // The stream is opened only to test for the asset, and try-with-resources closes it at
        // once.
        try (InputStream in = context.getAssets().open(path)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** file:// 直接取路径；content:// 先查媒体库路径，查不到则复制到缓存目录 */
    public static File getFileByUri(Uri uri, Context context) {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    return new File(path);
                }
            }
        } catch (Exception e) {
            // A failed query falls through to the copy below.
            e.printStackTrace();
        }
        String name = uri.getLastPathSegment();
        File file = new File(context.getCacheDir(), System.currentTimeMillis() + "_"
                + (TextUtils.isEmpty(name) ? "file" : new File(name).getName()));
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            copy(in, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned even when the copy threw, so the file may be empty or absent.
        return file;
    }

    /**
     * 下载 url 到公共图片目录下的 dirName 文件夹并通知媒体库。
     * 返回保存路径，失败返回 null。需在子线程调用。
     */
    public static String saveToPhoto(Context context, String url, String dirName) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), dirName);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        String name = Uri.parse(url).getLastPathSegment();
        // A last segment such as a.png is kept; one without a dot, such as download, becomes
        // <millis>.jpg.
        if (TextUtils.isEmpty(name) || !name.contains(".")) {
            name = System.currentTimeMillis() + ".jpg";
        }
        File file = new File(dir, name);
        URLConnection conn = null;
        try {
            conn = new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (conn instanceof HttpURLConnection
                    && ((HttpURLConnection) conn).getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                copy(in, out);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Removes any partly written file.
            file.delete();
            return null;
        } finally {
            // Runs on every exit, including the early non-200 return.
            if (conn instanceof HttpURLConnection) {
                ((HttpURLConnection) conn).disconnect();
            }
        }
        scanFileAsync(context, file.getAbsolutePath());
        return file.getAbsolutePath();
    }

    /** 删除文件或整个目录 */
    public static boolean delete(File file) {
        // Children are deleted first because File.delete only removes an empty directory; the
        // result reflects only the top-level delete.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // listFiles returns null on an I/O error; the directory is then left as it is, and its
            // own delete may fail.
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return file.delete();
    }

    /** 通知媒体库扫描该文件（新增或删除后刷新相册） */
    public static void scanFileAsync(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(intent);
    }

    /**
     * Copies in 8 KB chunks until end of stream and leaves closing both streams to the caller.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
