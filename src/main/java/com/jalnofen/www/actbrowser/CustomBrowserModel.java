/*
 * Reads the page URL and the from-advert flag once, in the constructor, directly from the launch
 * intent's extras.
 */
package com.jalnofen.www.actbrowser;

import android.content.Intent;

import com.jalnofen.www.data.Constant;

public class CustomBrowserModel implements CustomBrowserContract.Model {


    private String pathUrl;
    private boolean fromAdAct;

    public CustomBrowserModel(Intent intent) {
        // With a null intent both fields keep their defaults: pathUrl is null and fromAdAct is
        // false. With an intent but no URL extra, pathUrl is the empty string.
        if (null !=intent){
            fromAdAct = intent.getBooleanExtra(Constant.XZ_FROM_ADVERT,false);//来自于广告页的跳转，默认不是；
            if (intent.hasExtra(Constant.PAGE_URL)){
                pathUrl = intent.getStringExtra(Constant.PAGE_URL);
            }else{
                pathUrl = new String("");
            }
        }
    }


    @Override
    public String backPathUrl() {
        return pathUrl;
    }

    @Override
    public Boolean backFromAdvert() {
        return fromAdAct;
    }
}
