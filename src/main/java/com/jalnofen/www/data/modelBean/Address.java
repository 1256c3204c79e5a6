/*
 * Mutable holder for a saved address: a latitude and longitude pair plus an address line and a
 * detail text. Each field is read and written only through its private-field getter and setter.
 */
package com.jalnofen.www.data.modelBean;

/**
 * 常用地址
 */
public class Address {
    private double lat;
    private double lng;
    private String address;
    private String addressInfo;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddressInfo() {
        return addressInfo;
    }

    public void setAddressInfo(String addressInfo) {
        this.addressInfo = addressInfo;
    }
}
