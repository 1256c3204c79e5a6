/*
 * Map screen model; its constructor and parsingArguments ignore the given bundle.
 */
package com.jalnofen.www.actmap;

import android.os.Bundle;

/**
 * 地图插件数据层
 */

public class MapModel implements MapContract.Model {

    MapModel(Bundle args) {

    }

    @Override
    public void parsingArguments(Bundle args) {

    }
}
