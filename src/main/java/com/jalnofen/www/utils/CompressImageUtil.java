/*
 * First decodes only the bounds to choose a power-of-two sample size. Then it decodes the
 * downscaled bitmap and re-encodes it as JPEG at falling quality until it fits.
 */
package com.jalnofen.www.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * 图片压缩：按尺寸采样后再按质量压缩为 JPEG
 */
public class CompressImageUtil {

    private static final int MAX_SIDE = 1280;          // 长边上限（像素）
    private static final int MAX_BYTES = 300 * 1024;   // 质量压缩目标大小

    /** 返回压缩后的 JPEG 字节；图片无法解码时返回空数组 */
    public static byte[] getimage(String srcPath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, opts);
        int longSide = Math.max(opts.outWidth, opts.outHeight);
        int sample = 1;
        // A 4000x3000 photo goes 4000 > 1280 → 2, then 2000 > 1280 → 4, then 1000 ≤ 1280, so the
        // sample is 4 and the long side decodes to about 1000 px.
        while (longSide / sample > MAX_SIDE) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);
        if (bitmap == null) {
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality steps 90, 80, … down to 30; if the output is still over MAX_BYTES at 30, it is
        // returned anyway.
        while (out.size() > MAX_BYTES && quality > 30) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        bitmap.recycle();
        return out.toByteArray();
    }
}
