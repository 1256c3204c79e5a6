/*
 * Contract a wheel uses to ask how many items it has and to get the view for each index.
 */
package com.jalnofen.www.mypopupWindow.wheelview.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * 滚轮的数据适配器：条目数和每一项的视图
 */
public interface WheelViewAdapter {
    int getItemsCount();

    /**
     * @param convertView 可复用的旧视图，可能为 null
     */
    View getItem(int index, View convertView, ViewGroup parent);
}
