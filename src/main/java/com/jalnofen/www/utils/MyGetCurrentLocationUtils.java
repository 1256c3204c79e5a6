/*
 * Keeps one lazily built AMapLocationClient, configured for a single fix with address data, and
 * registers this singleton as its listener. Each successful fix (error code 0) is stored in
 * location and passed to whichever listener was set last. A failed fix is only logged and leaves
 * location unchanged, and a null callback is ignored. A fix that arrives while no listener is set
 * is still stored.
 */
package com.jalnofen.www.utils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * 单次定位（单例）。成功的结果保存在 location 中并交给当前监听者。
 */
public class MyGetCurrentLocationUtils implements AMapLocationListener {

    private static MyGetCurrentLocationUtils instance;

    /** 最近一次成功的定位结果 */
    public AMapLocation location;
    private OnGetCurrentPositionListener listener;
    private AMapLocationClient client;

    public interface OnGetCurrentPositionListener {
        void onSuccessGet(AMapLocation aMapLocation);
    }

    private MyGetCurrentLocationUtils() {
    }

    /**
     * synchronized makes concurrent first calls share a single instance.
     */
    public static synchronized MyGetCurrentLocationUtils getInstance() {
        if (instance == null) {
            instance = new MyGetCurrentLocationUtils();
        }
        return instance;
    }

    /** 替换监听者：同一时刻只有一个页面接收结果 */
    public void setListener(OnGetCurrentPositionListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        try {
            // The client and its options are built on the first call only, so later calls restart
            // the same once-only client.
            if (client == null) {
                client = new AMapLocationClient(CommonUtils.getContext());
                AMapLocationClientOption option = new AMapLocationClientOption();
                option.setNeedAddress(true);
                option.setOnceLocation(true);
                client.setLocationOption(option);
                client.setLocationListener(this);
            }
            client.startLocation();
        } catch (Exception e) {
            // Errors from creating or starting the client are logged and swallowed, so the caller
            // gets neither a result nor an exception.
            LogUtils.e("startLocation: " + e);
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation == null) {
            return;
        }
        if (aMapLocation.getErrorCode() == 0) {
            location = aMapLocation;
            if (listener != null) {
                listener.onSuccessGet(aMapLocation);
            }
        } else {
            LogUtils.e("定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo());
        }
    }
}
