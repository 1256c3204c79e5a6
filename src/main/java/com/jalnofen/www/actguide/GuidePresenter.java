/*
 * Drives the guide screen. On each subscribe it shows the pager for the model's images, or leaves
 * at once if there are none. It tracks the selected page so it can swap indicator dots. On leaving
 * it records in shared preferences that the first launch is done and which version code ran, then
 * opens the advert screen when an advert page is set and the main screen otherwise.
 */
package com.jalnofen.www.actguide;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jalnofen.www.actsplash.SplashFilterType;
import com.jalnofen.www.data.Constant;
import com.jalnofen.www.utils.CommonUtils;
import com.jalnofen.www.utils.SharedPreferencesUtil;

public class GuidePresenter implements GuideContract.Presenter {

    private String TAG = "GuidePresenterLog";

    private GuideContract.View xzView;

    private GuideModel xzModel;

    private Context xzAppContext;

    private int currentPosition = 0;

    private int[] imgArray;

    public GuidePresenter(GuideContract.View view, Intent intent) {
        xzView = view;
        xzAppContext = CommonUtils.getContext();
        // The view's widgets are set up before the model parses the intent, so initView cannot
        // depend on model data.
        view.initView();
        xzModel = new GuideModel(intent);
    }

    @Override
    public void subscribe() {
        setIndicator();
    }

    @Override
    public void unSubscribe() {

    }

    @Override
    public void setIndicator(){
        imgArray = xzModel.backImageData();
        if(imgArray == null || imgArray.length == 0){
            gotoNextActivity();
        } else {
            xzView.initViewPager(imgArray);
            xzView.initIndicatorView(imgArray.length);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Example: from page 0, selecting page 2 greys dot 0, highlights dot 2 and stores 2;
        // selecting page 2 again does nothing.
        if (position != currentPosition) {
            xzView.setIndicatorPoint(currentPosition, false);
            xzView.setIndicatorPoint(position, true);
            currentPosition = position;
        }
    }

    @Override
    public void gotoNextActivity(){
        SharedPreferencesUtil.putBoolean(xzAppContext, Constant.INSTALL_NOT_FIRST, true);
        SharedPreferencesUtil.putInt(xzAppContext, Constant.APP_VERSION_CODE, CommonUtils.getVersionCode());

        // TextUtils.isEmpty treats a null page string and an empty one the same way, and both lead
        // to the main screen.
        if(TextUtils.isEmpty(xzModel.backAdImageUrl())){
            xzView.intentTo(null, SplashFilterType.INTENT_MAIN);
        } else {
            xzView.intentTo(xzModel.backAdBundle(), SplashFilterType.INTENT_ADVERT);
        }
    }

}
