// Stand-in for AMap's Inputtips (com.amap.api.services.help): tips for typed text, matched over the place table
// (see PoiItem) instead of AMap's server; at most 10, delivered on the main thread with code 1000 (success).
// As AMap's do, the tips start with a search-word tip (the typed text, no place: no adcode, no point).
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    private static final int MAX_TIPS = 10;
    private final Handler main;
    private InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        main = new Handler(context.getMainLooper());
        this.query = query;
    }

    public void setQuery(InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    /** Empty text gets no tips. */
    public void requestInputtipsAsyn() {
        final List<Tip> tips = new ArrayList<>();
        if (query.keyword != null && !query.keyword.trim().isEmpty()) {
            List<PoiItem> places = PoiItem.search(query.keyword, query.city, query.cityLimit);
            if (!places.isEmpty()) {
                tips.add(new Tip(query.keyword.trim()));
            }
            for (PoiItem place : places) {
                if (tips.size() < MAX_TIPS) {
                    tips.add(new Tip(place));
                }
            }
        }
        final InputtipsListener l = listener;
        main.post(() -> {
            if (l != null) {
                l.onGetInputtips(tips, 1000);
            }
        });
    }
}
