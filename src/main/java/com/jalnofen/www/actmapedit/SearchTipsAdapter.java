/*
 * Feeds a list view with input tips from the map search service, one row per Tip. It uses the same
 * layout as the search-result adapter, with the tip name in the first text view and its address in
 * the second. A ViewHolder stored in the row's tag lets recycled rows skip the view lookups.
 */
package com.jalnofen.www.actmapedit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.help.Tip;
import com.jalnofen.www.R;

import java.util.List;

public class SearchTipsAdapter extends BaseAdapter {

    private List<Tip> tipList;
    LayoutInflater inflater;


    public SearchTipsAdapter(Context context, List<Tip> tipList) {
        inflater = LayoutInflater.from(context);
        this.tipList = tipList;
    }

    @Override
    public int getCount() {
        // A null tip list is reported as zero rows, so getView is never called against it.
        return tipList != null ? tipList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return tipList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Tip tip = tipList.get(position);
        ViewHolder viewHolder;

        if (convertView == null) {
            // attachToRoot is false because the list view attaches the row itself, while passing
            // parent still applies the layout's own size parameters.
            convertView = inflater.inflate(R.layout.adapter_map_search_view, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.searchText.setText(tip.getName());
        viewHolder.address.setText(tip.getAddress());
        return convertView;
    }

    class ViewHolder {
        public TextView searchText;
        public TextView address;

        public ViewHolder(View view) {
            searchText = (TextView) view.findViewById(R.id.searchText_adapter);
            address = (TextView) view.findViewById(R.id.addressText_adapter);
        }
    }
}
