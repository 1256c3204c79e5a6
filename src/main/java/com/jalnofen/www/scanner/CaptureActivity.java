/*
 * Runs a scan screen. Once camera permission is granted, the camera is opened, preview frames
 * arrive in onPreviewFrame, and each frame's luminance plane is decoded by one shared
 * MultiFormatReader. The first successful decode is returned in the result Intent, and the camera
 * is released before finishing. The camera and the SurfaceHolder are set by separate lifecycle and
 * surface callbacks, so startPreview is called from both sides. onPause releases the camera, and
 * the next onResume opens it again.
 */
package com.jalnofen.www.scanner;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.jalnofen.www.R;
import com.jalnofen.www.data.Constant;
import com.jalnofen.www.utils.ToastUtils;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫码页：相机预览帧(NV21)交给 zxing 解码，结果以 Action_Str 为键、Constant.SCAN_QR_RESULT 为结果码返回
 */
public class CaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public static final String Action_Str = "scanResult";
    private static final int CAMERA_REQUEST = 1;

    /**
     * One reader serves every frame: its hints are set once in onCreate, and its state is reset
     * after each attempt.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private SurfaceHolder holder;
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
        ((SurfaceView) findViewById(R.id.preview_captureAct)).getHolder().addCallback(this);
        findViewById(R.id.back_captureAct).setOnClickListener(v -> finish());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFinishing()) return;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != CAMERA_REQUEST) return;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            ToastUtils.showShort(this, "没有相机权限");
            finish();
        }
    }

    private void openCamera() {
        // Prevents a second open, since both onResume and the permission callback lead here.
        if (camera != null) return;
        try {
            // Camera.open can throw when the camera is busy and can return null when there is no
            // back camera; both cases end in the same toast-and-finish path.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            ToastUtils.showShort(this, "无法打开相机");
            finish();
            return;
        }
        // Rotates only the on-screen preview; the frame bytes given to onPreviewFrame keep the
        // sensor orientation.
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(this);
        startPreview();
    }

    /** 预览画面在 surface 就绪后挂上 */
    private void startPreview() {
        if (camera == null) return;
        try {
            // If the surface is not ready yet, surfaceCreated calls this method again once it is.
            if (holder != null) camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.startPreview();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // A null camera means it was already released, so late frames are ignored.
        if (camera == null || data == null) return;
        Camera.Size size = cam.getParameters().getPreviewSize();
        // The Y plane of an NV21 frame fills the first width*height bytes, for example 307200
        // bytes at 640x480; a shorter buffer can't hold a full luminance image.
        if (data.length < size.width * size.height) return;
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            // decodeWithState keeps the hints from onCreate, whereas plain decode would clear
            // them.
            String text = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
            Intent intent = new Intent();
            intent.putExtra(Action_Str, text);
            setResult(Constant.SCAN_QR_RESULT, intent);
            // Stops further callbacks before finishing so that no second result is produced.
            releaseCamera();
            finish();
        } catch (ReaderException e) {
            // 本帧没有可识别的码，等下一帧
        } finally {
            reader.reset();
        }
    }

    private void releaseCamera() {
        if (camera == null) return;
        // Clears the callback first, then stops and releases; the null field afterwards tells
        // openCamera that a new camera is needed.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    @Override
    protected void onPause() {
        releaseCamera();
        super.onPause();
    }

    @Override
    public void finish() {
        super.finish();
        // Every exit goes through here, including the back button, a successful scan and the error
        // paths, so all of them use the same slide-out animation.
        overridePendingTransition(R.anim.push_keepstate, R.anim.push_right_out);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        holder = surfaceHolder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        holder = null;
        if (camera != null) camera.stopPreview();
    }
}
