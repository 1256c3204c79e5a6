/*
 * Feeds a list view with map search results. Each PoiItem becomes one row of the shared search
 * layout, with the title on top and a joined city, district and snippet line below. Rows are
 * recycled through a ViewHolder kept in each view's tag, so the two TextView lookups happen only
 * when a row is first inflated.
 */
package com.jalnofen.www.actmapedit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.jalnofen.www.R;

import java.util.List;

public class SearchResultAdapter extends BaseAdapter {

    private List<PoiItem> resultList;
    LayoutInflater inflater;


    public SearchResultAdapter(Context context, List<PoiItem> resultList) {
        inflater = LayoutInflater.from(context);
        this.resultList = resultList;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view never asks getView for a position in
        // it.
        return resultList != null ? resultList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return resultList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays tied to a row only while the list itself
        // is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PoiItem poiItem = resultList.get(position);
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_map_search_view, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.searchText.setText(poiItem.getTitle());
        // The three parts are joined with no separator, so a POI in city A and district B with
        // snippet C shows as "ABC".
        viewHolder.address.setText(poiItem.getCityName() + poiItem.getAdName() + poiItem.getSnippet());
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
