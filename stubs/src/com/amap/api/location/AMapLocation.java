// Stand-in for AMap's AMapLocation (com.amap.api.location): an Android Location with an error code (0 = fix,
// 12 = no location on the device) and the address of the nearest place of the stand-in place table.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.services.core.PoiItem;

/**
 * Keeps a fix's error and place fields, which only the package-private setError and setPlace
 * change; until they run, the getters give code 0, info "success" and empty strings.
 */
public class AMapLocation extends Location {
    public static final int LOCATION_SUCCESS = 0;
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;

    private int errorCode = LOCATION_SUCCESS;
    private String errorInfo = "success";
    private String poiName = "", address = "", street = "", streetNum = "";
    private String province = "", city = "", cityCode = "", district = "", adCode = "";

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocation(Location location) {
        super(location);
    }

    void setError(int code, String info) {
        errorCode = code;
        errorInfo = info;
    }

    void setPlace(PoiItem place) {
        poiName = place.getTitle();
        address = place.getFullAddress();
        street = place.getStreet();
        streetNum = place.getNumber();
        province = place.getProvinceName();
        city = place.getCityName();
        cityCode = place.getCityCode();
        district = place.getAdName();
        adCode = place.getAdCode();
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getPoiName() {
        return poiName;
    }

    public String getAddress() {
        return address;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNum() {
        return streetNum;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getDistrict() {
        return district;
    }

    public String getAdCode() {
        return adCode;
    }
}
