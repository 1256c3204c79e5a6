/*
 * Map screen presenter that keeps the view and builds a MapModel from the argument bundle;
 * subscribe and unSubscribe do nothing.
 */
package com.jalnofen.www.actmap;

import android.os.Bundle;

/**
 * 地图插件逻辑层
 */

public class MapPresenter implements MapContract.Presenter {
    private MapModel xzModel;
    private MapContract.View xzView;

    MapPresenter(MapContract.View view, Bundle args) {
        xzView = view;
        xzModel = new MapModel(args);
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }
}
