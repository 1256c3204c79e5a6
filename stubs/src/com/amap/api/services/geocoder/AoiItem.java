// Stand-in for AMap's AoiItem (com.amap.api.services.geocoder): an area of interest around a geocoded point.
package com.amap.api.services.geocoder;

public class AoiItem {
    private final String aoiName;

    AoiItem(String aoiName) {
        this.aoiName = aoiName;
    }

    public String getAoiName() {
        return aoiName;
    }
}
