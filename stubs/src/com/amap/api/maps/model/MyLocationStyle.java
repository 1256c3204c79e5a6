// Stand-in for AMap's MyLocationStyle (com.amap.api.maps.model): how the my-location dot is drawn and
// followed. The stand-in map draws no dot; it centres the camera on a fix as the location type says (see AMap).
package com.amap.api.maps.model;

public class MyLocationStyle {
    public static final int LOCATION_TYPE_SHOW = 0, LOCATION_TYPE_LOCATE = 1, LOCATION_TYPE_FOLLOW = 2,
            LOCATION_TYPE_MAP_ROTATE = 3, LOCATION_TYPE_LOCATION_ROTATE = 4, LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER = 5,
            LOCATION_TYPE_FOLLOW_NO_CENTER = 6, LOCATION_TYPE_MAP_ROTATE_NO_CENTER = 7;

    boolean showMyLocation = true;
    int strokeColor;
    int radiusFillColor;
    float strokeWidth;
    /** AMap's default: continuous, the camera centred on each fix. */
    int myLocationType = LOCATION_TYPE_LOCATION_ROTATE;
    long interval = 1000;

    public MyLocationStyle showMyLocation(boolean show) {
        showMyLocation = show;
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        radiusFillColor = color;
        return this;
    }

    public MyLocationStyle strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }

    public MyLocationStyle myLocationType(int type) {
        myLocationType = type;
        return this;
    }

    public int getMyLocationType() {
        return myLocationType;
    }

    public MyLocationStyle interval(long millis) {
        interval = millis;
        return this;
    }
}
