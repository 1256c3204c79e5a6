// Stand-in for AMap's UiSettings (com.amap.api.maps): the map's control and gesture switches, as set.
package com.amap.api.maps;

public class UiSettings {
    private boolean rotateGesturesEnabled = true;
    private boolean myLocationButtonEnabled;
    private boolean compassEnabled;
    private int zoomPosition;

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public boolean isCompassEnabled() {
        return compassEnabled;
    }

    /** Where the zoom buttons sit (AMap: 0 left-centre, 1 right-centre, 2 right-bottom). */
    public void setZoomPosition(int position) {
        zoomPosition = position;
    }
}
