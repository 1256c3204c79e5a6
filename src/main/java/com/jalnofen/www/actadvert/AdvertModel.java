/*
 * Reads the advert image URL and click-through link from the launch intent's bundle once, and
 * returns them unchanged on request.
 */
package com.jalnofen.www.actadvert;

import android.content.Intent;
import android.os.Bundle;

import com.jalnofen.www.data.Constant;

public class AdvertModel implements AdvertContract.Model {

    private String adPage;
    private String adLink;


    public AdvertModel(Intent intent){
        // The bundle must be present. AdvertActivity creates the presenter, and with it this
        // model, only after checking that the bundle is non-null.
        Bundle bundle = intent.getBundleExtra(Constant.XZ_BUNDLE);
        adPage = bundle.getString("adPage");
        adLink = bundle.getString("adLink");
    }

    @Override
    public String backAdvertImageUrl() {
        return adPage;
    }

    @Override
    public String backAdvertLink() {
        return adLink;
    }

}
