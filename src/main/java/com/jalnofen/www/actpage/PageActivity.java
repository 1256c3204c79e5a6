/*
 * Hosts a stack of web-page fragments plus left and right drawer panels, serving as the view for
 * PagePresenter. onCreate builds the presenter, whose constructor calls initViews, and the first
 * onResume makes it push the page named by the launching intent. Fragments report navigation
 * through the listener methods, which forward to the presenter, and the presenter calls back into
 * the add, remove and finish methods here. Closing returns a result code to the caller, or opens
 * MainActivity when the page came from the advert screen. A permission request keeps a one-shot
 * listener that fires once the grant result arrives.
 */
package com.jalnofen.www.actpage;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.widget.FrameLayout;

import com.jalnofen.www.BaseActivity;
import com.jalnofen.www.PermissionGrantListener;
import com.jalnofen.www.R;
import com.jalnofen.www.actmain.MainActivity;
import com.jalnofen.www.actmap.MapActivity;
import com.jalnofen.www.data.Constant;
import com.jalnofen.www.data.SlideLayoutFilterType;
import com.jalnofen.www.data.modelBean.ReturnedData;
import com.jalnofen.www.fragpageweb.PageWebFragment;
import com.jalnofen.www.utils.CommonUtils;
import com.jalnofen.www.utils.PermissionUtils;
import com.umeng.socialize.UMShareAPI;

public class PageActivity extends BaseActivity implements PageContract.View, PageWebFragment.OnFragmentPageWebListener {

    private static final String TAG = "PageActivityLog";

    private PagePresenter mPresenter;

    public DrawerLayout mDrawerLayout;//滑动面板

    public FrameLayout leftLayout, rightLayout;

    //fragment管理
    private FragmentManager xzFragmentManager;
    /**
     * A fresh transaction is begun for every add, because a FragmentTransaction can be committed
     * only once.
     */
    private FragmentTransaction xzFragmentTran;

    /**
     * Set by onBackButtonEvent and cleared by onBackDeltaEvent; finish_page reads it to choose the
     * exit animation.
     */
    private Boolean isGotoBrowser = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page);
        xzFragmentManager = getSupportFragmentManager();
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // This must come after setContentView, because the presenter constructor calls initViews,
        // which looks up the drawer and panels in this layout.
        mPresenter = new PagePresenter(this, this,getIntent());//this相当于this.activity

    }

    @Override
    public void initViews() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_pageAct);
        leftLayout = (FrameLayout) findViewById(R.id.leftLay_pageAct);
        rightLayout = (FrameLayout) findViewById(R.id.rightLay_pageAct);
        // Locking stops the user from swiping the panels open. DrawerLayout still opens them
        // programmatically, so they appear only through openLeftLayout and openRightLayout.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // subscribe pushes the first page only on the first resume, so returning from another
        // activity does not add the page again.
        mPresenter.subscribe();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode, data);
        // Hands activity results to the share SDK so that share flows started from a page can
        // complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back first closes any open panel. Otherwise the presenter pops the top page, and the
        // activity itself leaves only when the presenter returns false because no page is left
        // below.
        if (mDrawerLayout.isDrawerOpen(leftLayout) || mDrawerLayout.isDrawerOpen(rightLayout)) {
            closeLeftLayout();
            closeRightLayout();
        } else {
            if (!mPresenter.onBackPressPresenter()) {
                if (mPresenter.onFromAdvertPage()) {
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                } else {
                    setResult(Constant.XZ_RESULT_CODE_BACK_CURRENT_PAGE);
                    super.onBackPressed();
                }
                // This is the reverse of the push_right_in/push_left_out pair used when opening
                // MapActivity, so leaving looks like going back.
                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Releases the share SDK's hold on this activity before the activity is destroyed.
        UMShareAPI.get(this).release();
        super.onDestroy();
    }

    //打开侧方侧边栏
    public void openLeftLayout() {
        // Each of these four helpers acts only when the drawer is in the opposite state, so
        // repeated calls change nothing.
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

    /*****************************Fragment生命周期交互*******************************/
    @Override
    public void onFragmentPageWeb(Bundle xzBundle) {
        // The presenter turns the bundle into a new timestamp-tagged page through
        // xzAddFragmentToLayout.
        mPresenter.onAddFragment(xzBundle);
    }

    @Override
    public void onFragmentIntentMap(Bundle xzBundle) {
        Intent intent = new Intent(PageActivity.this, MapActivity.class);
        intent.putExtra(Constant.XZ_MAP_BUNDLE, xzBundle);//跳转传数据
        startActivity(intent);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    @Override
    public void onBackMainPage(int index) {
        // With advert entry, index is ignored and MainActivity is opened instead. Otherwise -2
        // only sets the back-to-main code, and any other index also travels back as menuTabIndex.
        if (mPresenter.onFromAdvertPage()) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            if (index == -2) {//直接关闭当前页
                setResult(Constant.XZ_RESULT_CODE_BACK_MAIN);//设置回到主页标志编码
            } else {//关闭当前页并执行call
                Intent intent = new Intent();
                intent.putExtra("menuTabIndex", index);
                setResult(Constant.XZ_RESULT_CODE_BACK_MAIN, intent);//设置回到主页标志编码
            }
        }
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }

    @Override
    public void onBackButtonEvent(boolean xzGotoBrowser) {
        // The flag lets finish_page pick the browser exit animation. Outside advert entry, back
        // pops one page, or finishes when only one page remains.
        isGotoBrowser = xzGotoBrowser;
        if (!mPresenter.onFromAdvertPage()) {
            mPresenter.onBackButtonEvent();
        } else {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        }
    }

    @Override
    public void onBackDeltaEvent(int delta) {
        isGotoBrowser = false;
        if (!mPresenter.onFromAdvertPage()) {

            if (Constant.IS_DIALOG_BRIDGE) {//弹窗是否开启
                // The top page is removed as with the system back key, and the activity finishes
                // only when no page remains below it.
                if (!mPresenter.onBackPressPresenter()) finish();
            } else {
                // delta -1 pops back to the first page. Any other delta pops that many pages, or
                // finishes the activity when the pages would not outnumber delta.
                mPresenter.onBackDeltaEvent(delta);

            }
        } else {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        }
    }

    @Override
    public void onRemoveSpecifiedFragment(int delta) {
        // Unlike onBackDeltaEvent, this posts no refresh. -1, or a delta equal to the page count,
        // finishes the activity, and a larger delta does nothing.
        mPresenter.onRemoveSpecifiedPages(delta);
    }

    @Override
    public void onBackAndRefreshToAct() {
        // The page below learns of the refresh through a PageRefresh event that carries its tag.
        mPresenter.xzAction_backAndRefresh();//关闭当前页，并刷新上一页
    }

    @Override
    public void onOpenOrCloseSlideLayout(SlideLayoutFilterType filterType) {
        switch (filterType) {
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
     * 检查权限
     */
    private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
            switch (requestCode) {
                // Code 4 checks permission group 4; code 100 comes only once everything asked for
                // is held. isInterfaceData limits the listener to one call per onRequestNeedPermission.
                case 4:
                    if (PermissionUtils.isHaveNeedPermission(PageActivity.this, 4)
                            && isInterfaceData) {
                        permissionGrantListener.onGrantHandle();
                        PermissionUtils.setDefaultPermissions();
                        isInterfaceData = false;
                    }
                    break;
                case PermissionUtils.CODE_MULTI_PERMISSION:
                    if (isInterfaceData) {
                        permissionGrantListener.onGrantHandle();
                        PermissionUtils.setDefaultPermissions();
                        isInterfaceData = false;
                    }
                    break;

            }

        }
    };
    /**
     * Raised by onRequestNeedPermission and lowered once the listener fires, so any grant that
     * arrives while it is false reaches no listener.
     */
    private boolean isInterfaceData = false;
    /**
     * Holds the listener from the latest request; a new request replaces the previous one.
     */
    private PermissionGrantListener permissionGrantListener;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Routes the result to PermissionUtils, with mPermissionGrant as the callback that
        // completes onRequestNeedPermission.
        PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults, mPermissionGrant);
    }

    @Override
    public void onRequestNeedPermission(String[] permissions, PermissionGrantListener permissionGrantListener) {
        // The flag is raised before the request, so a grant callback made during
        // requestMultiPermissions still finds it set.
        isInterfaceData = true;
        this.permissionGrantListener = permissionGrantListener;
        getNeedPermission(permissions);
    }


    public void getNeedPermission(String[] permissions) {
        // The list goes into PermissionUtils' static state first, and the request that follows
        // works from it.
        PermissionUtils.setNeedMultiPermission(permissions);
        PermissionUtils.requestMultiPermissions(this, mPermissionGrant);
    }


    @Override
    public void setLoadingIndicator(boolean active) {

    }

    @Override
    public void showAlertDialog(String message) {

    }

    @Override
    public void onResponseReturnData(ReturnedData responseBean) {

    }

    /***********************Fragment生命周期交互结束*******************************/

    @Override
    public void setPresenter(PageContract.Presenter presenter) {
    }

    /**
     * 定制Fragment
     *
     * @param addLayoutId
     * @param xzWebUrl
     * @param percent
     */
    @Override
    public void addFragmentToSide(int addLayoutId, String xzWebUrl, int percent) {
        // The panel width is a percentage of the screen width: percent 80 on a 1080-pixel screen
        // gives 1080*80/100 = 864. Multiplying before dividing keeps integer precision. An id that
        // matches neither panel leaves both widths alone but still gets the fragment.
        if (addLayoutId == R.id.leftLay_pageAct) {
            DrawerLayout.LayoutParams lp = (DrawerLayout.LayoutParams) leftLayout.getLayoutParams();
            lp.width = CommonUtils.getScreenWidth(this) * percent / 100;
            leftLayout.setLayoutParams(lp);
        } else if (addLayoutId == R.id.rightLay_pageAct) {
            DrawerLayout.LayoutParams lp = (DrawerLayout.LayoutParams) rightLayout.getLayoutParams();
            lp.width = CommonUtils.getScreenWidth(this) * percent / 100;
            rightLayout.setLayoutParams(lp);
        }
        PageWebFragment fragment = PageWebFragment.newInstance(xzWebUrl, false, "",false);
        xzFragmentTran = xzFragmentManager.beginTransaction();
        // Side fragments get a timestamp tag but are never added to the presenter's page list, so
        // page-stack navigation never pops them.
        String xzTag =String.valueOf(System.currentTimeMillis());
        xzFragmentTran.add(addLayoutId, fragment,xzTag);
        xzFragmentTran.commit();
    }

    /**
     * 去除事件了Fragment
     *
     * @param xzFragment
     */
    @Override
    public void xzAction_removeFragment(Fragment xzFragment) {
        // Removal slides the page out to the right, matching how xzAddFragmentToLayout slid it in.
        xzFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out)
                .remove(xzFragment)
                .commit();
    }

    /**
     * 关闭当前页面
     *
     * @param refresh
     */
    @Override
    public void finish_page(Boolean refresh) {
        // With advert entry, MainActivity opens instead of a result being set. Otherwise refresh
        // true sets the refresh code, and false leaves the result unset.
        if (mPresenter.onFromAdvertPage()) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            if (refresh) setResult(Constant.XZ_RESULT_CODE_REFRESH);//设置需要刷新界面的标志编码
        }
        finish();
        // isGotoBrowser chooses between the normal back animation and the
        // push_right_in/push_keepstate pair.
        if (!isGotoBrowser) {
            overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
        } else {
            overridePendingTransition(R.anim.push_right_in, R.anim.push_keepstate);
        }
    }

    /**
     * 关闭侧边栏
     */
    @Override
    public void closeSlideLayout() {
        closeRightLayout();
        closeLeftLayout();
    }

    /**
     * 查看是否存在Fragment
     *
     * @param tag
     */
    @Override
    public Fragment findFragmentByTag(String tag) {
        return null;
    }

    /**
     * 添加Fragment到Layout
     *
     * @param url
     */
    @Override
    public void xzAddFragmentToLayout(String url, String xzTag, String requestData) {
        // Stacked pages pass true, the request data and the advert flag, whereas side panels pass
        // false, an empty string and false.
        PageWebFragment fragment = PageWebFragment.newInstance(url, true, requestData,mPresenter.onFromAdvertPage());
        xzFragmentTran = xzFragmentManager.beginTransaction();

        xzFragmentTran.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
        xzFragmentTran.add(R.id.page_pageAct, fragment, xzTag);
        // commit throws once the activity state has been saved, and that transaction counts as
        // committed, so the page is added again in a new one that allows state loss.
        try {
            xzFragmentTran.commit();
        } catch (Exception e) {
            e.printStackTrace();
            xzFragmentManager.beginTransaction().add(R.id.page_pageAct, fragment, xzTag).commitAllowingStateLoss();
        }

        // The fragment is registered after the commit attempt, so the presenter's stack gains one
        // entry per call whichever commit path ran.
        mPresenter.onListAddFragment(fragment);//将Fragment添加到List
    }

}
