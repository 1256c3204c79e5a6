/*
 * Runs the splash screen's startup sequence against SplashModel and decides where the app goes
 * next. The constructor starts four requests at once, and their observers each set one completion
 * flag. Navigation happens only after the app-info, toolbar and manifest flags are all true, and
 * gotoNextActivity checks this on each callback. The SDK config result does not gate navigation.
 * The first install or a higher version code leads to the guide screen. Otherwise the app goes to
 * the advert screen if an advert page exists, or else to the main screen.
 */
package com.jalnofen.www.actsplash;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.jalnofen.www.R;
import com.jalnofen.www.data.Constant;
import com.jalnofen.www.utils.CommonUtils;
import com.jalnofen.www.utils.LogUtils;
import com.jalnofen.www.utils.PermissionUtils;
import com.jalnofen.www.utils.SharedPreferencesUtil;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class SplashPresenter implements SplashContract.Presenter{
    private final String TAG = "SplashPresenterInfo";

    @Nullable
    private final SplashContract.View mSplashView;

    @Nullable
    private SplashModel xzModel;

    @Nullable
    private Context mContext;

    /**
     * These three flags are the navigation gate; they are never reset, so a failed request leaves
     * its flag false and the screen stays until the alert closes it.
     */
    private boolean COMPLETE_APP_INFO = false; //是否请求APP信息完成
    private boolean COMPLETE_APP_TITLE = false ;//是否请求工具栏数据完成
    private boolean COMPLETE_APP_MANIFEST = false;//是否全部资源下载完成


    /**
     * Only a grant for CODE_MULTI_PERMISSION is handled; it restores the default permission set
     * and reruns every startup request.
     */
    private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
            if (requestCode == PermissionUtils.CODE_MULTI_PERMISSION) {
                PermissionUtils.setDefaultPermissions();
                startPresenter();
            }
        }
    };

    private long startTime = System.currentTimeMillis();

    /**
     * setPresenter is called first so the activity's permission callback reaches this object, and
     * the requests start last, after the model exists.
     */
    public SplashPresenter(@Nullable SplashContract.View splashView, LifecycleProvider<ActivityEvent> provider) {
        mSplashView = splashView;
        mSplashView.setPresenter(this);
        mContext = CommonUtils.getContext();
        xzModel = new SplashModel(this, provider);
        PermissionUtils.isShowPermissionTips = false;
        startPresenter();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionUtils.requestPermissionsResult((Activity) mSplashView, requestCode, permissions,
                grantResults, mPermissionGrant);
    }

    @Override
    public void subscribe() {}

    private void startPresenter() {
        executeOperation();
    }

    @Override
    public void executeOperation() {
        // Each request's callback sets its own flag and retries gotoNextActivity.
        requestAppInfo();
        requestToolBarInfo();
        requestManifestData();
        requestSdkData();
    }

    @Override
    public void unSubscribe() {
        mSplashView.setLoadingIndicator(false);
    }

    @Override
    public void requestAppInfo() {
        Observer<String> observer = new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String response) {
                // The model signals failure with the literal string "error"; any other value is
                // passed on to parseAppInfo.
                if(response.equals("error")){
                    mSplashView.showAlertDialog("network error");
                }else{
                    parseAppInfo(response);
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {}
        };
        xzModel.queryAppInfo(observer);
    }

    @Override
    public void parseAppInfo(String response) {
        Observer<String> observer = new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(String response) {
                // Only "next" counts as success; other values are ignored and the app-info flag
                // stays false.
                if(response.equals("next")){
                    COMPLETE_APP_INFO = true;
                    String adPage = xzModel.backAdvertPage();
                    if(adPage != null) {
                        // Warms Glide's cache with the advert image before navigation.
                        Glide.with(mContext).asBitmap() .load(adPage).preload();
                    }
                    gotoNextActivity();
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {}
        };

        xzModel.parsingAppInfoData(observer,response);
    }

    @Override
    public void requestToolBarInfo() {
        Observer<Boolean> observer = new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Boolean response) {
                // false means the toolbar query failed, which leaves COMPLETE_APP_TITLE false and
                // blocks navigation.
                if(response){
                    COMPLETE_APP_TITLE = true;
                    gotoNextActivity();
                }else{
                    mSplashView.showAlertDialog("network wrong");
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };
        xzModel.queryToolBarInfo(observer);
    }

    @Override
    public void requestManifestData() {
        Observer<SplashFilterType> observer = new Observer<SplashFilterType>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(SplashFilterType type) {
                // ON_NEXT_LOADING shows the tips layout; GOTO_NEXT_ACTIVITY marks the manifest as
                // done. Other values are ignored.
                if(type.equals(SplashFilterType.ON_NEXT_LOADING)){
                    mSplashView.setLoadingIndicator(true);
                }else if(type.equals(SplashFilterType.GOTO_NEXT_ACTIVITY)){
                    COMPLETE_APP_MANIFEST = true;
                    gotoNextActivity();
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {

            }
        };
        xzModel.queryManifestData(observer);
    }

    @Override
    public void requestSdkData() {
        Observer observer = new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }
            @Override
            public void onNext(Boolean type) {
            }
            @Override
            public void onError(Throwable e) {
            }
            @Override
            public void onComplete() {
            }
        };
        // The observer ignores every event, so the SDK config has no effect on when the screen
        // moves on.
        xzModel.querySdkConfigData(observer);
    }

    @Override
    public void showAlertDialog() {
        mSplashView.showAlertDialog("app尚未配置完善");
    }

    @Override
    public void gotoNextActivity() {
        LogUtils.i(TAG,"gotoNextActivity: "+ COMPLETE_APP_INFO+" ;"+COMPLETE_APP_MANIFEST+" ; "+COMPLETE_APP_TITLE);
        // Each callback retries this check, and the last of the three to finish triggers
        // navigation. For example, if the toolbar answers first, the flags are true, false, false
        // and nothing happens yet.
        if(COMPLETE_APP_INFO && COMPLETE_APP_MANIFEST&&COMPLETE_APP_TITLE){
            mSplashView.setLoadingIndicator(false);
            Bundle bundle = new Bundle();
            boolean notFirst = SharedPreferencesUtil.getBoolean(mContext, Constant.INSTALL_NOT_FIRST, false);
            int old_code = SharedPreferencesUtil.getInt(mContext, Constant.APP_VERSION_CODE, 0);
            int new_code = CommonUtils.getVersionCode();
            // A stored version 0 is the default when nothing is saved. A fresh install (notFirst
            // false) or an upgrade from 4 to 5 (5 <= 4 is false) therefore goes to the guide
            // screen. Only a repeat launch of the same or an older version goes to advert or main.
            if(notFirst && new_code<=old_code) {
                delayHandleIntent(bundle);
            }else{
                // The guide receives a fixed single-image array plus the storage path and advert
                // data, so it can move on to the advert afterwards.
                bundle.putIntArray("imgArray", new int[]{R.mipmap.guide_five});
                bundle.putString("qiniu",xzModel.backQiNiu());
                bundle.putString("adPage",xzModel.backAdvertPage());
                bundle.putString("adLink" ,xzModel.backAdvertLink());
                mSplashView.intentTo(bundle,SplashFilterType.INTENT_GUIDE);
            }
        }
    }

    private void delayHandleIntent(Bundle bundle){
        String adPage = xzModel.backAdvertPage();
        //有广告图则进入广告页，否则进入主页

        if(!TextUtils.isEmpty(adPage)) {
            bundle.putString("adPage", xzModel.backAdvertPage());
            bundle.putString("adLink", xzModel.backAdvertLink());
            mSplashView.intentTo(bundle,SplashFilterType.INTENT_ADVERT);
        }else {
            mSplashView.intentTo(bundle,SplashFilterType.INTENT_MAIN);
        }
    }


    @Override
    public void appPermission() {
    }

}
