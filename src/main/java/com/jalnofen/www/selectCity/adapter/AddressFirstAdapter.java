/*
 * Merges saved addresses, one label row and the rows of a wrapped adapter into one list.
 * getItemViewType decides which of the three parts a position belongs to. getItem and getView then
 * either read addressList or shift the position down by addressList.size() + 1 and delegate to
 * itemAdapter. The label row is always counted, so the list never has zero positions.
 */
package com.jalnofen.www.selectCity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnofen.www.R;
import com.jalnofen.www.data.modelBean.Address;

import java.util.List;

/**
 * 列表顺序：常用地址（0..n-1），一行“常用地址”标签（n），之后是 itemAdapter 的各行（n+1..）。
 * 与 SelectAreaActivity 点击处理中的位置一致。
 */
abstract class AddressFirstAdapter extends BaseAdapter {

    /**
     * The values must stay distinct and below getViewTypeCount(), because ListView uses them to
     * index its pools of recycled views.
     */
    private static final int TYPE_ADDRESS = 0;
    private static final int TYPE_LABEL = 1;
    private static final int TYPE_ITEM = 2;

    private final LayoutInflater inflater;
    private final List<Address> addressList;
    private final BaseAdapter itemAdapter;

    AddressFirstAdapter(Context context, List<Address> addressList, BaseAdapter itemAdapter) {
        this.inflater = LayoutInflater.from(context);
        this.addressList = addressList;
        this.itemAdapter = itemAdapter;
    }

    @Override
    public int getCount() {
        // With 2 addresses and 5 wrapped rows this gives 2 + 1 + 5 = 8 positions.
        return addressList.size() + 1 + itemAdapter.getCount();
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        int n = addressList.size();
        // With 2 addresses, positions 0 and 1 are addresses, 2 is the label, and 3 onward are
        // wrapped rows.
        return position < n ? TYPE_ADDRESS : position == n ? TYPE_LABEL : TYPE_ITEM;
    }

    @Override
    public Object getItem(int position) {
        switch (getItemViewType(position)) {
            case TYPE_ADDRESS:
                return addressList.get(position);
            case TYPE_ITEM:
                // With 2 addresses, position 3 maps to wrapped row 3 - 2 - 1 = 0.
                return itemAdapter.getItem(position - addressList.size() - 1);
            default:
                return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case TYPE_ADDRESS:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.adapter_map_search_view, parent, false);
                }
                Address address = addressList.get(position);
                ((TextView) convertView.findViewById(R.id.searchText_adapter)).setText(address.getAddress());
                ((TextView) convertView.findViewById(R.id.addressText_adapter)).setText(address.getAddressInfo());
                return convertView;
            case TYPE_LABEL:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.adapter_select_area_label, parent, false);
                }
                // 没有常用地址时标签不显示（行仍占一个位置）
                TextView label = (TextView) convertView.findViewById(R.id.label_adapter);
                label.setText("常用地址");
                label.setVisibility(addressList.isEmpty() ? View.GONE : View.VISIBLE);
                return convertView;
            default:
                // ListView only passes a convertView recycled from another TYPE_ITEM row here, so
                // the wrapped adapter gets back a view it built itself.
                return itemAdapter.getView(position - addressList.size() - 1, convertView, parent);
        }
    }
}
