// Stand-in for CityPicker's dialog (com.zaaach.citypicker): rows are the located city, the hot cities, then the
// city table. The located row with no city asks the listener to locate again.
package com.zaaach.citypicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.zaaach.citypicker.model.City;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's full-screen picker with a search box and a letter index, this stub shows a
 * plain AlertDialog list with no search.
 */
public class CityPickerDialogFragment extends DialogFragment {
    CityPicker picker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // keeps the picker's settings across a configuration change
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<City> rows = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        rows.add(picker.locatedCity);
        labels.add("定位城市：" + (picker.locatedCity == null ? "未定位，点击重新定位" : picker.locatedCity.getName()));
        for (City city : picker.hotCities) {
            rows.add(city);
            labels.add("热门城市：" + city.getName());
        }
        for (City city : CityPicker.CITIES) {
            rows.add(city);
            labels.add(city.getName() + "（" + city.getProvince() + "）");
        }
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle("选择城市")
                .setItems(labels.toArray(new String[0]), (d, which) -> {
                    if (picker.listener == null) {
                        return;
                    }
                    City city = rows.get(which);
                    if (city == null) {
                        picker.listener.onLocate();
                    } else {
                        picker.listener.onPick(which, city);
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        if (!picker.animation || picker.animationStyle != 0) {
            dialog.getWindow().setWindowAnimations(picker.animation ? picker.animationStyle : 0);
        }
        return dialog;
    }
}
