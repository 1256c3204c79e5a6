// Stand-in for CityPicker (com.zaaach.citypicker.adapter.OnPickListener): a city was picked (its row and the
// city), or the user asked to locate again.
package com.zaaach.citypicker.adapter;

import com.zaaach.citypicker.model.City;

public interface OnPickListener {
    void onPick(int position, City data);

    void onLocate();
}
