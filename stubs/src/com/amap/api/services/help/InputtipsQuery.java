// Stand-in for AMap's InputtipsQuery (com.amap.api.services.help): the typed text and the city (name, city
// code or adcode); with setCityLimit(true) only places of that city are tipped.
package com.amap.api.services.help;

public class InputtipsQuery {
    final String keyword;
    final String city;
    boolean cityLimit;

    public InputtipsQuery(String keyword, String city) {
        this.keyword = keyword;
        this.city = city;
    }

    public void setCityLimit(boolean cityLimit) {
        this.cityLimit = cityLimit;
    }
}
