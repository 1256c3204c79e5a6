// Stand-in for AMap's LocationSource (com.amap.api.maps): the app's own location provider for the map's
// my-location layer. The map calls activate when my-location is enabled (and on resume), deactivate on pause.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
