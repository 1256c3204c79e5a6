/*
 * Shows saved addresses, the label row and input tips; each tip row is drawn by the actmapedit
 * SearchTipsAdapter built from tipList.
 */
package com.jalnofen.www.selectCity.adapter;

import android.content.Context;

import com.amap.api.services.help.Tip;
import com.jalnofen.www.data.modelBean.Address;

import java.util.List;

/**
 * 常用地址 + 标签 + 输入提示；提示行沿用 actmapedit 的适配器
 */
public class SearchTipsAdapter extends AddressFirstAdapter {

    public SearchTipsAdapter(Context context, List<Address> addressList, List<Tip> tipList) {
        super(context, addressList, new com.jalnofen.www.actmapedit.SearchTipsAdapter(context, tipList));
    }
}
