/*
 * Declares the guide screen's roles: the view builds the pager and dot indicator and performs
 * navigation, the presenter reacts to page changes and decides when to leave, and the model reads
 * guide images and advert data from the launching intent.
 */
package com.jalnofen.www.actguide;

import android.content.Intent;
import android.os.Bundle;

import com.jalnofen.www.BasePresenter;
import com.jalnofen.www.BaseView;
import com.jalnofen.www.actsplash.SplashFilterType;

public interface GuideContract {

    interface View extends BaseView{

        void initView();

        void  initIndicatorView(int num);

        void initViewPager(int[] imgData);

        void setIndicatorPoint(int position , boolean flag);

        void intentTo(Bundle bundle,SplashFilterType type);

    }

    interface Presenter extends BasePresenter{

        void setIndicator();

        void onPageSelected(int position);

        void gotoNextActivity();

    }

    interface Model{

        void parsingIntentData(Intent intent);

        Bundle backAdBundle();

        String backAdImageUrl();

        int[] backImageData();
    }

}
