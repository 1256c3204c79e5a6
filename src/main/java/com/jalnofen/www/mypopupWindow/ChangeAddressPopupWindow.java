package com.jalnofen.www.mypopupWindow;

import android.content.Context;
import android.view.View;

import com.jalnofen.www.R;
import com.jalnofen.www.mypopupWindow.wheelview.OnWheelChangedListener;
import com.jalnofen.www.mypopupWindow.wheelview.WheelView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 省市区三级（或省市两级）滚轮选择，数据来自 assets/province.json：
 * [{name, code, cities:[{name, code, districts:[{name, code}]}]}]
 */
public class ChangeAddressPopupWindow extends WheelPopupWindow {
    private static final String DATA_FILE = "province.json";

    private final WheelView wvProvince, wvCity, wvDistrict;
    private JSONArray provinces = new JSONArray();
    private boolean twoSelectCity;
    private OnAddressCListener addressCListener;

    public ChangeAddressPopupWindow(Context context) {
        super(context, R.layout.pop_edit_address_layout, R.id.ly_changeAddress, R.id.ly_changeAddress_child,
                R.id.btn_address_sure, R.id.btn_address_cancel);
        wvProvince = initWheel(R.id.wv_address_province);
        wvCity = initWheel(R.id.wv_address_city);
        wvDistrict = initWheel(R.id.wv_address_district);
        try {
            provinces = new JSONArray(readAsset(context, DATA_FILE));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        wvProvince.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateCities();
            }
        });
        wvCity.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDistricts();
            }
        });
        setWheelItems(wvProvince, names(provinces), 0);
        updateCities();
    }

    /** true：只选省市，区县滚轮隐藏，回调的 code 为城市代码 */
    public void setTwoSelectCity(boolean twoSelectCity) {
        this.twoSelectCity = twoSelectCity;
        wvDistrict.setVisibility(twoSelectCity ? View.GONE : View.VISIBLE);
    }

    public void setAddressChangeListener(OnAddressCListener addressCListener) {
        this.addressCListener = addressCListener;
    }

    public interface OnAddressCListener {
        void onClick(String province, String city, String district, String code);
    }

    /** 确定：回调当前选中的省、市、区（两级时区为 ""）和最末一级的代码，窗口由调用方关闭 */
    @Override
    protected void onSure() {
        if (addressCListener == null)
            return;
        JSONObject city = item(cities(), wvCity.getCurrentItem());
        JSONObject district = item(districts(), wvDistrict.getCurrentItem());
        JSONObject last = twoSelectCity || district == null ? city : district;
        addressCListener.onClick(currentText(wvProvince), currentText(wvCity),
                twoSelectCity ? "" : currentText(wvDistrict), last == null ? "" : last.optString("code"));
    }

    private void updateCities() {
        setWheelItems(wvCity, names(cities()), 0);
        updateDistricts();
    }

    private void updateDistricts() {
        setWheelItems(wvDistrict, names(districts()), 0);
    }

    private JSONArray cities() {
        JSONObject province = item(provinces, wvProvince.getCurrentItem());
        return province == null ? new JSONArray() : province.optJSONArray("cities");
    }

    private JSONArray districts() {
        JSONObject city = item(cities(), wvCity.getCurrentItem());
        return city == null ? new JSONArray() : city.optJSONArray("districts");
    }

    private static JSONObject item(JSONArray array, int index) {
        return array == null ? null : array.optJSONObject(index);
    }

    private static List<String> names(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++)
            list.add(array.optJSONObject(i).optString("name"));
        return list;
    }

    private static String readAsset(Context context, String name) throws IOException {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            return out.toString("UTF-8");
        }
    }
}
