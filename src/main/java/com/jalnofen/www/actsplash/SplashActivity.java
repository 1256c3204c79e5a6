/*
 * Startup splash screen that hands all startup work to SplashPresenter and only carries out what
 * the presenter asks for: showing or hiding a tips layout, showing a blocking alert, and opening
 * the next screen. The presenter is built in onCreate, registers itself through setPresenter, and
 * starts its requests at once. onPause hides the tips layout again through unSubscribe. intentTo
 * starts the guide, advert or main screen and then always finishes this activity.
 */
package com.jalnofen.www.actsplash;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import com.jalnofen.www.R;
import com.jalnofen.www.actadvert.AdvertActivity;
import com.jalnofen.www.actguide.GuideActivity;
import com.jalnofen.www.actmain.MainActivity;
import com.jalnofen.www.alertdialog.MyAlertDialog;
import com.jalnofen.www.data.Constant;
import com.jalnofen.www.utils.LogUtils;
import com.jalnofen.www.utils.ViewUtil;
import com.trello.navi2.component.support.NaviAppCompatActivity;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.navi.NaviLifecycle;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class SplashActivity extends NaviAppCompatActivity implements SplashContract.View{

    /**
     * Same presenter object as mPresenter; this reference is used for the lifecycle calls.
     */
    private SplashPresenter mSplashPresenter;

    private LinearLayout tipLay;

    /**
     * Filled by setPresenter, which the SplashPresenter constructor calls from within onCreate, so
     * it is set before any permission result can arrive.
     */
    private SplashContract.Presenter mPresenter;

    /**
     * Lifecycle event source for this activity, created at field initialisation and passed to the
     * presenter, which hands it to SplashModel.
     */
    private final LifecycleProvider<ActivityEvent> provider = NaviLifecycle.createActivityLifecycleProvider(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        PushAgent.getInstance(this).onAppStart();  //统计应用启动数据
        tipLay = (LinearLayout) findViewById(R.id.tipsLay_splashAct);
        // Constructing the presenter already starts the app-info, toolbar, manifest and SDK
        // requests, so their callbacks may reach the view before onResume.
        mSplashPresenter = new SplashPresenter(this,provider);
    }

    @Override
    protected void onResume() {
        ViewUtil.hideBottomUIMenu(this);
        super.onResume();
        // The presenter's subscribe body is empty, so resuming does not restart the requests.
        mSplashPresenter.subscribe();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the tips layout when the screen is paused.
        mSplashPresenter.unSubscribe();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // The presenter passes the result to PermissionUtils; a granted multi-permission request
        // restarts every startup request.
        mPresenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void setLoadingIndicator(boolean active) {
        // Visibility is changed only when it differs from the wanted state, so repeated calls with
        // the same value do nothing.
        if(active){
            if(tipLay.getVisibility() != View.VISIBLE){
                tipLay.setVisibility(View.VISIBLE);
            }
        }else{
            if(tipLay.getVisibility() == View.VISIBLE){
                tipLay.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showAlertDialog(String content) {
        // Single-button dialog with no cancel option; confirming it closes the splash screen,
        // which is the only way out when a startup request reports a failure.
        MyAlertDialog dialog = new MyAlertDialog(this);
        dialog.setTitle(content);
        dialog.setSubmitText("确定");
        dialog.hideCancel();
        dialog.setDialogCallback(new MyAlertDialog.DialogCallBack() {
            @Override
            public void dialogDo() {
                SplashActivity.this.finish();
            }
        });

        dialog.show();

    }

    @Override
    public void intentTo(Bundle bundle, SplashFilterType type) {
        LogUtils.i("intentTo","type: "+type);
        Intent intent ;
        // Only the three INTENT_* values open a screen; any other type falls through to finish()
        // without starting anything.
        switch (type){
            case INTENT_MAIN:
                // The main screen receives no bundle; the advert and guide screens get it under
                // Constant.XZ_BUNDLE.
                startActivity(new Intent(this,MainActivity.class));
                // 打开淡入淡出效果
                overridePendingTransition(R.anim.alpha_window, R.anim.push_keepstate);
                break;
            case INTENT_ADVERT:
                intent = new Intent(this,AdvertActivity.class);
                intent.putExtra(Constant.XZ_BUNDLE,bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.alpha_window, R.anim.push_keepstate);
                break;
            case INTENT_GUIDE:
                intent = new Intent(new Intent(this,GuideActivity.class));
                intent.putExtra(Constant.XZ_BUNDLE, bundle);
                startActivity(intent);
                //Activity动画
                overridePendingTransition(R.anim.push_right_in, R.anim.push_keepstate);
                break;
        }
        // Runs for every type, so the splash screen never stays in the back stack.
        finish();
    }

    @Override
    public void setPresenter(@Nullable SplashContract.Presenter presenter) {
        mPresenter = presenter;
    }
}
