// Stand-in for AMap's BitmapDescriptor (com.amap.api.maps.model): the drawable resource of a marker icon.
package com.amap.api.maps.model;

public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
