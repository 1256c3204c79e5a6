// Stand-in for AMap's Marker (com.amap.api.maps.model): a point put on the map by AMap.addMarker; the map shows
// it as a child view of the MapView.
package com.amap.api.maps.model;

import java.util.function.Consumer;

public class Marker {
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;
    private final Consumer<Marker> infoWindowShower;

    /** Made by the map, which passes how it shows this marker's info window. */
    public Marker(MarkerOptions options, Consumer<Marker> infoWindowShower) {
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
        this.infoWindowShower = infoWindowShower;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /** The icon of the options, or null for the map's default pin. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void showInfoWindow() {
        infoWindowShower.accept(this);
    }
}
