/*
 * Application.onCreate runs before any activity is created, so CommonUtils is set up before
 * screens first call it.
 */
package com.jalnofen.www;

import android.app.Application;

import com.jalnofen.www.utils.CommonUtils;

/**
 * 应用入口：把应用级 Context 交给 CommonUtils
 */
public class XzApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        CommonUtils.init(this);
    }
}
