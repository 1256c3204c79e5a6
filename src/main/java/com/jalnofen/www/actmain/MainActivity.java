/*
 * Hosts the main screen: a bottom tab bar, two side drawers and a page container, all filled with
 * web-page fragments that a MainPresenter drives through the MainContract.View callbacks. The
 * presenter is built in onStart from the tab views found in onCreate. It is subscribed in onResume
 * and unsubscribed in onPause, and it calls back here to build tabs, add, show, hide or remove
 * fragments, and start PageActivity for a result. Fragments call in through
 * OnFragmentPageWebListener to open pages, the map screen or the drawers. Results from started
 * screens come back through onActivityResult, which routes them to the presenter, the APK install
 * path or the share SDK; a permission flow and an in-app update flow share fields and a
 * main-thread Handler.
 */
package com.jalnofen.www.actmain;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;
import com.baidu.autoupdatesdk.CPUpdateDownloadCallback;
import com.baidu.autoupdatesdk.utils.ApkUtils;
import com.jalnofen.www.BaseActivity;
import com.jalnofen.www.LocalBroadcast;
import com.jalnofen.www.PermissionGrantListener;
import com.jalnofen.www.R;
import com.jalnofen.www.actmap.MapActivity;
import com.jalnofen.www.actpage.PageActivity;
import com.jalnofen.www.alertdialog.MyAlertDialog;
import com.jalnofen.www.data.Constant;
import com.jalnofen.www.data.SlideLayoutFilterType;
import com.jalnofen.www.data.modelBean.AccessToken;
import com.jalnofen.www.data.modelBean.ReturnedData;
import com.jalnofen.www.fragpageweb.PageWebFragment;
import com.jalnofen.www.utils.CommonUtils;
import com.jalnofen.www.utils.LogUtils;
import com.jalnofen.www.utils.NotificationUtil;
import com.jalnofen.www.utils.PermissionUtils;
import com.jalnofen.www.utils.ToastUtils;
import com.jalnofen.www.view.TabMenuView;
import com.pgyersdk.update.PgyUpdateManager;
import com.umeng.socialize.UMShareAPI;
import com.zhihu.matisse.GlideApp;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves both as the presenter's view and as the listener for PageWebFragment callbacks, so the
 * presenter and the fragments both steer navigation through this activity.
 */
public class MainActivity extends BaseActivity implements MainContract.View, PageWebFragment.OnFragmentPageWebListener {

    /**
     * Drawer host and its two panes; the open and close helpers below test a pane's state first,
     * so calling them again has no further effect.
     */
    public DrawerLayout mDrawerLayout;
    public FrameLayout leftLayout, rightLayout;
    public LinearLayout tabLayout;
    public ImageView specialTab;

    private MainPresenter mPresenter;

    private LocationManager lm;

    private MyAlertDialog dialogGps;

    private TabMenuView indexTab, repairTab, hostingTab, userTab;
    /**
     * Holds the four tabs in the order index, repair, hosting, user; the presenter receives them
     * in this order in onStart.
     */
    private TabMenuView[] tabMenuViews;

    /**
     * Each fragment method below begins a fresh transaction, stores it in xzFragmentTran and
     * commits it before returning.
     */
    private FragmentManager xzFragmentManager;
    private FragmentTransaction xzFragmentTran;

    /**
     * Registered in onCreate for the pay-callback action and unregistered in onDestroy; the two
     * calls must stay paired or unregisterReceiver throws.
     */
    private LocalBroadcast myreceiver;

    private static final String TAG = "MainActivityLog";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        myreceiver = new LocalBroadcast();
        registerReceiver(myreceiver, new IntentFilter("ACTION_PAY_CALLBACK"));
        // initViews has to run here, before onStart, because the presenter is built from
        // tabMenuViews.
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Built only once, although onStart runs each time the activity comes back to the
        // foreground; onResume and onPause rely on it being non-null.
        if (mPresenter == null) mPresenter = new MainPresenter(this, this, tabMenuViews);
    }

    public void initViews() {

        specialTab = (ImageView) this.findViewById(R.id.special_mainAct);
        mDrawerLayout = (DrawerLayout) this.findViewById(R.id.drawer_mainAct);
        leftLayout = (FrameLayout) this.findViewById(R.id.leftLay_mainAct);
        rightLayout = (FrameLayout) this.findViewById(R.id.rightLay_mainAct);
        // Locked closed so the user cannot swipe a drawer open; openDrawer can still open it from
        // code.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        tabLayout = (LinearLayout) this.findViewById(R.id.tabLay_mainAct);

        indexTab = (TabMenuView) this.findViewById(R.id.index_mainAct);
        repairTab = (TabMenuView) this.findViewById(R.id.repair_mainAct);
        hostingTab = (TabMenuView) this.findViewById(R.id.hosting_mainAct);
        userTab = (TabMenuView) this.findViewById(R.id.user_mainAct);

        tabMenuViews = new TabMenuView[]{indexTab, repairTab, hostingTab, userTab};

        // On tablets the tab bar height is set to 90, a raw pixel value because LayoutParams sizes
        // are in pixels, not dp.
        if (CommonUtils.isTablet()) {
            ViewGroup.LayoutParams layoutParams = tabLayout.getLayoutParams();
            layoutParams.height = 90;
            tabLayout.setLayoutParams(layoutParams);
        }

        xzFragmentManager = getSupportFragmentManager();

    }

    /**
     * Left empty because the presenter is kept directly in mPresenter, built in onStart.
     */
    @Override
    public void setPresenter(MainContract.Presenter presenter) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with unSubscribe in onPause, so the presenter is subscribed only while the
        // activity is in the foreground.
        mPresenter.subscribe();
    }

    /**
     * Gets the LocationManager on first use and keeps it in lm.
     */
    private void checkGps() {
        if (lm == null)
            lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Either provider is enough, so network location alone counts as location being on.
        boolean ok = lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (ok) {
            // On API 23 and up, when fine location is missing, asks for both fine and coarse
            // location with tips turned off. isInterfaceData stays false here, so the grant
            // callback does not call permissionGrantListener.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PermissionUtils.isShowPermissionTips = false;
                PermissionUtils.setNeedMultiPermission(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
                PermissionUtils.requestMultiPermissions(MainActivity.this, mPermissionGrant);
            }
            // A non-null dialogGps means the dialog was shown on an earlier check; once location
            // is on, it is dismissed and the presenter is sent to tab 0 with the home page path.
            if (dialogGps != null) {
                dialogGps.dismiss();
                mPresenter.onMenuTabClickListener(0, "/pages/home/index/index");
            }
        } else {
            // The dialog is built once and reused. It has no cancel button, and its only action
            // opens the system location settings with CHECK_GPS, a code that onActivityResult
            // keeps away from the share SDK.
            if (dialogGps == null) {
                dialogGps = new MyAlertDialog(this);
                dialogGps.setTitle("系统检测到未开启GPS定位服务, 请选择高精度定位");
                dialogGps.setSubmitText("开启定位");
                dialogGps.hideCancel();
                dialogGps.setDialogCallback(new MyAlertDialog.DialogCallBack() {
                    @Override
                    public void dialogDo() {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, Constant.CHECK_GPS);
                    }
                });
            }
            dialogGps.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPresenter.unSubscribe();
    }

    @Override
    protected void onDestroy() {
        // Checked first so that onDestroy works whether or not this subscriber is on the default
        // bus.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Releases the share and update SDKs and the receiver from onCreate before super.onDestroy
        // runs.
        UMShareAPI.get(this).release();
        PgyUpdateManager.unRegister();
        unregisterReceiver(myreceiver);

        super.onDestroy();
    }

    /**
     * Time of the last back press that showed the hint; because it starts at 0, the first press
     * always shows it.
     */
    private long exitTime = 0;

    public void onBackPressed() {

        // Example: a press at time t shows the hint and stores t. A second press at t+1500 ms
        // exits through super, while one at t+2500 ms shows the hint again and stores the new
        // time.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            ToastUtils.showShort(getApplicationContext(), "再按一次退出程序");
            exitTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Set by onRequestNeedPermission and cleared once its listener has run, so only requests made
     * through that method reach permissionGrantListener.
     */
    private boolean isInterfaceData = false;

    private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
            // Called by PermissionUtils after a multi-permission request is granted. It runs the
            // stored listener, then calls setDefaultPermissions and clears the flag so the next
            // request starts over.
            switch (requestCode) {
                case PermissionUtils.CODE_MULTI_PERMISSION:
                    if (isInterfaceData) {
                        permissionGrantListener.onGrantHandle();
                        PermissionUtils.setDefaultPermissions();
                        isInterfaceData = false;
                    }
                    break;
                default:
                    break;

            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the system result to PermissionUtils, which decides whether to call
        // mPermissionGrant.
        PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults, mPermissionGrant);
    }

    public void openLeftLayout() {
        if (!mDrawerLayout.isDrawerOpen(leftLayout)) {
            mDrawerLayout.openDrawer(leftLayout);
        }
    }

    public void closeLeftLayout() {
        if (mDrawerLayout.isDrawerOpen(leftLayout)) {
            mDrawerLayout.closeDrawer(leftLayout);
        }
    }

    public void openRightLayout() {
        if (!mDrawerLayout.isDrawerOpen(rightLayout)) {
            mDrawerLayout.openDrawer(rightLayout);
        }
    }

    public void closeRightLayout() {
        if (mDrawerLayout.isDrawerOpen(rightLayout)) {
            mDrawerLayout.closeDrawer(rightLayout);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every result before routing, so the presenter's current page is reset to -1
        // whichever screen returned.
        mPresenter.xzAction_currentPage(-1);
        // XZ_REQUEST_CODE comes from xzIntentFragment, REQUEST_INSTALL_APK from the
        // install-sources settings screen and CHECK_GPS from the location settings screen; any
        // other code goes to the share SDK.
        if (requestCode == Constant.XZ_REQUEST_CODE) {
            if (resultCode == Constant.XZ_RESULT_CODE_REFRESH) {
                mPresenter.xzAction_backAndRefresh();
            }
            else if (resultCode == Constant.XZ_RESULT_CODE_BACK_MAIN) {
                if (data != null && data.hasExtra("menuTabIndex")) {
                    // The default of -2 makes a missing index fail the >= 0 test, so no page
                    // changes.
                    int menuTabIndex = data.getIntExtra("menuTabIndex", -2);
                    if (menuTabIndex >= 0)
                        mPresenter.xzAction_showSpecifiedMainPage(menuTabIndex);
                }
            }
            else if (resultCode == Constant.XZ_RESULT_CODE_BACK_CURRENT_PAGE) {
            }
        } else if (requestCode == Constant.REQUEST_INSTALL_APK) {
            // Retries the install after the user leaves the install-permission settings, reusing
            // installFilePath from the earlier attempt; if the permission is still off, the dialog
            // appears again.
            installApkFile();
        } else if (requestCode != Constant.CHECK_GPS) {
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void initMenuTab(int colNum, String tabBg) {
        // The bar's total weight equals the column count, so child layout weights are shared out
        // of colNum.
        tabLayout.setWeightSum(colNum);
        // A non-empty tabBg must be in a format Color.parseColor accepts, such as #RRGGBB, or it
        // throws IllegalArgumentException.
        if (!TextUtils.isEmpty(tabBg))
            tabLayout.setBackgroundColor(Color.parseColor(tabBg));
    }

    @Override
    public void addMenuToLayout(TabMenuView tab) {
        // Tabs are appended in call order, which sets their left-to-right position.
        tabLayout.addView(tab);
    }

    @Override
    public void checkUpdate() {
        // Registers a forced update check that the user cannot retry and that keeps earlier
        // downloaded APKs; onDestroy unregisters it.
        new PgyUpdateManager.Builder().setForced(true).setUserCanRetry(false).setDeleteHistroyApk(false).register();
    }

    @Override
    public void setSpecialBulgeImage(String url) {

        // A null or empty url hides the raised image. Otherwise the image is loaded as a bitmap,
        // and clicks on it go to the presenter.
        if (TextUtils.isEmpty(url)) {
            specialTab.setVisibility(View.GONE);
        } else {
            GlideApp.with(this).asBitmap().load(url).into(specialTab);
            specialTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPresenter.onBulgeImageClickListener();
                }
            });
        }

    }

    @Override
    public void executeBulgeClick(String url) {
        // Adds a full-page web fragment over the page container with a slide-up animation, using
        // add rather than replace so that earlier fragments stay underneath.
        PageWebFragment newFragment = PageWebFragment.newInstance(url, false, "", false);
        xzFragmentTran = xzFragmentManager.beginTransaction();
        // The tag is the current time in milliseconds, so each added fragment gets a distinct tag
        // unless two are added within the same millisecond.
        String ftag = String.valueOf(System.currentTimeMillis());
        xzFragmentTran.setCustomAnimations(R.anim.push_up_in, R.anim.push_up_out);
        xzFragmentTran.add(R.id.page_mainAct, newFragment, ftag);
        xzFragmentTran.commit();
    }

    @Override
    public void addFragmentToSide(int addLayoutId, String url, int percent) {
        // addLayoutId is the container view id. For the left or right drawer, the drawer is resized
        // first. Any other id keeps its size but still receives the fragment.
        if (addLayoutId == R.id.leftLay_mainAct) {
            DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) leftLayout.getLayoutParams();
            // percent is a share of screen width, multiplied before dividing. For example, 1080
            // px * 80 / 100 gives 864 px.
            params.width = CommonUtils.getScreenWidth(this) * percent / 100;
            leftLayout.setLayoutParams(params);
        } else if (addLayoutId == R.id.rightLay_mainAct) {
            DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) rightLayout.getLayoutParams();
            params.width = CommonUtils.getScreenWidth(this) * percent / 100;
            rightLayout.setLayoutParams(params);
        }
        // Passes true as the second argument, where the page and menu fragments pass false.
        PageWebFragment newFragment = PageWebFragment.newInstance(url, true, "", false);
        xzFragmentTran = xzFragmentManager.beginTransaction();
        String ftag = String.valueOf(System.currentTimeMillis());
        xzFragmentTran.add(addLayoutId, newFragment, ftag);
        xzFragmentTran.commit();
    }

    @Override
    public void addMenuFragment(String url, String ftag) {
        PageWebFragment newFragment = PageWebFragment.newInstance(url, false, "", false);
        xzFragmentTran = xzFragmentManager.beginTransaction();
        // The tag is also stored in Constant.menuTag, so the current menu fragment can later be
        // found with findFragmentByTag.
        Constant.menuTag = ftag;
        xzFragmentTran.add(R.id.page_mainAct, newFragment, ftag);
        xzFragmentTran.commit();
    }

    @Override
    public void showMenuFragment(Fragment fragment) {
        // show and hide only change visibility; the fragment stays added and keeps its state.
        xzFragmentTran = xzFragmentManager.beginTransaction();
        xzFragmentTran.show(fragment);
        xzFragmentTran.commit();
    }

    @Override
    public void hideMenuFragment(Fragment fragment) {
        xzFragmentTran = xzFragmentManager.beginTransaction();
        xzFragmentTran.hide(fragment);
        xzFragmentTran.commit();
    }

    @Override
    public Fragment findFragmentByTag(String tag) {
        return xzFragmentManager.findFragmentByTag(tag);
    }

    @Override
    public void removeFragment(Fragment fragment) {
        // Removes the fragment in one chained transaction and leaves xzFragmentTran untouched.
        xzFragmentManager.beginTransaction().remove(fragment).commit();
    }


    @Override
    public void xzIntentFragment(Bundle bundle) {
        // Both drawers close before the new screen opens; its result comes back to
        // onActivityResult under XZ_REQUEST_CODE.
        closeLeftLayout();
        closeRightLayout();
        final Intent intent = new Intent(this, PageActivity.class);
        intent.putExtra(Constant.XZ_PAGE_BUNDLE, bundle);
        startActivityForResult(intent, Constant.XZ_REQUEST_CODE);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    private PermissionGrantListener permissionGrantListener;

    @Override
    public void onRequestNeedPermission(String[] permissions, PermissionGrantListener permissionGrantListener) {
        isInterfaceData = true;
        this.permissionGrantListener = permissionGrantListener;
        getNeedPermission(permissions);
    }

    @Override
    public void onFragmentPageWeb(Bundle bundle) {
        // Fragments open pages through the same path the presenter uses.
        xzIntentFragment(bundle);
    }

    @Override
    public void onFragmentIntentMap(Bundle bundle) {
        // Started without a result, so returning from the map does not reach onActivityResult.
        Intent intent = new Intent(MainActivity.this, MapActivity.class);
        intent.putExtra(Constant.XZ_MAP_BUNDLE, bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    @Override
    public void onBackMainPage(int index) {
        // Negative indexes are ignored, the same check onActivityResult applies.
        if (index >= 0)
            mPresenter.xzAction_showSpecifiedMainPage(index);
    }

    @Override
    public void onBackAndRefreshToAct() {
        closeLeftLayout();
        closeRightLayout();
    }

    @Override
    public void onOpenOrCloseSlideLayout(SlideLayoutFilterType type) {
        // Each of the four slide types maps to one drawer helper; any other value does nothing.
        switch (type) {
            case SLIDE_LAYOUT_OPEN_LEFT:
                openLeftLayout();
                break;
            case SLIDE_LAYOUT_CLOSE_LEFT:
                closeLeftLayout();
                break;
            case SLIDE_LAYOUT_OPEN_RIGHT:
                openRightLayout();
                break;
            case SLIDE_LAYOUT_CLOSE_RIGHT:
                closeRightLayout();
                break;
        }

    }

    /**
     * These callbacks from here down are accepted but do nothing in this activity.
     */
    @Override
    public void onBackDeltaEvent(int delta) {
    }

    @Override
    public void onBackButtonEvent(boolean isInputModel) {
    }

    @Override
    public void onRemoveSpecifiedFragment(int currentIndex) {

    }


    @Override
    public void onResponseReturnData(ReturnedData returnData) {

    }


    /**
     * EventBus delivers AccessToken events here on the main thread, and the body does nothing with
     * them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTestEvent(AccessToken obj) {
    }


    @Override
    public void showAlertDialog(String msg) {

    }

    @Override
    public void xzAction_intentToMap(Bundle bundle) {

    }


    @Override
    public void setLoadingIndicator(boolean active) {

    }


    /**
     * Sets the PermissionUtils list to the given permissions, then requests them; the outcome
     * comes back through mPermissionGrant.
     */
    public void getNeedPermission(String[] permission) {
        PermissionUtils.setNeedMultiPermission(permission);
        PermissionUtils.requestMultiPermissions(this, mPermissionGrant);
    }

    /**
     * Filled by the update check: appUpInfo when only a downloadable update exists, appInstallInfo
     * when an install package exists. The dialog's submit button acts on whichever is set.
     */
    private AppUpdateInfo appUpInfo;
    private AppUpdateInfoForInstall appInstallInfo;

    private void upDateApp() {
        BDAutoUpdateSDK.cpUpdateCheck(this, new CPCheckUpdateCallback() {
            @Override
            public void onCheckUpdateCallback(AppUpdateInfo appUpdateInfo, AppUpdateInfoForInstall info) {
                // When both are null, nothing happens. When install info exists, with or without
                // update info, only appInstallInfo is kept and the upgrade dialog is shown; update
                // info alone leads to the download dialog.
                if (appUpdateInfo != null || info != null) {
                    if (appUpdateInfo != null && info != null) {
                        appInstallInfo = info;
                        // The dialogs are shown from handler rather than directly inside the SDK
                        // callback.
                        handler.sendEmptyMessage(HANDLER_SUCCESS);
                    } else {
                        if (appUpdateInfo != null) {
                            appUpInfo = appUpdateInfo;
                            handler.sendEmptyMessage(HANDLER_Download_start);
                        } else if (info != null) {
                            appInstallInfo = info;
                            handler.sendEmptyMessage(HANDLER_SUCCESS);
                        }
                    }
                }
            }
        }, false);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity() {
        // The package: URI opens the unknown-sources setting for this app only; the result returns
        // under REQUEST_INSTALL_APK.
        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        startActivityForResult(intent, Constant.REQUEST_INSTALL_APK);
    }

    /**
     * Set before each install, from the SDK's install path or the download location; empty until
     * then.
     */
    private String installFilePath = "";

    private void installApkFile() {
        // On API 26 and up, installing needs the per-app unknown-sources grant. Without it, a
        // dialog leads to settings and this method returns, to be called again from
        // onActivityResult.
        if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT
                && !getPackageManager().canRequestPackageInstalls()) {
            MyAlertDialog dialog = new MyAlertDialog(this);
            dialog.setTitle("系统检测到未开启安装权限, 请选择开启");
            dialog.setSubmitText("开启权限");
            dialog.hideCancel();
            dialog.setDialogCallback(new MyAlertDialog.DialogCallBack() {
                @Override
                public void dialogDo() {
                    // Checked again because startInstallPermissionSettingActivity requires API 26.
                    if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
                        startInstallPermissionSettingActivity();
                    }
                }
            });
            dialog.show();
            return;
        }
        Intent installApkIntent = new Intent(Intent.ACTION_VIEW);
        File apkFile = new File(installFilePath);
        // From API 24 a file URI cannot be passed to another app, so a FileProvider content URI
        // with authority commonPackageName + ".fileprovider" is used and read access is granted;
        // older versions pass the file URI directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(this, Constant.commonPackageName + ".fileprovider", apkFile);
            installApkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            installApkIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            installApkIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            installApkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            installApkIntent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        startActivity(installApkIntent);
    }

    /**
     * Message codes for handler. They are hexadecimal, so HANDLER_Progress_Complete (0x10) is 16
     * and stays distinct from 0x09.
     */
    private final int HANDLER_FINISH = 0x00;
    private final int HANDLER_SUCCESS = 0x01;
    private final int HANDLER_Download_start = 0x07;
    private final int HANDLER_Progress_Update = 0x08;
    private final int HANDLER_Progress_Start = 0x09;
    private final int HANDLER_Progress_Complete = 0x10;
    private NotificationUtil notificationUtil;
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs on the
     * main looper.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_FINISH:
                    ToastUtils.showTop(MainActivity.this, "" + msg.obj.toString());
                    break;
                case HANDLER_Download_start:
                    showDialog("发现新版本，是否下载", "取消", "立即下载");
                    break;
                case HANDLER_Progress_Update:
                    // Uses the notificationUtil that HANDLER_Progress_Start creates, which the
                    // download's onStart callback sends.
                    notificationUtil.upDateProgress(msg.arg1);
                    break;
                case HANDLER_Progress_Start:
                    notificationUtil = new NotificationUtil(MainActivity.this, R.mipmap.logo, getResources().getString(R.string.app_name));
                    break;
                case HANDLER_Progress_Complete:
                    // The downloaded APK path comes from ApkUtils, not from msg.obj, and then the
                    // install runs.
                    installFilePath = ApkUtils.getInstallApkPath(MainActivity.this);
                    installApkFile();
                    break;
                case HANDLER_SUCCESS:
                    showDialog("发现新版本，是否升级", "取消", "立即升级");

                    break;
            }
        }
    };
    private Dialog dialog = null;

    private void initDialog() {
        // Built lazily by showDialog and rebuilt after each dismissDialog, because that method
        // nulls the field.
        dialog = new Dialog(this, R.style.dialogTranslucent);
        dialog.setTitle(R.string.app_name);
        dialog.setContentView(R.layout.dialog_tips_view);
        // Cannot be cancelled by back or by outside touches, so only the two buttons close it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        View dialogBg = dialog.findViewById(R.id.bg);
        title = (TextView) dialog.findViewById(R.id.dialog_title);
        cancel = (TextView) dialog.findViewById(R.id.dialog_cancel);
        submit = (TextView) dialog.findViewById(R.id.dialog_submit);

        // Tablet sizing uses a fixed pixel width and height and larger text.
        if (CommonUtils.isTablet()) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) dialogBg.getLayoutParams();
            params.width = 450;
            params.height = 200;
            dialogBg.setLayoutParams(params);
            title.setTextSize(18);
            cancel.setTextSize(16);
            submit.setTextSize(16);

        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both blocks can run. appUpInfo starts a download whose progress arrives through
                // handler, and appInstallInfo installs its file right away.
                if (appUpInfo != null) {
                    BDAutoUpdateSDK.cpUpdateDownload(MainActivity.this, appUpInfo, new CPUpdateDownloadCallback() {
                        @Override
                        public void onStart() {
                            handler.sendEmptyMessage(HANDLER_Progress_Start);
                        }

                        @Override
                        public void onPercent(int percent, long l, long l1) {
                            // Each download callback posts to handler instead of touching the
                            // notification directly.
                            Message msg = Message.obtain();
                            msg.what = HANDLER_Progress_Update;
                            msg.arg1 = percent;
                            LogUtils.d("BDAutoUpdateSDK:" + percent + "; l: " + l + " ; ll: " + l1);
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onDownloadComplete(String s) {
                            Message msg = Message.obtain();
                            msg.what = HANDLER_Progress_Complete;
                            msg.obj = s;
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onFail(Throwable throwable, String s) {
                            // Marks the notification as failed only if the start callback created
                            // it.
                            if (notificationUtil != null) {
                                notificationUtil.failNotification();
                            }
                        }

                        @Override
                        public void onStop() {

                        }
                    });
                }
                if (appInstallInfo != null) {
                    installFilePath = appInstallInfo.getInstallPath();
                    installApkFile();
                }
                dismissDialog();
            }
        });
    }

    /**
     * Views of the current dialog, reassigned each time initDialog builds a new one.
     */
    private TextView title, cancel, submit;

    public void showDialog(String strTitle, String strLeft, String strRight) {
        // Nothing is shown while the activity is finishing, and a dialog that is already showing
        // keeps its texts.
        if (!isFinishing()) {
            if (dialog == null) {
                initDialog();
            }
            if (dialog != null && !dialog.isShowing()) {
                title.setText(strTitle);
                cancel.setText(strLeft);
                submit.setText(strRight);
                dialog.show();
            }
        }
    }

    public void dismissDialog() {
        if (!isFinishing()) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                // Nulling the field makes the next showDialog build a fresh dialog.
                dialog = null;
            }
        }
    }
}
