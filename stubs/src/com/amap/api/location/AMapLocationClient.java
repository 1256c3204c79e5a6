// Stand-in for AMap's AMapLocationClient (com.amap.api.location). AMap locates through its servers; this one
// reads the device's last known location from Android's LocationManager (the providers of the option's mode,
// the newest fix wins) and fills the address from the nearest place of the place table (see PoiItem) within
// 50 km. With no fix (or no permission) it answers error 12. Fixes are posted to the listener on the main
// thread: one, or one every interval until stopLocation.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;

import com.amap.api.services.core.PoiItem;

public class AMapLocationClient {
    private final Context context;
    private final Handler main;
    private final Runnable locate = this::locate;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        main = new Handler(context.getMainLooper());
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        started = true;
        main.removeCallbacks(locate);
        main.post(locate);
    }

    public void stopLocation() {
        started = false;
        main.removeCallbacks(locate);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void locate() {
        if (!started) {
            return;
        }
        AMapLocation fix = readDevice();
        if (option.onceLocation) {
            started = false;
        } else {
            main.postDelayed(locate, option.interval);
        }
        if (listener != null) {
            listener.onLocationChanged(fix);
        }
    }

    private AMapLocation readDevice() {
        String[] providers;
        switch (option.locationMode) {
            case Battery_Saving:
                providers = new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};
                break;
            case Device_Sensors:
                providers = new String[]{LocationManager.GPS_PROVIDER};
                break;
            default:
                providers = new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
                        LocationManager.PASSIVE_PROVIDER};
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : providers) {
            Location l;
            try {
                l = manager == null ? null : manager.getLastKnownLocation(provider);
            } catch (SecurityException | IllegalArgumentException e) {
                l = null;
            }
            if (l != null && option.gpsFirst && LocationManager.GPS_PROVIDER.equals(provider)) {
                best = l;
                break;
            }
            if (l != null && (best == null || l.getTime() > best.getTime())) {
                best = l;
            }
        }
        if (best == null) {
            AMapLocation none = new AMapLocation("");
            none.setError(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION,
                    "定位失败：设备没有可用的位置（请检查定位权限和定位开关）");
            return none;
        }
        AMapLocation fix = new AMapLocation(best);
        PoiItem place = option.needAddress ? PoiItem.nearest(best.getLatitude(), best.getLongitude(), 50000) : null;
        if (place != null) {
            fix.setPlace(place);
        }
        return fix;
    }
}
