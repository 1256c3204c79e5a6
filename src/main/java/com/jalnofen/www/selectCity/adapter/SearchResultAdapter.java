/*
 * Shows saved addresses, the label row and POI search results; each result row is drawn by the
 * actmapedit SearchResultAdapter built from resultList.
 */
package com.jalnofen.www.selectCity.adapter;

import android.content.Context;

import com.amap.api.services.core.PoiItem;
import com.jalnofen.www.data.modelBean.Address;

import java.util.List;

/**
 * 常用地址 + 标签 + POI 搜索结果；结果行沿用 actmapedit 的适配器
 */
public class SearchResultAdapter extends AddressFirstAdapter {

    public SearchResultAdapter(Context context, List<Address> addressList, List<PoiItem> resultList) {
        super(context, addressList, new com.jalnofen.www.actmapedit.SearchResultAdapter(context, resultList));
    }
}
