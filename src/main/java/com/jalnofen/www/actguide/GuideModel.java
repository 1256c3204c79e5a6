/*
 * Holds the data the guide screen was launched with: image resource ids plus advert page and link
 * strings. All of it is read once from the intent in the constructor and returned by plain
 * getters.
 */
package com.jalnofen.www.actguide;

import android.content.Intent;
import android.os.Bundle;

import com.jalnofen.www.data.Constant;

public class GuideModel implements GuideContract.Model {

    private final String TAG = "GuideModelLog";

    private int[] imgArrayGuide;

    private String adPage = "";

    private String adLink;

    public GuideModel(Intent intent){
        parsingIntentData(intent);
    }

    @Override
    public void parsingIntentData(Intent intent) {
        // The intent must carry a bundle under Constant.XZ_BUNDLE; a missing key leaves its field
        // null, which replaces the empty-string default of adPage.
        Bundle bundle = intent.getBundleExtra(Constant.XZ_BUNDLE);
        adPage = bundle.getString("adPage");
        adLink = bundle.getString("adLink");
        imgArrayGuide = bundle.getIntArray("imgArray");
    }

    @Override
    public int[] backImageData() {
        return imgArrayGuide;
    }

    @Override
    public String backAdImageUrl(){
        return adPage;
    }

    @Override
    public Bundle backAdBundle(){
        // Builds a fresh bundle holding only the two advert keys, without the image array.
        Bundle bundle = new Bundle();
        bundle.putString("adPage",adPage);
        bundle.putString("adLink",adLink);
        return bundle;
    }

}
