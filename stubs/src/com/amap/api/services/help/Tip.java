// Stand-in for AMap's Tip (com.amap.api.services.help): one input tip, made from a place of the table.
package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

public class Tip {
    private final String name, address, adcode;
    private final LatLonPoint point;

    Tip(PoiItem place) {
        name = place.getTitle();
        address = place.getSnippet();
        adcode = place.getAdCode();
        point = new LatLonPoint(place.getLatLonPoint().getLatitude(), place.getLatLonPoint().getLongitude());
    }

    /** A search-word tip: no place behind it. */
    Tip(String keyword) {
        name = keyword;
        address = "";
        adcode = "";
        point = null;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getAdcode() {
        return adcode;
    }

    public LatLonPoint getPoint() {
        return point;
    }

    @Override
    public String toString() {
        return name;
    }
}
