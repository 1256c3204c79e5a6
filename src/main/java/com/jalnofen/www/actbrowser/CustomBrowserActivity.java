/*
 * In-app browser screen built on the SDK WebView classes, with a title bar, progress bar, close
 * button and a bottom "more" menu. The presenter is created from the launch intent and subscribed
 * in onCreate, and unsubscribed in onDestroy. The view methods it calls load the URL or open the
 * system browser. Back navigation walks the web history first. When the history runs out, it opens
 * MainActivity if the presenter reports the page came from the advert screen, and otherwise
 * returns to the previous screen.
 */
package com.jalnofen.www.actbrowser;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnofen.www.BaseActivity;
import com.jalnofen.www.R;
import com.jalnofen.www.actmain.MainActivity;
import com.jalnofen.www.data.Constant;
import com.jalnofen.www.utils.CommonUtils;
import com.jalnofen.www.utils.LogUtils;
import com.jalnofen.www.utils.ToastUtils;
import com.jalnofen.www.view.FontTextView;
import com.jalnofen.www.view.MyWebView;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class CustomBrowserActivity extends BaseActivity implements CustomBrowserContract.View, View.OnClickListener {
    private CustomBrowserPresenter mPresenter;

    private final String TAG = "CustomBrowserActivityLog";

    private LinearLayout baseLay;
    private MyWebView myWebView;
    private TextView mTitle;
    private ProgressBar mProgressBar;

    private FontTextView closePage;

    private View mView;
    private Dialog xzDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_browser);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){//布局延伸到状态栏下,并使用浅色状态栏
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);}
        mPresenter = new CustomBrowserPresenter(this,getIntent());
        // Subscribing here means the presenter starts before the first resume; the subscription is
        // undone only in onDestroy.
        mPresenter.subscribe();
    }

    /**
     * Left empty; the presenter is created directly in onCreate.
     */
    @Override
    public void setPresenter(Object presenter) {
    }

    @Override
    public void initView() {
        baseLay = (LinearLayout) findViewById(R.id.baseLay_browserAct);
        // Top padding equal to the status bar height keeps the title bar below the status bar. The
        // full-screen layout flag set in onCreate lets the layout draw under it.
        baseLay.setPadding(0,CommonUtils.getStatusBarHeight(CommonUtils.getContext()),0,0);
        baseLay.setBackgroundColor(Color.parseColor(Constant.topBarColor));

        findViewById(R.id.back_browserAct).setOnClickListener(this);
        findViewById(R.id.more_browserAct).setOnClickListener(this);
        closePage = (FontTextView) findViewById(R.id.close_browserAct);
        closePage.setOnClickListener(this);

        mTitle = (TextView)findViewById( R.id.title_browserAct );
        mProgressBar = (ProgressBar) findViewById( R.id.progressBar_browserAct);
        myWebView = (MyWebView) findViewById(R.id.webView_browserAct);
        initWebSetting();

        myWebView.setWebChromeClient( new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {

                if (newProgress==100 ){
                    mProgressBar.setVisibility(View.GONE);//加载完网页进度条消失
                }else{
                    if(View.GONE == mProgressBar.getVisibility()){ //开始加载网页时显示进度条
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                    mProgressBar.setProgress(newProgress);//设置进度值
                }
                super.onProgressChanged(webView, newProgress);

            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                // The loaded document's title replaces the title bar text.
                mTitle.setText(title);
            }
        });
        myWebView.setWebViewClient( new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading( WebView webView, String url ){

                LogUtils.d(TAG+": "+url);
                // URLs that start with neither "http" nor "mqqwpa:" return false so the WebView
                // handles them itself. mqqwpa links go to an external app, and http(s) links load
                // inside this WebView; both of these return true.
                if(!url.startsWith("http") && !url.startsWith("mqqwpa:")) return false;
                if(url.startsWith("mqqwpa:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {   //未安装QQ时提示,不崩溃
                        ToastUtils.showShort(CustomBrowserActivity.this, "未安装QQ");
                    }
                }else{
                    webView.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                //阻塞图片加载
                myWebView.getSettings().setBlockNetworkImage(true);
                super.onPageStarted(webView, s, bitmap);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                //恢复图片加载
                myWebView.getSettings().setBlockNetworkImage(false);
                // Lifts the image block set in onPageStarted, so images load after the text has
                // rendered; without it they would stay blocked.
                myWebView.getSettings().setLoadsImagesAutomatically(true);
                super.onPageFinished(webView, s);
            }
        });
        myWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String s, String s1, String s2, String s3, long l) {
                // Only the URL (first argument) is used. It goes to whichever app handles
                // ACTION_VIEW, and the MIME type and length are ignored.
                Uri uri = Uri.parse(s);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }


    protected void initWebSetting(){
        WebSettings settings = myWebView.getSettings();
        // LOAD_CACHE_ELSE_NETWORK serves cached copies even when they have expired and goes to the
        // network only when nothing is cached.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // 优先使用缓存:
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);                  //允许访问文件
        settings.setLoadWithOverviewMode(true);             //自适应屏幕
        settings.setUseWideViewPort(true);                  //支持viewport
        settings.setSupportZoom(false);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setDomStorageEnabled(true);                //开启DOM存储
        settings.setDatabaseEnabled(true);
        settings.setGeolocationEnabled(true);               //开启定位
        settings.setAppCacheEnabled(true);                  //开启应用缓存
    }

    @Override
    protected void onResume() {
        // Null-checked in case the WebView has not been assigned yet.
        if (null != myWebView){
            myWebView.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (null != myWebView){
            myWebView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Web history is used up first. The close button is revealed once the user has moved back
        // within it, which gives a one-tap exit.
        if (myWebView.canGoBack()) {
            if (closePage.getVisibility()!=View.VISIBLE){   //显示关闭按钮
                closePage.setVisibility(View.VISIBLE);
            }
            myWebView.goBack();
        }else{
            if (mPresenter.onFromAdvertPage()){   //当页面来自广告页跳转时,则返回至主页
                startActivity(new Intent(this, MainActivity.class));
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            }else{
                super.onBackPressed();
                overridePendingTransition(R.anim.push_keepstate,R.anim.push_right_out);
            }
        }
    }

    @SuppressLint("CheckResult")
    @Override
    protected void onDestroy() {
        if (null != myWebView){
            // Removing and destroying the WebView is deferred by 100 ms and then run on the main
            // thread. The parent is captured in a final local for that delayed step.
            final ViewGroup viewGroup  = (ViewGroup) myWebView.getParent();  //延时移除并销毁WebView
            if (viewGroup != null){
                Observable
                    .create(new ObservableOnSubscribe<Long>() {
                        @Override
                        public void subscribe(ObservableEmitter<Long> e) throws Exception {
                            // Emits one value that only triggers the delayed removal.
                            e.onNext(0l);
                            e.onComplete();
                        }
                    })
                    .delay(100, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            viewGroup.removeView(myWebView);
                            myWebView.destroy();//销毁
                        }
                    });
            }
        }
        mPresenter.unSubscribe();
        super.onDestroy();
    }

    @Override
    public void loadWebView(String pathUrl) {
        myWebView.loadUrl(pathUrl);
    }

    @Override
    public void gotoSystemBrowser(String pathUrl) {
        Intent intent = new Intent();
        // Any app that handles ACTION_VIEW for this URL may open it. NEW_TASK starts that app in
        // its own task.
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(pathUrl);
        intent.setData(content_url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void showMoreDialog() {
        // The menu view and dialog are built once and reused. If either is missing, the view is
        // inflated again and its buttons are bound to this activity's onClick.
        if (null == mView || null==xzDialog ){
            mView = LayoutInflater.from(this).inflate(R.layout.pop_browser_more,null);
            mView.setMinimumWidth(CommonUtils.getScreenWidth(this)); //最小宽度为屏幕宽度
            mView.findViewById(R.id.systemBrowser_popBrowser).setOnClickListener(this);
            mView.findViewById(R.id.copy_popBrowser).setOnClickListener(this);
            mView.findViewById(R.id.share_popBrowser).setOnClickListener(this);
            mView.findViewById(R.id.refresh_popBrowser).setOnClickListener(this);
            mView.findViewById(R.id.cancel_popBrowser).setOnClickListener(this);

            if (null==xzDialog){
                xzDialog = new Dialog(this,R.style.myDialogLikeIosStyle);
                xzDialog.setContentView(mView);
                xzDialog.setCanceledOnTouchOutside(true);
            }
        }
        if( !xzDialog.isShowing() ){  xzDialog.show(); }  //显示弹窗

        //设置弹窗在最底部
        Window window = xzDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;  //底部
        window.setAttributes(lp);

    }

    @Override
    public void dismissDialog() {
        // Does nothing while the activity is finishing, or when the dialog was never built or is
        // already hidden, so it can be called whether or not the menu is open.
        if (!isFinishing()&& xzDialog != null && xzDialog.isShowing()){
            xzDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Handles clicks from both the title bar and the menu sheet. Copy leaves the menu open,
        // while the system-browser, refresh and cancel actions close it.
        switch (v.getId()){
            case R.id.back_browserAct:
                // Unlike hardware back, this button never calls super.onBackPressed when the
                // history runs out; it exits through onButtonFinish.
                if (myWebView.canGoBack()){
                    myWebView.goBack();
                    if (closePage.getVisibility()!=View.VISIBLE){   //显示关闭按钮
                        closePage.setVisibility(View.VISIBLE);
                    }
                }else{
                    onButtonFinish();
                }
                break;
            case R.id.close_browserAct:
                onButtonFinish();
                break;
            case R.id.more_browserAct:
                showMoreDialog();
                break;
            case R.id.systemBrowser_popBrowser:
                mPresenter.intentToSystemBrowser();
                dismissDialog();
                break;
            case R.id.copy_popBrowser:
                mPresenter.copyPathUrlToClipboard();
                break;
            case R.id.refresh_popBrowser:
                myWebView.reload();
                dismissDialog();
                break;
            case R.id.cancel_popBrowser:
                dismissDialog();
                break;
        }
    }

    private void onButtonFinish(){
        // When launched from the advert screen, MainActivity is started before finishing.
        // Otherwise the activity simply finishes.
        if (mPresenter.onFromAdvertPage()){
            startActivity(new Intent(this, MainActivity.class));
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        }else{
            finish();
        }
    }
    @Override
    public void finish() {
        // Adds the keepstate / right-out transition to each finish. A caller may set another
        // transition afterwards, as onButtonFinish does.
        super.finish();
        overridePendingTransition(R.anim.push_keepstate,R.anim.push_right_out);
    }
}
