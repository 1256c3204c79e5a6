/*
 * Declares the splash screen's model-view-presenter contract. The Model reports each query result
 * to an Observer that the Presenter supplies and offers getters for the advert page, advert link,
 * guide page and storage path. The Presenter runs the startup requests and permission handling.
 * The View shows loading state and alerts and navigates with a SplashFilterType.
 */
package com.jalnofen.www.actsplash;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.jalnofen.www.BaseModel;
import com.jalnofen.www.BasePresenter;
import com.jalnofen.www.BaseView;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;

import java.io.IOException;

/**
 * 需要在启动闪屏页面 特殊处理的操作
 * 网络请求数据
 * 需要设备权限的操作
 *
 */
public interface SplashContract {

    interface Model extends BaseModel{
        /**
         * Emits ON_NEXT_LOADING while loading and GOTO_NEXT_ACTIVITY once done, as the presenter
         * reads them.
         */
        void queryManifestData(Observer<SplashFilterType> observer);
        void querySdkConfigData(Observer<Boolean> observer);
        void queryToolBarInfo(Observer<Boolean> observer);
        /**
         * Emits the raw app-info response, where the string "error" marks a failed request.
         */
        void queryAppInfo(Observer<String> observer);
        /**
         * Parses the raw app-info response and emits "next" when it is ready.
         */
        void parsingAppInfoData(Observer<String> observer,String data);
        /**
         * Pushes results straight into an emitter and may throw IOException.
         */
        void queryAppSourceData(ObservableEmitter<SplashFilterType> e) throws IOException;

        /**
         * 获取广告图
         */
        String backAdvertPage();
        String backAdvertLink();
        String backGuidePage();

        /**
         * 获取七牛路径
         */
        String backQiNiu();
    }

    interface Presenter extends BasePresenter{
        void requestSdkData();
        void requestToolBarInfo();
        void requestAppInfo();
        void parseAppInfo(String data);
        void requestManifestData();
        void showAlertDialog();
        void appPermission();
        void gotoNextActivity();
        void executeOperation();

        void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                        @NonNull int[] grantResults);
    }

    interface View extends BaseView<Presenter>{
        void setLoadingIndicator(boolean active);
        void showAlertDialog(String content);
        void intentTo(Bundle bundle,SplashFilterType type);
    }
}
