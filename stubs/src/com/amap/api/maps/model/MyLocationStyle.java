// Stand-in for AMap's MyLocationStyle (com.amap.api.maps.model): how the my-location dot is drawn and
// followed. The stand-in map draws no dot; the style is kept on the map as given.
package com.amap.api.maps.model;

public class MyLocationStyle {
    boolean showMyLocation = true;
    int strokeColor;
    int radiusFillColor;
    float strokeWidth;
    int myLocationType;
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

    public MyLocationStyle interval(long millis) {
        interval = millis;
        return this;
    }
}
