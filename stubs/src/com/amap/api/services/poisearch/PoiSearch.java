// Stand-in for AMap's PoiSearch (com.amap.api.services.poisearch): a keyword search in a city (its places
// first), or, with a SearchBound, the places within the radius nearest first; matched over the place table
// (see PoiItem) instead of AMap's server. Pages are numbered from 0. Results come on the main thread with
// code 1000 (success); with no connected network, as AMap's do, no result and code 1804 (unknown host).
package com.amap.api.services.poisearch;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        final String keyword, type, city;
        int pageSize = 20, pageNum;

        /** type: a further word the place name must hold ("" for any). */
        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.type = type;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        final LatLonPoint center;
        final int radius;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = new LatLonPoint(center.getLatitude(), center.getLongitude());
            this.radius = radiusInMeters;
        }
    }

    private final Context context;
    private final Handler main;
    private Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.context = context;
        main = new Handler(context.getMainLooper());
        this.query = query;
    }

    public void setQuery(Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        final Query q = query;
        final SearchBound b = bound;
        List<PoiItem> hits = new ArrayList<>();
        for (PoiItem p : b == null ? PoiItem.search(q.keyword, q.city, false) : PoiItem.places()) {
            boolean near = b == null || p.distanceTo(b.center.getLatitude(), b.center.getLongitude()) <= b.radius;
            if (near && p.matches(q.keyword) && (q.type == null || p.getTitle().contains(q.type))) {
                hits.add(p);
            }
        }
        if (b != null) {
            hits.sort(Comparator.comparingDouble(p -> p.distanceTo(b.center.getLatitude(), b.center.getLongitude())));
        }
        int from = Math.max(0, q.pageNum) * Math.max(1, q.pageSize);
        final ArrayList<PoiItem> page = new ArrayList<>(hits.subList(Math.min(from, hits.size()),
                Math.min(from + Math.max(1, q.pageSize), hits.size())));
        final OnPoiSearchListener l = listener;
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        final boolean online = network != null && network.isConnected();
        main.post(() -> {
            if (l != null) {
                l.onPoiSearched(online ? new PoiResult(page) : null, online ? 1000 : 1804);
            }
        });
    }
}
