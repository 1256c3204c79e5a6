// Stand-in for CityPicker (com.zaaach.citypicker.model.HotCity): a city listed near the top as a hot city.
package com.zaaach.citypicker.model;

public class HotCity extends City {
    public HotCity(String name, String province, String code) {
        super(name, province, code);
    }
}
