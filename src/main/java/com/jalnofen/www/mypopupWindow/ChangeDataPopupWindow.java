/*
 * Shows a full-screen popup with a wheel picker of names parsed from a JSON array string, and
 * hands the chosen name and id to a listener. setChangeData parses the string, builds a list of
 * DataNewBean entries and attaches an adapter to the wheel, which starts on the entry marked
 * selected. While the wheel moves, defaultSelect follows the current row's name and idP follows
 * its id, and the row matching the current name is drawn larger. The sure button reports
 * defaultSelect and idP to OnDataChangeListener. Cancel, or a tap outside the inner layout,
 * dismisses the popup.
 */
package com.jalnofen.www.mypopupWindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalnofen.www.R;
import com.jalnofen.www.data.modelBean.DataNewBean;
import com.jalnofen.www.mypopupWindow.wheelview.OnWheelChangedListener;
import com.jalnofen.www.mypopupWindow.wheelview.OnWheelScrollListener;
import com.jalnofen.www.mypopupWindow.wheelview.WheelView;
import com.jalnofen.www.mypopupWindow.wheelview.adapter.AbstractWheelTextAdapter1;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeDataPopupWindow extends PopupWindow implements View.OnClickListener {
    private View lyChangeData,                //大布局
            lyChangeDataChild;            //小布局：包括弹出窗口的详细内容
    private WheelView wvProvince;
    private TextView btnSure, btnCancel;
    private ArrayList<DataNewBean> mDataList;
    private JSONArray mJsonArray;
    /**
     * Name of the chosen row. It starts empty, is set from a selected entry in initData, then
     * follows wheel changes; getProvinceItem clears it when no entry has that name.
     */
    private String defaultSelect = "";
    private DataViewTextAdapter dataViewAdapter;
    private Context context;
    private OnDataChangeListener onDataChangeListener;
    /**
     * Id of the chosen row, sent along with defaultSelect when sure is pressed; it is updated only
     * when scrolling finishes, not on each change.
     */
    private String idP;

    public ChangeDataPopupWindow(Context context) {
        super(context);
        this.context = context;
        View popView = View.inflate(context, R.layout.pop_edit_data_layout, null);
//        滚轮控件
        wvProvince = (WheelView) popView.findViewById(R.id.wv_data);
        // The popup is sized to fill the screen, so this outer layout catches taps around the
        // inner content and dismisses the window.
        lyChangeData = popView.findViewById(R.id.ly_changeData);
        lyChangeData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setAnimationUpOut();
            }
        });
        lyChangeDataChild = popView.findViewById(R.id.ly_changeData_child);
        btnSure = (TextView) popView.findViewById(R.id.btn_data_sure);
        btnCancel = (TextView) popView.findViewById(R.id.btn_data_cancel);
        //设置弹出窗体的View
        this.setContentView(popView);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        //设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        //设置弹出窗体可点击
        this.setFocusable(true);
        //设置弹出窗体动画效果
        this.setAnimationStyle(R.style.ButtonPopupAnimation);
        //实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        lyChangeDataChild.setOnClickListener(this);
        btnSure.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    /**
     * Returns false for an empty string, or when parsing leaves no array or an empty one;
     * malformed JSON ends up here too, because initJsonData only logs the exception.
     */
    public Boolean setChangeData(String data) {
        if (!TextUtils.isEmpty(data)) {
            initJsonData(data);
            if (mJsonArray == null || mJsonArray.length() <= 0)
                return false;
            initData();
            // maxsize and minSize are declared at the end of the class, but field initializers run
            // before the constructor, so they are already 15 and 12 here.
            dataViewAdapter = new DataViewTextAdapter(context, mDataList, getProvinceItem(defaultSelect), maxsize, minSize);
            wvProvince.setVisibleItems(5);
            wvProvince.setViewAdapter(dataViewAdapter);
            // The start position is the row named by defaultSelect, which initData takes from the
            // selected entry. That row is the choice until the wheel moves, also with no selected entry.
            wvProvince.setCurrentItem(getProvinceItem(defaultSelect));
            // Reading the name back from the wheel covers the case with no selected entry. For
            // names A and B with none selected, the wheel sits at 0, so defaultSelect becomes "A"
            // and idP becomes A's id.
            defaultSelect = (String) dataViewAdapter.getItemText(wvProvince.getCurrentItem());
            idP = mDataList.get(wvProvince.getCurrentItem()).getId();
            // Only the name is updated here; idP waits for onScrollingFinished.
            wvProvince.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    String currentText = (String) dataViewAdapter.getItemText(wheel.getCurrentItem());
                    defaultSelect = currentText;
                    setTextViewSize(currentText, dataViewAdapter);
                }
            });

            wvProvince.addScrollingListener(new OnWheelScrollListener() {
                @Override
                public void onScrollingStarted(WheelView wheel) {

                }

                @Override
                public void onScrollingFinished(WheelView wheel) {
                    idP = mDataList.get(wheel.getCurrentItem()).getId();
                    String currentText = (String) dataViewAdapter.getItemText(wheel.getCurrentItem());
                    setTextViewSize(currentText, dataViewAdapter);
                }
            });
        } else {
            return false;
        }

        return true;
    }


    public void setAnimationUpOut() {
        dismiss();

    }

    /**
     * Walks the views returned by the adapter's getTestViews, giving size 14 to every view whose
     * text equals currentText and 12 to the rest, so rows with duplicate names are all enlarged.
     */
    public void setTextViewSize(String currentText, DataViewTextAdapter dataViewAdapter) {
        ArrayList<View> arrayList = dataViewAdapter.getTestViews();
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            TextView textView = (TextView) arrayList.get(i);
            if (currentText.equals(textView.getText().toString())) {
                textView.setTextSize(14);
            } else {
                textView.setTextSize(12);
            }
        }

    }


    /**
     * Returns the index of the first entry whose name matches; i always equals j. For names X, Y,
     * Z, "Y" gives 1. An empty name gives 0, and an unknown name also gives 0 and clears
     * defaultSelect as a side effect.
     */
    public int getProvinceItem(String provinceName) {
        if (TextUtils.isEmpty(provinceName))
            return 0;
        int size = mDataList.size();
        int i = 0;
        for (int j = 0; j < size; j++) {
            String provinceText = mDataList.get(j).getName();
            if (provinceName.equals(provinceText)) {
                return i;
            } else {
                i++;
            }
        }
        defaultSelect = "";
        return 0;
    }

    public interface OnDataChangeListener {
        void onDataChange(String dataString, String id);
    }

    public void setDataChangeListener(OnDataChangeListener onDataChangeListener) {
        this.onDataChangeListener = onDataChangeListener;
    }

    @Override
    public void onClick(View view) {
        if (view == btnSure) {
            if (onDataChangeListener != null) {
                // The sure button does not dismiss the window.
                onDataChangeListener.onDataChange(defaultSelect, idP);
            }
        } else if (view != lyChangeDataChild) {
            // Cancel dismisses the window; a tap on the inner layout is only absorbed, so it does
            // not reach the outer layout, which dismisses through its own listener.
            setAnimationUpOut();
        }
    }


    /**
     * 解析json数据到数组
     */
    private void initJsonData(String data) {//解析数据
        //解析json格式
        try {

            mJsonArray = new JSONArray(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    /**
     * 解析json数据到列表
     */
    private void initData() {//解析数据
        //解析json格式
        try {
            // The list is rebuilt on every call, so entries from an earlier call do not remain.
            mDataList = new ArrayList<>();
            for (int i = 0; i < mJsonArray.length(); i++) {    //遍历JsonArray
                JSONObject jsonObject = mJsonArray.getJSONObject(i);
                DataNewBean dataNewBean = new DataNewBean();
                if (jsonObject.has("name"))
                    dataNewBean.setName(jsonObject.getString("name"));
                // Without codeId, the entry's position becomes its id, so the third entry gets
                // "2".
                if (jsonObject.has("codeId"))
                    dataNewBean.setId(jsonObject.getString("codeId"));
                else
                    dataNewBean.setId(i+"");
                // The flag is compared as text against "true". If several entries are selected,
                // the last one sets defaultSelect and idP.
                if (jsonObject.has("selected")) {
                    if (jsonObject.getString("selected").equals("true")) {
                        dataNewBean.setSelect(true);
                        defaultSelect = dataNewBean.getName();
                        idP = dataNewBean.getId();
                    }


                }
                mDataList.add(dataNewBean);

            }
        } catch (JSONException e) {
            // An element that is not an object ends the loop; entries parsed before it stay in the
            // list.
            e.printStackTrace();
        }
        // Clearing the array means a later call with malformed JSON finds null at the check in
        // setChangeData, instead of reusing this array.
        mJsonArray = null;


    }

    /**
     * Builds each wheel row from the pop_item_text layout and puts the entry's name into its
     * tempValue view.
     */
    private class DataViewTextAdapter extends AbstractWheelTextAdapter1 {
        ArrayList<DataNewBean> list;

        protected DataViewTextAdapter(Context context, ArrayList<DataNewBean> list, int currentItem, int maxsize, int minsize) {
            super(context, R.layout.pop_item_text, 0, currentItem, maxsize, minsize);
            this.list = list;
            setItemTextResource(R.id.tempValue);

        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }

        @Override
        public int getItemsCount() {
            return list.size();
        }


        @Override
        protected CharSequence getItemText(int index) {
            // Concatenating with an empty string turns a null name into the text "null".
            return list.get(index).getName() + "";
        }
    }

    private int maxsize = 15;
    private int minSize = 12;
}
