// Stand-in for AMap's RegeocodeAddress (com.amap.api.services.geocoder): the address of a point, taken from the
// place table (see PoiItem): areas of interest = places within the query radius, nearest first; building =
// the nearest place within 50 m, neighbourhood = within 500 m; township, district and street number of the
// nearest place within 50 km. Far from every place all fields are empty.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class RegeocodeAddress {
    private final List<AoiItem> aois = new ArrayList<>();
    private final String building, neighborhood, township, district, formatAddress;
    private final StreetNumber streetNumber;

    RegeocodeAddress(double lat, double lng, float radius) {
        List<PoiItem> around = new ArrayList<>();
        for (PoiItem p : PoiItem.places()) {
            if (p.distanceTo(lat, lng) <= radius) {
                around.add(p);
            }
        }
        around.sort(Comparator.comparingDouble(p -> p.distanceTo(lat, lng)));
        for (PoiItem p : around) {
            aois.add(new AoiItem(p.getTitle()));
        }
        PoiItem near = PoiItem.nearest(lat, lng, 50000);
        double d = near == null ? Double.MAX_VALUE : near.distanceTo(lat, lng);
        building = d <= 50 ? near.getTitle() : "";
        neighborhood = d <= 500 ? near.getTitle() : "";
        township = near == null ? "" : near.getTownship();
        district = near == null ? "" : near.getAdName();
        formatAddress = near == null ? "" : near.getFullAddress();
        streetNumber = near == null ? new StreetNumber("", "") : new StreetNumber(near.getStreet(), near.getNumber());
    }

    public List<AoiItem> getAois() {
        return aois;
    }

    public String getBuilding() {
        return building;
    }

    public String getNeighborhood() {
        return neighborhood;
    }

    public String getTownship() {
        return township;
    }

    public String getDistrict() {
        return district;
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public StreetNumber getStreetNumber() {
        return streetNumber;
    }
}
