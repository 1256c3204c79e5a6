// Stand-in for AMap's GeocodeSearch (com.amap.api.services.geocoder): reverse geocoding over the place table
// (see RegeocodeAddress) instead of AMap's server; the answer comes on the main thread with code 1000 (success),
// or, with no connected network, as AMap's does, no result and code 1804 (unknown host).
package com.amap.api.services.geocoder;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

public class GeocodeSearch {
    /** Coordinates in AMap's own system (GCJ-02), the system of the place table. */
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Context context;
    private final Handler main;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context;
        main = new Handler(context.getMainLooper());
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /** The point is read now: moving the query's point afterwards does not change this answer. */
    public void getFromLocationAsyn(RegeocodeQuery query) {
        final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(
                query.point.getLatitude(), query.point.getLongitude(), query.radius));
        final OnGeocodeSearchListener l = listener;
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        final boolean online = network != null && network.isConnected();
        main.post(() -> {
            if (l != null) {
                l.onRegeocodeSearched(online ? result : null, online ? 1000 : 1804);
            }
        });
    }
}
