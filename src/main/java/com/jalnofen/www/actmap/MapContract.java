/*
 * Declares the model, view and presenter roles for the map screen; only the model defines an
 * operation, which takes the argument bundle.
 */
package com.jalnofen.www.actmap;

import android.os.Bundle;

import com.jalnofen.www.BasePresenter;
import com.jalnofen.www.BaseView;

/**
 * 地图模块插件
 */

public interface MapContract {
    interface Model {
        void parsingArguments(Bundle args);
    }

    interface View extends BaseView<Presenter> {

    }

    interface Presenter extends BasePresenter {

    }
}
