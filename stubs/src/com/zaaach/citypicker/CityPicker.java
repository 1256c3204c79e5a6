// Stand-in for CityPicker (com.zaaach.citypicker.CityPicker): a list dialog with the located city, the hot cities
// and a small city table; a tap hands the row and its city to the OnPickListener.
package com.zaaach.citypicker;

import android.support.v4.app.FragmentManager;

import com.zaaach.citypicker.adapter.OnPickListener;
import com.zaaach.citypicker.model.City;
import com.zaaach.citypicker.model.HotCity;
import com.zaaach.citypicker.model.LocatedCity;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library, which shows the country's cities from a bundled database, this stub offers
 * only the 22 cities in CITIES, so a city missing from that table cannot be picked.
 */
public class CityPicker {
    /** The picker's own city table: name, province, city code. */
    static final City[] CITIES = {
            new City("北京", "北京", "101010100"),
            new City("上海", "上海", "101020100"),
            new City("天津", "天津", "101030100"),
            new City("重庆", "重庆", "101040100"),
            new City("广州", "广东", "101280101"),
            new City("深圳", "广东", "101280601"),
            new City("杭州", "浙江", "101210101"),
            new City("宁波", "浙江", "101210401"),
            new City("南京", "江苏", "101190101"),
            new City("苏州", "江苏", "101190401"),
            new City("合肥", "安徽", "101220101"),
            new City("福州", "福建", "101230101"),
            new City("厦门", "福建", "101230201"),
            new City("济南", "山东", "101120101"),
            new City("青岛", "山东", "101120201"),
            new City("郑州", "河南", "101180101"),
            new City("武汉", "湖北", "101200101"),
            new City("长沙", "湖南", "101250101"),
            new City("成都", "四川", "101270101"),
            new City("昆明", "云南", "101290101"),
            new City("西安", "陕西", "101110101"),
            new City("沈阳", "辽宁", "101070101"),
    };

    FragmentManager fragmentManager;
    boolean animation;
    int animationStyle;
    LocatedCity locatedCity;
    List<HotCity> hotCities = new ArrayList<>();
    OnPickListener listener;

    public static CityPicker getInstance() {
        return new CityPicker();
    }

    public CityPicker setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        return this;
    }

    public CityPicker enableAnimation(boolean enable) {
        this.animation = enable;
        return this;
    }

    /** Window animation style of the dialog; 0 keeps the default. */
    public CityPicker setAnimationStyle(int style) {
        this.animationStyle = style;
        return this;
    }

    public CityPicker setLocatedCity(LocatedCity city) {
        this.locatedCity = city;
        return this;
    }

    public CityPicker setHotCities(List<HotCity> cities) {
        this.hotCities = cities == null ? new ArrayList<HotCity>() : cities;
        return this;
    }

    public CityPicker setOnPickListener(OnPickListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        CityPickerDialogFragment dialog = new CityPickerDialogFragment();
        dialog.picker = this;
        dialog.show(fragmentManager, "CityPicker");
    }
}
