// Stand-in for AMap's VisibleRegion (com.amap.api.maps.model): the bounds of the part of the map on screen.
package com.amap.api.maps.model;

public class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
