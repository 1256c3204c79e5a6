// Stand-in for AMap's RegeocodeQuery (com.amap.api.services.geocoder): a point, the radius in metres to look
// for areas of interest, and the coordinate type (GeocodeSearch.AMAP).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    LatLonPoint point;
    final float radius;
    final String latLonType;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
        this.radius = radius;
        this.latLonType = latLonType;
    }

    public void setPoint(LatLonPoint point) {
        this.point = point;
    }
}
