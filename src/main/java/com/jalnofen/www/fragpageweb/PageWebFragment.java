/*
 * Shows one app page in a com.tencent.smtt WebView and acts as the view that PageWebPresenter
 * drives: the presenter calls back here to build the toolbar, show or hide the loading indicator,
 * open picker popups and request navigation. Setup follows the lifecycle. onCreate reads the
 * arguments, onViewCreated binds the views, and onStart configures the web view and creates the
 * presenter, but only while the user-visible hint is true. onResume subscribes the presenter,
 * onPause hides the page and onDestroy unsubscribes it. Picker results go back to the page's
 * JavaScript through XzConfig.myJsCallBack, and navigation requests go to the host activity
 * through OnFragmentPageWebListener. EventBus events are matched against the fragment tag to
 * refresh or re-parse the page, and isReload, mWebT and isSwipeEnable together decide when
 * pull-to-refresh may start.
 */
package com.jalnofen.www.fragpageweb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.jalnofen.www.PermissionGrantListener;
import com.jalnofen.www.R;
import com.jalnofen.www.actbrowser.CustomBrowserActivity;
import com.jalnofen.www.actfence.FenceActivity;
import com.jalnofen.www.actmain.MainActivity;
import com.jalnofen.www.actpage.PageActivity;
import com.jalnofen.www.data.Constant;
import com.jalnofen.www.data.SlideLayoutFilterType;
import com.jalnofen.www.data.XzConfig;
import com.jalnofen.www.data.modelBean.CurrentPageBean;
import com.jalnofen.www.data.modelBean.HtmlDataBean;
import com.jalnofen.www.data.modelBean.ReturnedData;
import com.jalnofen.www.mypopupWindow.ChangeAddressPopupWindow;
import com.jalnofen.www.mypopupWindow.ChangeDataPopupWindow;
import com.jalnofen.www.mypopupWindow.DatePickerPopupWindow;
import com.jalnofen.www.mypopupWindow.MyDatePopupWindow;
import com.jalnofen.www.selectCity.SelectAreaActivity;
import com.jalnofen.www.utils.CommonUtils;
import com.jalnofen.www.utils.LogUtils;
import com.jalnofen.www.utils.MyGetCurrentLocationUtils;
import com.jalnofen.www.utils.NotchUtils;
import com.jalnofen.www.utils.ToastUtils;
import com.jalnofen.www.utils.ViewUtil;
import com.jalnofen.www.view.MyWebView;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.trello.navi2.component.support.NaviFragment;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.trello.rxlifecycle2.navi.NaviLifecycle;
import com.zhihu.matisse.GlideApp;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class PageWebFragment extends NaviFragment implements PageWebContract.View{
    /**
     * Argument keys shared by newInstance, which writes them, and onCreate, which reads them back
     * into pageUrl, bPageAct, requestData and fromAdAct in this order.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";

    /**
     * Public log tag, also used by the toolbar and lifecycle logging in this class.
     */
    public final static String M_TAG = "PageWebFragmentLog";

    /**
     * Set in onAttach from the host context and cleared in onDetach, so every forwarding method
     * below checks it for null and does nothing once the fragment is detached.
     */
    private OnFragmentPageWebListener mListener;
    /**
     * Built in the constructor from NaviLifecycle so it exists before any lifecycle event, then
     * handed to the presenter so its work can be tied to this fragment's events.
     */
    private LifecycleProvider<FragmentEvent> provider;
    /**
     * Stays null until onStart runs while the fragment is user-visible; the lifecycle methods
     * check it, but many view callbacks and event handlers dereference it directly.
     */
    private PageWebPresenter xzPresenter;
    /**
     * Page path from ARG_PARAM1; setToolBar and setToolBarLayStyle compare it against the home
     * path, and the returned-data handler matches it against the presenter's BRIDGE_FROM.
     */
    public String pageUrl;
    /**
     * Extra request payload from ARG_PARAM3, passed unchanged to the presenter constructor.
     */
    private String requestData;

    /**
     * From ARG_PARAM2; when false the back button is hidden, back-to-home wiring is skipped and
     * requests to close a page by index are ignored.
     */
    private boolean bPageAct;
    /**
     * From ARG_PARAM4; forwarded only as the Constant.XZ_FROM_ADVERT extra when the built-in
     * browser is opened.
     */
    private boolean fromAdAct;
    /**
     * Written on ACTION_DOWN and read on each ACTION_MOVE, so drag direction is always measured
     * from where the current touch began.
     */
    private float mPosX,mPosY;          // 记录一次按下事件，包括 X 和 Y 的坐标

    /**
     * Bound in initView; its removal and destruction in onDestroy are deferred, so it outlives the
     * fragment's own onDestroy by about 100 ms.
     */
    private MyWebView mWebView;
    private ScaleAnimation scaleAnimation;
    private AlphaAnimation alphaAnimation;
    /**
     * Root layout; setToolBarLayStyle gives it top padding and the top bar colour when the toolbar
     * row is hidden.
     */
    private RelativeLayout fatherLay;
    /**
     * Loading overlay; its visibility also decides whether refreshPage may reload and whether
     * showLoadingDialog has anything to do.
     */
    private LinearLayout tipLay;
    /**
     * Pull-to-refresh container whose enabled state is changed by setStateSwipeRefresh, the scroll
     * callback and the touch listener.
     */
    public SwipeRefreshLayout swipeLay;
    /**
     * Dim overlay faded in whenever a picker popup is shown and faded out by that popup's dismiss
     * listener.
     */
    private View trans;

    public LinearLayout toolBarLay;
    public TextView titleToolBar,backToolBar;
    public TextView lineToolBar;
    public TextView rightTextToolBar;
    public TextView leftTextToolBar;

    public ImageView rightImgToolBar;
    public ImageView leftImageToolBar;
    public FrameLayout rightToolBar;     // 包括 左中右
    public FrameLayout leftToolBar;
    private FrameLayout middleToolbar;
    /**
     * Not bound in initView; it points at the left or right badge only after
     * onToolBarMessageListener runs, and setMessageNumber writes through it.
     */
    public TextView msgNum;              // 消息数量提示
    public TextView toolbarNumRight;
    public TextView toolbarNumLeft;

    public LinearLayout middleSearch;       // 当前 fragment 的顶部是否需要显示搜索
    public TextView middleSearchTitle;


    public ChangeAddressPopupWindow mChangeAddressPopupWindow;
    public ChangeDataPopupWindow mChangeDataPopupWindow;
    /**
     * Created on first use and reused afterwards; only the current time and listeners are reset on
     * each call.
     */
    private MyDatePopupWindow datePopupWindow,timePopupWindow;
    private DatePickerPopupWindow datePickerPopupWindow;
    /**
     * Holds the last vertical offset reported by the scroll callback; the touch listener
     * re-enables refresh only while it is 0.
     */
    private int mWebT = 0;         // 监听滚动距离 ，判断是否在最顶部为 0
    /**
     * Checked by the scroll callback, which disables pull-to-refresh on a non-zero offset only
     * while this is true.
     */
    private boolean bFinishClosing = false;
    /**
     * Also checked before the scroll and touch handlers re-enable the refresh layout, so a page
     * that turned refresh off keeps it off.
     */
    private boolean isSwipeEnable = true;          // 是否允许下拉刷新， 由相应页面控制，默认为 true
    /**
     * Boxed Boolean set by refreshPage and cleared by onPageFinished and dismissLoadingDialog;
     * refreshPage compares it with false, which unboxes it.
     */
    private Boolean isReload = false;
    /**
     * 当前页面是否为主页
     */
    private boolean isUserCenter = false;

    /**
     * Not bound in initView; onToolBarShopCartListener points it at the left or right badge before
     * setShopCartNumber can use it.
     */
    public TextView shopCarNum ;                 // 购物车数量红圈提示

    public PageWebFragment() {
        // Required empty public constructor
        provider = NaviLifecycle.createFragmentLifecycleProvider(this);
    }

    /**
     * Stores the four values under ARG_PARAM1..4 so they survive recreation. For example,
     * newInstance("/pages/a", true, "{}", false) gives pageUrl "/pages/a", bPageAct true,
     * requestData "{}" and fromAdAct false.
     */
    public static PageWebFragment newInstance(String param1, boolean param2,String param3,boolean param4) {
        PageWebFragment fragment = new PageWebFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putBoolean(ARG_PARAM2, param2);
        args.putString(ARG_PARAM3,param3);
        args.putBoolean(ARG_PARAM4,param4);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration here pairs with the unregister in onDestroy; the @Subscribe handlers below
        // run on the main thread.
        EventBus.getDefault().register(this);

        // Without arguments all four fields keep their defaults: null for the strings and false
        // for the flags.
        if (getArguments() != null) {
            pageUrl = getArguments().getString(ARG_PARAM1);
            bPageAct = getArguments().getBoolean(ARG_PARAM2);
            requestData = getArguments().getString(ARG_PARAM3);
            fromAdAct = getArguments().getBoolean(ARG_PARAM4);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_page_web, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound here, before onStart, because setSwipeRefreshStyle and initWebView
        // use swipeLay and mWebView.
        initView(view);
    }

    /**
     * 设置 uservisibleHint true  的时候会调用 viewpager 的 当 fragment 可见的时候，会先调用 setUserVisibleHint
     * 然后才是 onCreateView
     */
    @Override
    public void onStart() {
        // onStart runs every time the fragment becomes started again, but the null check on
        // xzPresenter limits setup to one pass. If the hint is false, setup waits for a later
        // onStart with the hint true. The web view is configured before the presenter is created.
        super.onStart();
        if (getUserVisibleHint() && xzPresenter == null){
            setSwipeRefreshStyle();
            initWebView();
            xzPresenter = new PageWebPresenter(this, pageUrl, requestData, getActivity(), provider);
        }
    }

    /**
     *  因为 activity 和 actfragment 生命周期不同步原因，activity 处于 pausing 时 可见的 fragme，
     *  会有一次调用 onresume
     */
    @Override
    public void onResume() {
        // Resumes the web view before the presenter subscribes, mirroring onPause, which pauses it
        // before pageHide.
        if (mWebView != null){
            mWebView.onResume();
        }

        // onStart creates the presenter only while the user-visible hint is true; without it the
        // lifecycle methods skip it.
        if (xzPresenter != null) {
            // subscribe pairs with unSubscribe in onDestroy, not with onPause, so a paused page
            // keeps its subscriptions while pageHide marks it hidden.
            xzPresenter.subscribe();
        }
        super.onResume();
        LogUtils.d(M_TAG,"onResume" + pageUrl);
    }

    /**
     * 判断当前 fragment 是否可见，处理更新不及时
     *
     * @param hidden
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Lets the presenter refresh when a hidden fragment is shown again; before the presenter
        // exists the call is skipped.
        if (!hidden && xzPresenter != null){
            xzPresenter.pageShow();
        }
    }

    /**
     * Plain pass-through to the base class; onStart reads this value to decide whether to build
     * the page.
     */
    @Override
    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint();
    }

    /**
     * 当滑动到 某一个 page 的时候，会调用设置 userVisibleHint True
     *
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Plain pass-through; the hint it stores is read later by onStart.
        super.setUserVisibleHint(isVisibleToUser);
    }


    @Override
    public void webViewOnResume(){
        if (mWebView != null){
            mWebView.onResume();
        }
    }

    @Override
    public void onPause() {
        // Pauses the web view and tells the presenter the page is hidden; both steps are skipped
        // while their objects do not exist yet.
        if (mWebView != null) {
            mWebView.onPause();
        }
        if (xzPresenter != null) {
            xzPresenter.pageHide();
        }
        LogUtils.d(M_TAG, "onPause");
        super.onPause();
    }

    /**
     * onDestroy unregisters from EventBus, schedules the web view's removal and destruction for
     * about 100 ms later on the main thread, then unsubscribes the presenter.
     */
    @SuppressLint("CheckResult")
    @Override
    public void onDestroy() {
        // Unregisters only while registered, so a second onDestroy pass leaves EventBus untouched.
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }

        if (mWebView != null){
            // If the web view has no parent, nothing is removed or destroyed here.
            ViewGroup viewGroup = (ViewGroup) mWebView.getParent();
            if (viewGroup != null){
                       // Emits a single tick, delays it 100 ms on the io scheduler and delivers it
                       // on the main thread, where the view is removed from its parent before
                       // destroy is called. The subscription is not stored, so it runs even after
                       // the fragment is gone, using the captured viewGroup and mWebView.
                       Observable.create(new ObservableOnSubscribe<Long>() {
                           @Override
                           public void subscribe(ObservableEmitter<Long> emitter) throws Exception {
                               emitter.onNext(0L);
                               emitter.onComplete();
                           }
                       }).delay(100, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Long>() {
                                    @Override
                                    public void accept(Long tick) throws Exception {
                                        viewGroup.removeView(mWebView);
                                        mWebView.destroy();
                                    }
                                });

            }

        }


        // Runs right after the deferred removal is scheduled, so the presenter is unsubscribed
        // before the web view is actually destroyed.
        if (xzPresenter != null) {
            xzPresenter.unSubscribe();
        }
        super.onDestroy();
    }

    /**
     * Binds every view the toolbar and page methods use. msgNum and shopCarNum are not among them;
     * the listener methods assign those later.
     */
    public void initView(View view){

        trans = view.findViewById(R.id.trans_webFrag);
        fatherLay = view.findViewById(R.id.fatherLay_webFrag);
        tipLay = view.findViewById(R.id.tipsLay_videoFrag);
        swipeLay = view.findViewById(R.id.swipeRefresh_videoFrag);
        mWebView = view.findViewById(R.id.webView_videoFrag);

        toolBarLay = view.findViewById(R.id.toolBar_webFrag);
        titleToolBar = view.findViewById(R.id.title_topBarFrag);
        backToolBar = view.findViewById(R.id.leftBack_topBarFrag);

        rightTextToolBar = view.findViewById(R.id.textRight_topBarFrag);
        leftTextToolBar = view.findViewById(R.id.textLeft_topBarFrag);

        rightImgToolBar =  view.findViewById(R.id.imgRight_topBarFrag);
        leftImageToolBar = view.findViewById(R.id.left_topBarFrag);
        rightToolBar = view.findViewById(R.id.rightItem_topBarFrag);
        leftToolBar = view.findViewById(R.id.leftItem_topBarFrag);

        toolbarNumRight = view.findViewById(R.id.msgNum_topBarFrag);
        toolbarNumLeft = view.findViewById(R.id.msgNumLeft_topBarFrag);

        middleToolbar = view.findViewById(R.id.middleItem_toolbarFrag);
        middleSearch = view.findViewById(R.id.search_topBar);
        middleSearchTitle = view.findViewById(R.id.title_searchTopBar);

        lineToolBar = view.findViewById(R.id.line_webFrag);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands every result, including the city picker started from setToolBar, to the presenter,
        // which must already exist.
        xzPresenter.onActivityResult(requestCode,resultCode,data);
    }

    /**
     * 标签页刷新当前页面，如果不允许刷新，则禁止重复刷新
     * isReload 用于替代 加载的圆圈 动画，例如，位于购物车的页面，通过滑动可以切换页面，
     * 当加载中的圆圈还没有消失的状态，如果直接再次触发 reload ，则会出现 两个加载的切圈，
     * 所以当前页面也负责 重加载按钮，如果滑动则会禁用
     */
    public void refreshPage(){
        // Reloads only while the loading tip is not on screen and no reload is already pending.
        // isReload is cleared in onPageFinished and when the page's refresh ends
        // (dismissLoadingDialog), so repeated taps before then are ignored.
        if (tipLay != null && tipLay.getVisibility() != View.VISIBLE && isReload == false){
            // refreshPage asks the presenter to reload only while the loading tip is hidden and no
            // reload is pending.
            xzPresenter.action_reload();
        }

        // Set even when no reload was triggered. Any further call before the next onPageFinished
        // or dismissLoadingDialog therefore does nothing.
        isReload = true;
    }

    /**
     * Packs the target under Constant.PAGE_URL and its data under Constant.REQUEST_DATA and leaves
     * opening the page to the host; toolbar clicks pass an empty data string.
     */
    public void onButtonPressed(String stringUri, String data) {
        if (mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putString(Constant.PAGE_URL,stringUri);
            bundle.putString(Constant.REQUEST_DATA,data);
            mListener.onFragmentPageWeb(bundle);
        }
    }

    /**
     * Forwards map requests unchanged to the host; a detached fragment drops them.
     */
    public void onButtonIntentMap(Bundle bundle) {
        if (mListener != null) {
            mListener.onFragmentIntentMap(bundle);
        }
    }

    /**
     * Forwards the tab index for returning to the main page; shared by the toolbar listeners and
     * xzAction_backMain.
     */
    public void onButtonBackMainPage(int menuTabIndex){
        if (mListener != null){
            mListener.onBackMainPage(menuTabIndex);
        }
    }

    /**
     * Every back path in this class passes false here.
     */
    public void onButtonBack(boolean isBack){
        if (mListener != null){
            mListener.onBackButtonEvent(isBack);
        }
    }

    /**
     * Forwards a relative back step count to the host.
     */
    public void onButtonDeltaBack(int delta){
        if (mListener != null){
            mListener.onBackDeltaEvent(delta);
        }
    }

    /**
     * Forwards the index of a page to remove; called only from xzAction_closeSpecifiedPage when
     * bPageAct is true.
     */
    public void onRemoveFragment(int index){
        if (mListener != null){
            mListener.onRemoveSpecifiedFragment(index);
        }
    }

    /**
     * Asks the host to go back and refresh; used by xzAction_backAndRefresh.
     */
    public void onBackAndRefreshPage(){
        if (mListener != null){
            mListener.onBackAndRefreshToAct();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentPageWebListener; any other context makes
        // attaching fail with a RuntimeException.
        if (context instanceof OnFragmentPageWebListener ) {
            mListener = (OnFragmentPageWebListener ) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this, all forwarding methods that check mListener quietly do nothing.
        mListener = null;
    }

    @Override
    public String backFragmentTag() {
        // A fragment added without a tag reports an empty string instead of null.
        return getTag()!= null ? getTag() : "";
    }

    @Override
    public void setStateSwipeRefresh(Boolean enabled) {
        // Stores the flag as well, so the scroll and touch handlers never turn refresh back on for
        // a page that disabled it.
        swipeLay.setEnabled(enabled);
        isSwipeEnable = enabled;
    }

    @Override
    public void setFragmentTitle(String title) {
        titleToolBar.setText(title);
    }

    /**
     * fragment 所有的 ToolBar 的 初始化
     * 且需要处理底部的分割线、左右的两个消息提示
     */
    @Override
    public void setToolBar() {
        // 主页
        if (pageUrl.equals("/pages/home/index/index")){
            toolBarLay.setVisibility(View.GONE);
            middleToolbar.setVisibility(View.GONE);
            // 左边显示当前定位
            leftImageToolBar.setVisibility(View.VISIBLE);
            leftTextToolBar.setVisibility(View.VISIBLE);
            leftTextToolBar.setPadding(ViewUtil.dp2px(25.0F),0,0,0);
            leftImageToolBar.setImageResource(R.mipmap.location);
            // The location helper is a shared instance whose listener is replaced on each call.
            // The result is stored in the static Constant.DEFAULT_AOI_NAME before it is shown, so
            // other code reading that constant sees the latest point name.
            MyGetCurrentLocationUtils instance = MyGetCurrentLocationUtils.getInstance();
            instance.setListener(new MyGetCurrentLocationUtils.OnGetCurrentPositionListener() {
                @Override
                public void onSuccessGet(AMapLocation aMapLocation) {
                    Constant.DEFAULT_AOI_NAME = aMapLocation.getPoiName();
                    leftTextToolBar.setText(Constant.DEFAULT_AOI_NAME);
                }
            });
            instance.startLocation();
            leftTextToolBar.setTextColor(ContextCompat.getColor(getContext(),R.color.color_black));
            rightTextToolBar.setTextColor(ContextCompat.getColor(getContext(),R.color.color_black));

            leftToolBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection comes back through onActivityResult with
                    // Constant.SELECT_CITY_REQUEST and goes on to the presenter;
                    // overridePendingTransition(0,0) turns off the switch animation.
                    startActivityForResult(new Intent(getContext(), SelectAreaActivity.class),Constant.SELECT_CITY_REQUEST);
                    getActivity().overridePendingTransition(0,0);
                }
            });

            rightImgToolBar.setVisibility(View.VISIBLE);
            rightImgToolBar.setImageResource(R.mipmap.camera_flash_close);
            rightToolBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The right toolbar item opens the search page through the presenter instead
                    // of through the host listener.
                    xzPresenter.action_navigateHref("/pages/home/search/search");
                }
            });
        }
    }

    @Override
    public void setLeftText(String text){
        leftTextToolBar.setText(text);
    }

    @Override
    public void setSwipeRefreshStyle(){
        // The match is exact and case-sensitive: "#FFFFFF" picks the first spinner colour, while
        // "#ffffff" or any other value picks the second.
        if (Constant.topBarColor.equals("#FFFFFF")){
            swipeLay.setColorSchemeColors(Color.parseColor("#dd0000"));
        }else {
            swipeLay.setColorSchemeColors(Color.parseColor("#fdd000"));
        }
        swipeLay.setProgressBackgroundColorSchemeColor(Color.parseColor("#FFFFFF"));
        swipeLay.setEnabled(true);
        // A pull reloads through the presenter; the spinner keeps turning until
        // dismissLoadingDialog calls setRefreshing(false).
        swipeLay.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                xzPresenter.action_reload();
            }
        });

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initWebView() {

        // Configured once per fragment, from onStart, before the presenter exists.
        WebSettings webSettings = mWebView.getSettings();

        // 优先使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setJavaScriptEnabled(true);
        // File and content access are allowed, while file URLs may not read other file URLs.
        webSettings.setAllowFileAccess(true);
        mWebView.getSettings().setAllowContentAccess(true);
        mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(false);          //不支持缩放

        // 提高渲染优先级
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 开启DOM存储
        webSettings.setDomStorageEnabled(true);
        // 开启数据库存储
        webSettings.setDatabaseEnabled(true);
        // 启用地理定位
        webSettings.setGeolocationEnabled(true);
        // 启用应用缓存
        webSettings.setAppCacheEnabled(true);

        // The callback's dy is the vertical scroll offset. At 0 the page is at the top, so refresh
        // is re-enabled if the page allows it; at any other offset refresh is turned off only when
        // bFinishClosing is set.
        mWebView.setOnScrollChangedCallback(new MyWebView.OnScrollChangedCallback(){
            @Override
            public void onScroll(int dx,int dy){
                mWebT = dy;
                if(dy == 0){
                    if (isSwipeEnable)
                        swipeLay.setEnabled(true);
                }else {
                    if (bFinishClosing){
                        swipeLay.setEnabled(false);
                    }
                }
            }
        });
        // Returns false for every event, so the web view still gets all touches. The listener only
        // switches the refresh layout on or off around them.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        //记录触摸点坐标
                        mPosX = event.getX();
                        mPosY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        //获取到距离差
                        float dx= event.getX()-mPosX;
                        float dy = event.getY() - mPosY;
                        //通过距离差判断方向
                        if (Math.abs(dx) > Math.abs(dy)){
                            swipeLay.setEnabled(false);
                        }else {
                            if (mWebT == 0){
                                if (isSwipeEnable)
                                    swipeLay.setEnabled(true);
                            }
                        }
                        break;
                }
                return  false;
            }
        });

        // Downloads are not handled in-app; the URL is handed to the system as ACTION_VIEW in a
        // new task.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                LogUtils.d("shouldOverrideUrlLoading: " + url );
                if (url.startsWith("mailto:") || url.startsWith("geo:")|| url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                if (url.startsWith("smsto:") || url.startsWith("sms:")){
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

                return true;
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                LogUtils.d("网页开始加载");
                super.onPageStarted(webView, s, bitmap);

                // Network images stay blocked while the page loads and are unblocked in
                // onPageFinished.
                mWebView.getSettings().setBlockNetworkImage(true);
            }

            @Override
            public void onLoadResource(WebView webView, String s) {
                super.onLoadResource(webView, s);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                // The order matters: the bridge script is loaded into the finished page before
                // images are unblocked, the reload guard is cleared, and the presenter is told the
                // page is showing.
                xzPresenter.loadBridgeJs(webView);
                mWebView.getSettings().setBlockNetworkImage(false);

                if (!webView.getSettings().getLoadsImagesAutomatically()) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }

                isReload = false;
                xzPresenter.pageShow();
            }
        });

    }

    /**
     * 1. 设置底部的 topbarLay 是否显示，和待裁剪的距离长度
     * 2. 设置状态栏的背景，当 toolBar 不显示，需要设置状态栏的背景为相应 所支持的值
     * 3. 如果当前页面 为 个人中心页面且 元页面也为 index，那么需要将页面 头距离状态栏顶部 即会自动裁剪的距离增长到 17px
     * 4. 针对现有 swipelayout 加载的子 控件的可见性的刷新控制，以及位置的支持加载
     *
     */
    @Override
    public void setToolBarLayStyle(Boolean showToolBar, String bgColor) {

        // The toolbar decision depends on isUserCenter, which is set below and, once true, is
        // never reset by this class.
        LogUtils.d(M_TAG,"bToolbar: " + showToolBar + " bgColor: " + bgColor);
        // 当前页面为主页
        if (pageUrl.contains("/pages/home/index/index")){
            isUserCenter = true;
        }

        // 白色背景时将状态栏前景设为深色
        if (bgColor.equals("#ffffff") || bgColor.equals("#FFFFFF") ){

            // On Lollipop and later, the decor view gets the light status bar and
            // layout-fullscreen flags and the toolbar gets the white colour. Older versions
            // instead colour the three toolbar items white and give the toolbar row
            // Constant.topBarColor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                if (getActivity() != null){
                    getActivity().getWindow().getDecorView()
                            .setSystemUiVisibility(
                                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
                toolBarLay.setBackgroundColor(Color.parseColor(bgColor));
            } else {
                rightToolBar.setBackgroundColor(Color.parseColor(bgColor));
                leftToolBar.setBackgroundColor(Color.parseColor(bgColor));
                middleToolbar.setBackgroundColor(Color.parseColor(bgColor));
                toolBarLay.setBackgroundColor(Color.parseColor(Constant.topBarColor));
            }
        }else {
            toolBarLay.setBackgroundColor(Color.parseColor(bgColor));
        }

        // 控制当前页面是否需要显示 toolbar
        if (showToolBar && !isUserCenter){
            // 设置当前页面顶部 Toolbar padding 位置  头部顶部 距离状态栏 padding
            toolBarLay.setPadding(0, CommonUtils.getStatusBarHeight(CommonUtils.getContext()),0,0);
            /*
             * 设置刷新样式的参数
             */
            swipeLay.setProgressViewOffset(true,8,198);
            if (toolBarLay.getVisibility() != View.VISIBLE)
                toolBarLay.setVisibility(View.VISIBLE);
            xzPresenter.setToolBarMiddle();
        }else {
            // Only a URL containing both paths takes this branch, which adds 17 px of top padding
            // on notched screens and nothing otherwise. Every other URL gets padding equal to the
            // status bar height.
            if (pageUrl.contains("/pages/home/index/index") && pageUrl.contains("/pages/user/userCenter/userCenter") ){

                if (NotchUtils.hasNotchInScreen(getContext()) || NotchUtils.hasNotchInScreenAtOppo(getContext())
                        || NotchUtils.hasNotchInScreenAtVoio(getContext())){
                    fatherLay.setPadding(0,17,0,0);
                    fatherLay.setBackgroundColor(Color.parseColor(Constant.topBarColor));
                }

            }else {
                // 设置顶部 padding 位置
                fatherLay.setPadding(0, CommonUtils.getStatusBarHeight(getContext()),0,0);
                fatherLay.setBackgroundColor(Color.parseColor(Constant.topBarColor));
            }

            // The toolbar row and its divider are hidden together, so the root layout's padding
            // alone keeps content below the status bar.
            toolBarLay.setVisibility(View.GONE);
            lineToolBar.setVisibility(View.GONE);
            /*
             * 设置刷新样式的参数
             */
            swipeLay.setProgressViewOffset(true,78,199);
        }
    }

    /**
     * 在 toolbar 左侧或右侧加载图标
     */
    @Override
    public void loadImageOnToolBar(String imageUrl,PageWebFilterType type){

        // imageUrl is treated as a path relative to XzConfig.xzQiNiuUrl and simply appended to it.
        // Types other than the two icon types are ignored.
        if (type == PageWebFilterType.PAGE_WEB_LEFT_ICON){
            GlideApp.with(getContext())
                    .asBitmap()
                    .load(XzConfig.xzQiNiuUrl+imageUrl)
                    .into(leftImageToolBar);
            if (leftImageToolBar.getVisibility() != View.VISIBLE){
                leftImageToolBar.setVisibility(View.VISIBLE);
            }
        }else if (type == PageWebFilterType.PAGE_WEB_RIGHT_ICON){
            GlideApp.with(getContext())
                    .asBitmap()
                    .load(XzConfig.xzQiNiuUrl+imageUrl)
                    .into(rightImgToolBar);
            if (rightImgToolBar.getVisibility() != View.VISIBLE){
                rightImgToolBar.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void displayTextOnToolBar(String text, String textColor, PageWebFilterType type){

        // textColor goes through Color.parseColor, so it must be a colour string that method
        // accepts. Any other type leaves both labels untouched.
        if (type == PageWebFilterType.PAGE_WEB_LEFT_TEXT){
            leftTextToolBar.setText(text);
            leftTextToolBar.setTextColor(Color.parseColor(textColor));
            if (leftTextToolBar.getVisibility() != View.VISIBLE)
                leftTextToolBar.setVisibility(View.VISIBLE);
        }else if (type == PageWebFilterType.PAGE_WEB_RIGHT_TEXT){
            rightTextToolBar.setText(text);
            rightTextToolBar.setTextColor(Color.parseColor(textColor));
            if (rightTextToolBar.getVisibility() != View.VISIBLE)
                rightTextToolBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setToolBarMsgNum(){}

    /**
     * 设置 topbar 消息数量提示
     */
    @Override
    public void setMessageNumber(int num){

        // Numbers from 1 to 99 are shown as digits, anything above 99 as "..", and 0 or less hides
        // the badge. For example, 120 shows "..". onToolBarMessageListener must have assigned
        // msgNum first.
        if (num > 0){
            if (msgNum.getVisibility() != View.VISIBLE)
                msgNum.setVisibility(View.VISIBLE);
            if (num > 99)
                msgNum.setText("..");
            else
                msgNum.setText(""+num);
        }else {
            if (msgNum.getVisibility() == View.VISIBLE)
                msgNum.setVisibility(View.GONE);
        }
    }

    /**
     * 修改 购物车数量
     *
     * @param num
     */
    @Override
    public void setShopCartNumber(int num) {

        // Follows the same rule as the message badge, such as 5 showing "5" and 100 showing "..".
        // onToolBarShopCartListener must have assigned shopCarNum first.
        if (num > 0){
            if (shopCarNum.getVisibility() != View.VISIBLE)
                shopCarNum.setVisibility(View.VISIBLE);
            if (num > 99)
                shopCarNum.setText("..");
            else
                shopCarNum.setText(""+num);
        }else {
            if (shopCarNum.getVisibility() == View.VISIBLE)
                shopCarNum.setVisibility(View.GONE);
        }

    }

    @Override
    public void onToolBarClickEvent(PageWebFilterType type, String jsStr ) {

        // An empty jsStr only shows a toast and leaves the current click listeners in place.
        if (TextUtils.isEmpty(jsStr)){
            ToastUtils.showTop(getContext(),"缺少参数");
        }else{
            // The share types run jsStr as script through the presenter on click, while
            // PAGE_WEB_RIGHT and PAGE_WEB_LEFT treat jsStr as a link opened by onViewClickEvent.
            // Any other type changes nothing.
            if (type == PageWebFilterType.PAGE_WEB_LEFT_SHARE_JS ){
                leftToolBar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        xzPresenter.appCallJs(jsStr);
                    }
                });
            }else if (type == PageWebFilterType.PAGE_WEB_RIGHT_SHARE_JS){
                rightToolBar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        xzPresenter.appCallJs(jsStr);
                    }
                });
            }else if (type == PageWebFilterType.PAGE_WEB_RIGHT){
                onViewClickEvent(rightToolBar,jsStr);
            }else if (type == PageWebFilterType.PAGE_WEB_LEFT){
                onViewClickEvent(leftToolBar,jsStr);
            }
        }
    }

    @Override
    public void onToolBarBackButtonListener(PageWebFilterType type,String jsStr){

        // Any type other than PAGE_WEB_LEFT_BACK wires the right item.
        if (type == PageWebFilterType.PAGE_WEB_LEFT_BACK){
            leftToolBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onButtonBack(false);
                }
            });

        }else {
            rightToolBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onButtonBack(false);
                }
            });
        }
    }

    @Override
    public void onToolBarMessageListener(PageWebFilterType type, String jsStr) {

        // The chosen side also decides which badge later setMessageNumber calls update. A second
        // call for the other side re-points msgNum there.
        if (type == PageWebFilterType.PAGE_WEB_LEFT){
            msgNum = toolbarNumLeft;
            onViewClickEvent(leftToolBar,jsStr);
        }else if(type == PageWebFilterType.PAGE_WEB_RIGHT){
            msgNum = toolbarNumRight;
            onViewClickEvent(rightToolBar,jsStr);
        }

    }

    @Override
    public void onToolBarShopCartListener(PageWebFilterType type, String jsStr) {

        // The same as the message badge. If messages and cart are both put on one side, msgNum and
        // shopCarNum end up pointing at the same TextView.
        if (type == PageWebFilterType.PAGE_WEB_LEFT){
            shopCarNum = toolbarNumLeft;
            onViewClickEvent(leftToolBar,jsStr);
        }else if (type == PageWebFilterType.PAGE_WEB_RIGHT){
            shopCarNum = toolbarNumRight;
            onViewClickEvent(rightToolBar,jsStr);
        }

    }

    @Override
    public void onBackMainPageListener(PageWebFilterType type, int menuTabIndex) {

        // Pages opened with bPageAct false keep whatever click listener the item already had.
        if (bPageAct == false)
            return;

        if (type == PageWebFilterType.PAGE_WEB_RIGHT_BACK_HOME){

            rightToolBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonBackMainPage(menuTabIndex);
                }
            });
        }else if (type == PageWebFilterType.PAGE_WEB_LEFT_BACK_HOME){

            leftToolBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonBackMainPage(menuTabIndex);
                }
            });

        }

    }

    /**
     * 处理点击以后开启新页面
     * @param view
     * @param href
     */
    private void onViewClickEvent(View view, String href){

        String hrefUrl = !href.startsWith("http") ? XzConfig.baseUrl+href : href;
        view.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        onButtonPressed(hrefUrl, "");
                    }
                }
        );
    }

    @Override
    public void initToolBarLeft(boolean backIcon) {

        // The back arrow appears only when the page asks for it and bPageAct is true; otherwise a
        // visible arrow is hidden.
        if (backIcon && bPageAct){
            if (backToolBar.getVisibility() != View.VISIBLE)
                backToolBar.setVisibility(View.VISIBLE);

            backToolBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonBack(false);
                }
            });
        }else if (backToolBar.getVisibility() == View.VISIBLE){
            backToolBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void initToolBarMiddleSearch(String placeholder, String href) {

        if (middleSearch.getVisibility() != View.VISIBLE ){
            middleSearch.setVisibility(View.VISIBLE);
        }

        if (titleToolBar.getVisibility() == View.VISIBLE ){
            titleToolBar.setVisibility(View.GONE);
        }

        middleSearchTitle.setText(placeholder);
        // The search bar's background must be a GradientDrawable for this cast. Alpha 155 out of
        // 255 makes it partly see-through, and the corner radius is 10 px.
        GradientDrawable background = (GradientDrawable)middleSearch.getBackground();
        background.setAlpha(155);
        background.setCornerRadius(10);
        middleSearchTitle.setTextColor(ContextCompat.getColor(getContext(),R.color.color_gray_666));

        // 进行 url 判断解析，是否需要拼接绝对路径
        String hrefUrl = !href.startsWith("http") ? XzConfig.baseUrl+href : href;
        middleSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonPressed(hrefUrl, "");
            }
        });

    }

    @Override
    public void initToolBarMiddleTitle(String title, String textColor) {

        // Title and search bar take the same middle slot, so showing one hides the other, as
        // initToolBarMiddleSearch does the other way round.
        if (middleSearch.getVisibility() == View.VISIBLE ){
            middleSearch.setVisibility(View.GONE);
        }

        if (titleToolBar.getVisibility() != View.VISIBLE) {
            titleToolBar.setVisibility(View.VISIBLE);
        }

        LogUtils.d(M_TAG,"middleTitle: "  + title );
        titleToolBar.setText(title);
        titleToolBar.setTextColor(Color.parseColor(textColor));
    }

    @Override
    public void defaultBackButton(String textColor) {
        // Unlike initToolBarLeft, this needs only bPageAct, and it also colours the arrow with
        // textColor.
        if (bPageAct){
            if (backToolBar.getVisibility() != View.VISIBLE){
                backToolBar.setVisibility(View.VISIBLE);
            }
            backToolBar.setTextColor(Color.parseColor(textColor));
            backToolBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onButtonBack(false);
                }
            });

        }else {
            if (backToolBar.getVisibility() == View.VISIBLE){
                backToolBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public WebViewJavascriptBridge initBridge(PageWebPresenter.UserServerHandler handler) {

        LogUtils.d(M_TAG,"webView: " + (mWebView == null));
        // The bridge is built on the current mWebView, so this must run after initView; the log
        // line shows whether the web view was still null.
        return new WebViewJavascriptBridge(getActivity(),mWebView,handler);
    }

    @Override
    public void webViewLoadHtmlData(HtmlDataBean bean) {
        // Relative resources in the HTML resolve against the bean's base URL; the history URL is
        // null.
        mWebView.loadDataWithBaseURL(bean.getBaseUrl(),bean.getData(),
                "text/html","UTF-8",null);
    }

    /**
     * 进行页面的跳转事件
     * @param stringUri
     * @param data 一些特定的参数
     */
    @Override
    public void xzAction_href(String stringUri, String data) {
        onButtonPressed(stringUri,data);
    }

    /**
     * 打开内置浏览器
     * @param url
     */
    @Override
    public void xzAction_gotoBrowser(String url) {
        /**
         * 这个是提供最直接的方法，打开 内嵌的浏览器，避免每个页面都要去判断 javascript 类型
         */
        Intent intent = new Intent(getActivity(), CustomBrowserActivity.class);
        // The browser receives the URL and this fragment's fromAdAct flag.
        intent.putExtra(Constant.PAGE_URL,url);
        intent.putExtra(Constant.XZ_FROM_ADVERT,fromAdAct);

        getActivity().startActivity(intent);

    }

    @Override
    public void xzAction_IntentMap(Bundle bundle) {
        onButtonIntentMap(bundle);
    }

    /**
     * 关闭指定索引的页面
     */
    @Override
    public void xzAction_closeSpecifiedPage(int pageIndex) {

        // 标签页面不需要处理
        if (bPageAct){
            // Only fragments with bPageAct true forward the removal; for others the call does
            // nothing.
            onRemoveFragment(pageIndex);
        }
    }

    /**
     * 返回并且，刷新新页面
     */
    @Override
    public void xzAction_backAndRefresh() {
        onBackAndRefreshPage();
        setToolBarMsgNum();
    }

    @Override
    public void xzAction_back() {
        onButtonBack(false);
    }

    @Override
    public void xzAction_backDelta(int delta) {
        onButtonDeltaBack(delta);
    }

    /**
     * 根据 type 选择关闭或开启 slide layout
     */
    @Override
    public void xzAction_operaSlideLayout(SlideLayoutFilterType type) {
        // Forwards the open or close request to the host; nothing happens when detached.
        if (mListener != null){
            mListener.onOpenOrCloseSlideLayout(type);
        }
    }

    @Override
    public void xzAction_backMain(int menuTabIndex) {
        onButtonBackMainPage(menuTabIndex);
    }

    /**
     * 弹出省市区选择框，选择结果回调给 js
     */
    @Override
    public void xzAction_areaSelect() {
        // One address popup is shared with xzAction_areaSecondarySelect; the three-level or
        // two-level mode is set again on each call.
        if (mChangeAddressPopupWindow == null){
            mChangeAddressPopupWindow = new ChangeAddressPopupWindow(getActivity());
        }
        mChangeAddressPopupWindow.setTwoSelectCity(false);
        // The popup is anchored at the bottom of the web view, and the dim overlay fades in
        // together with it.
        mChangeAddressPopupWindow.showAtLocation(mWebView, Gravity.BOTTOM,0,0);
        trans.setAnimation(AnimationUtils.loadAnimation(getContext(),R.anim.alpha_window));
        trans.setVisibility(View.VISIBLE);
        mChangeAddressPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                trans.setAnimation(AnimationUtils.loadAnimation(getContext(),R.anim.alpha_window_go));
                trans.setVisibility(View.GONE);
            }
        });

         // A choice is reported as
         // {"data":{"code":c,"value":"P-C-D"},"success":true,"errorMassage":""}. If building the
         // JSON throws, an empty string is still sent to the page.
         mChangeAddressPopupWindow.setAddressChangeListener(new ChangeAddressPopupWindow.OnAddressCListener() {
            @Override
            public void onClick(String province, String city, String district,String code) {
                JSONObject jsonObject = new JSONObject();
                String jsCallBack = "";
                try {
                    jsonObject.put("code",code);
                    jsonObject.put("value",province + "-" + city + "-" + district);
                    jsCallBack = "{\"data\":" + jsonObject.toString()
                            + ",\"success\":true, \"errorMassage\":\"\"}";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                XzConfig.myJsCallBack(jsCallBack);
                 // The popup is told to animate out after the result is sent.
                 mChangeAddressPopupWindow.setAnimationUpOut();
            }
        });

    }

    /**
     * 弹出省市两级选择框，选择结果回调给 js
     */
    @Override
    public void xzAction_areaSecondarySelect() {
        if (mChangeAddressPopupWindow == null){
            mChangeAddressPopupWindow = new ChangeAddressPopupWindow(getContext());
        }
        // In two-level mode the callback sends a bare {"id":i,"name":"P-C"} with no success
        // wrapper and leaves the district out.
        mChangeAddressPopupWindow.setTwoSelectCity(true);
        mChangeAddressPopupWindow.showAtLocation(mWebView, Gravity.BOTTOM,0,0);
        trans.setAnimation(AnimationUtils.loadAnimation(getContext(),R.anim.alpha_window));
        trans.setVisibility(View.VISIBLE);
        mChangeAddressPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                trans.setAnimation(AnimationUtils.loadAnimation(getContext(),R.anim.alpha_window_go));
                trans.setVisibility(View.GONE);
            }
        });
        mChangeAddressPopupWindow.setAddressChangeListener(new ChangeAddressPopupWindow.OnAddressCListener() {
            @Override
            public void onClick(String province, String city, String district,String id) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("id",id);
                    jsonObject.put("name",province+"-"+city);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                XzConfig.myJsCallBack(jsonObject.toString());
                mChangeAddressPopupWindow.setAnimationUpOut();
            }
        });

    }

    /**
     *  可以传入自定义的字符串，即进行解析成为相应的 options
     * @param data
     */
    @Override
    public void xzAction_fancySelect(String data) {
        if (mChangeDataPopupWindow == null){
            mChangeDataPopupWindow = new ChangeDataPopupWindow(getContext());
        }
        // If the popup rejects the data string, nothing is shown, and no listeners or overlay are
        // set.
        if (!mChangeDataPopupWindow.setChangeData(data))
            return;
        mChangeDataPopupWindow.showAtLocation(mWebView,Gravity.BOTTOM,0,0);

        trans.setAnimation(AnimationUtils.loadAnimation(getContext(),
                R.anim.alpha_window));
        trans.setVisibility(View.VISIBLE);
        mChangeDataPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                trans.setAnimation(AnimationUtils.loadAnimation(getContext(),R.anim.alpha_window_go));
                trans.setVisibility(View.GONE);
            }
        });

        // The chosen value is wrapped as {"data":{"value":v},"success":true,"errorMassage":""};
        // the type argument is not used.
        mChangeDataPopupWindow.setDataChangeListener(new ChangeDataPopupWindow.OnDataChangeListener() {
            @Override
            public void onDataChange(String type, String value) {
                JSONObject jsonObject = new JSONObject();
                String jsCallBack = "";
                try {
                    jsonObject.put("value",value);
                    jsCallBack = "{\"data\":" + jsonObject.toString()
                            + ",\"success\":true, \"errorMassage\":\"\"}";
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                LogUtils.d("AppCallJs: " + jsCallBack);
                XzConfig.myJsCallBack(jsCallBack);
                mChangeDataPopupWindow.setAnimationUpOut();
            }
        });

    }

    /**
     * 默认就是今天的，如果之后 不需要 bridge 控制，那么就把 bridge 中的 data 由 string 转变为 数字
     * 输入时间
     */
    @Override
    public void xzAction_dateSelect(Long currentTime) {
        // The date type is set only when the popup is first created; later calls change only the
        // current time.
        if (datePopupWindow == null){
            datePopupWindow = new MyDatePopupWindow(getContext());
            datePopupWindow.setDateType();
        }
        datePopupWindow.setCurrentTime(currentTime);
        datePopupWindow.showAtLocation(mWebView,Gravity.BOTTOM,0,0);

        trans.setAnimation(AnimationUtils.loadAnimation(getContext(),
                R.anim.alpha_window));
        trans.setVisibility(View.VISIBLE);
        datePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                trans.setAnimation(AnimationUtils.loadAnimation(getContext(),R.anim.alpha_window_go));
                trans.setVisibility(View.GONE);
            }
        });

        datePopupWindow.setMyDateChangeListener(new MyDatePopupWindow.OnMyDateChangeListener() {
            @Override
            public void onMyDateChange(String result) {
                // An empty result sends nothing to the page, and this listener does not close the
                // popup.
                if (!TextUtils.isEmpty(result)){
                    JSONObject jsonObject = new JSONObject();
                    String jsCallBack = "";
                    try {
                        jsonObject.put("value",result);
                        jsCallBack = "{\"data\":" + jsonObject.toString() + ",\"success\":true, \"errorMassage\":\"\"}";
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    LogUtils.d("AppCallJs: " + jsCallBack);
                    XzConfig.myJsCallBack(jsCallBack);

                }
            }
        });
    }

    /**
     *  日期选择
     *  data 中 future 为 1 时传入 true，value 为初始日期
     */
    @Override
    public void xzAction_dateSelect(JSONObject jsonObject) {

        try {
            // Expects the payload under "data". If that key is missing or not an object, the catch
            // below skips the picker completely.
            jsonObject = jsonObject.getJSONObject("data");
            boolean isFutureVisible = false;
            if (jsonObject.has("future") && jsonObject.getInt("future") == 1){
                isFutureVisible = true;
            }
            // The "future" flag is used only when the picker is first built, so later calls with a
            // different value keep the first setting.
            if (datePickerPopupWindow == null){
                datePickerPopupWindow = new DatePickerPopupWindow(getActivity(),isFutureVisible);
                datePickerPopupWindow.setAnimationUpIn();
            }

            datePickerPopupWindow.showAtLocation(mWebView,Gravity.BOTTOM,0,0);

            trans.setAnimation(AnimationUtils.loadAnimation(getContext(),
                    R.anim.alpha_window));
            trans.setVisibility(View.VISIBLE);
            datePickerPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    trans.setAnimation(AnimationUtils.loadAnimation(getContext(),R.anim.alpha_window_go));
                    trans.setVisibility(View.GONE);
                }
            });

            // 输入初始时间
            if (jsonObject.has("value") && !TextUtils.isEmpty(jsonObject.getString("value"))){
                String[] split = jsonObject.getString("value").split("-");
                LogUtils.d("AppCallJs: " + TextUtils.join(" ", split));
                datePickerPopupWindow.setCurrentDate(split);
            }else {
                datePickerPopupWindow.setCurrentDate(null);
            }


            datePickerPopupWindow.setChangeDateListener(new DatePickerPopupWindow.OnBirthListener() {
                @Override
                public void onClick(String year, String month, String day) {

                    StringBuilder sb = new StringBuilder();
                    // Drops the last character of each year, month and day string before joining
                    // them with "-"; for example, a five-character year string keeps its first
                    // four characters.
                    sb.append(year.substring(0,year.length() - 1));
                    sb.append("-");
                    sb.append(month.substring(0,month.length() - 1));
                    sb.append("-");
                    sb.append(day.substring(0,day.length()-1));

                    // A non-empty result is sent to the page wrapped as
                    // {"data":{"value":...},"success":true,"errorMassage":""}.
                    if (!TextUtils.isEmpty(sb.toString())){
                        JSONObject jsonObject = new JSONObject();
                        String jsCallBack = "";
                        try {
                            jsonObject.put("value",sb.toString());
                            jsCallBack = "{\"data\":" + jsonObject.toString() + ",\"success\":true, \"errorMassage\":\"\"}";
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        LogUtils.d("AppCallJs: " + jsCallBack + " ; sb: " + sb.toString());
                        XzConfig.myJsCallBack(jsCallBack);
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 默认就是今天的，如果之后 不需要 bridge 控制，那么就把 bridge 中的 data 由 string 转变为 数字
     */
    @Override
    public void xzAction_timeSelect(Long currentTime) {
        // Works like the date version, except the popup is set to time type when first created and
        // reused after that.
        if (timePopupWindow == null){
            timePopupWindow = new MyDatePopupWindow(getContext());
            timePopupWindow.setTimeType();
        }
        timePopupWindow.setCurrentTime(currentTime);
        timePopupWindow.showAtLocation(mWebView,Gravity.BOTTOM,0,0);

        trans.setAnimation(AnimationUtils.loadAnimation(getContext(),
                R.anim.alpha_window));
        trans.setVisibility(View.VISIBLE);
        timePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                trans.setAnimation(AnimationUtils.loadAnimation(getContext(),R.anim.alpha_window_go));
                trans.setVisibility(View.GONE);
            }
        });

        timePopupWindow.setMyDateChangeListener(new MyDatePopupWindow.OnMyDateChangeListener() {
            @Override
            public void onMyDateChange(String result) {
                if (!TextUtils.isEmpty(result)){
                    JSONObject jsonObject = new JSONObject();
                    String jsCallBack = "";
                    try {
                        jsonObject.put("value",result);
                        jsCallBack = "{\"data\":" + jsonObject.toString() + ",\"success\":true, \"errorMassage\":\"\"}";
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    LogUtils.d("AppCallJs: " + jsCallBack);
                    XzConfig.myJsCallBack(jsCallBack);
                }
            }
        });
    }

    /**
     * 显示加载中的圆圈
     */
    @Override
    public void showLoadingDialog() {
        // The tip is shown only when it is hidden and the pull-to-refresh spinner is not running,
        // so the two loading indicators never show together.
        if (tipLay != null && tipLay.getVisibility() != View.VISIBLE && (swipeLay == null || !swipeLay.isRefreshing())){
            tipLay.setAnimation(AnimationUtils.loadAnimation(getContext(),R.anim.alpha_scale_loading));
            tipLay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void dismissLoadingDialog() {
        // Stops both indicators, whichever one started the load, and ends the reload guard.
        isReload = false;
        if (swipeLay != null &&  swipeLay.isRefreshing()){
            swipeLay.setRefreshing(false);
        }
        if (tipLay != null && tipLay.getVisibility() == View.VISIBLE){
            // The tip fades out only if it is visible, so calling this when nothing is loading is
            // harmless.
            tipLay.setAnimation(AnimationUtils.loadAnimation(getContext(),R.anim.alpha_scale_loading_go));
            tipLay.setVisibility(View.GONE);
        }
    }

    /**
     * 向 activity 请求权限
     */
    @Override
    public void xzAction_permissions(String[] permissions, PermissionGrantListener listener) {
        // The host asks for the permissions and reports back through the listener; a detached
        // fragment drops the request.
        if (mListener != null){
            mListener.onRequestNeedPermission(permissions,listener);
        }
    }

    /**
     * 跳转到 geofence page
     */
    @Override
    public void xzAction_fence(String extra) {
        // Starts the fence screen directly from this fragment's activity with extra under
        // Constant.fenceData; the host listener is not involved.
        Intent intent = new Intent(getActivity(), FenceActivity.class);
        intent.putExtra(Constant.fenceData,extra);
        getActivity().startActivity(intent);
    }

    @Override
    public void xzAction_removeUpperPage(int pageIndex) {

    }

    @Override
    public void setPresenter(Object presenter) {
    }

    /**
     * 收到刷新事件，tag 与当前 fragment 匹配时刷新页面
     * @param pageRefresh
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPageRefresh(PageRefresh pageRefresh) {

        // Both branches refresh only the fragment whose tag matches the event. In PageActivity the
        // fragment's tag must be non-null; elsewhere the event's tag must be non-null, because
        // that is the side equals is called on.
        if (getActivity() instanceof PageActivity){
            if (getTag().equals(pageRefresh.getTag())){
                LogUtils.d("onEventHandlerReturnedData", pageUrl + " page " + "收到数据：" + pageRefresh.getTag());
                xzPresenter.pageShow();
            }
        }else {
            LogUtils.d("onEventHandlerReturnedData", getTag() + " main page: " + pageUrl);
            if (pageRefresh.getTag().equals(getTag()))
                xzPresenter.pageShow();
        }

    }

    /**
     * tag 与当前 fragment 匹配时重新解析页面并刷新消息数量
     * @param currentPageBean
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCurrentPage(CurrentPageBean currentPageBean){
        // The matching fragment re-parses its page URL and then refreshes the toolbar message
        // count, in that order.
        if (getTag().equals(currentPageBean.tag)){
            xzPresenter.onParsingPageUrl();
            xzPresenter.toRefreshToolbarMsgNum();
        }
    }

    /**
     * 登录或退出后，除事件中 tag 对应的页面外，其它页面重新解析
     * @param signPageRefresh
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSignInOrOutRefresh(PageWebPresenter.SignPageRefresh signPageRefresh){

        LogUtils.d( "pageUrl: " + pageUrl + " ; SignPageRefresh tag: " + getTag() + " ; " + signPageRefresh.getFragTag());
        // Every registered fragment except the one named by the event re-parses its page; the
        // sender is left alone.
        if (!getTag().equals(signPageRefresh.getFragTag())){
            xzPresenter.onParsingPageUrl();
        }

    }

    /**
     * 处理返回的数据，tag 匹配且存在对话框桥接数据时回调给 js
     *
     * @param returnedData
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventHandlerReturnedData(ReturnedData returnedData){

        // The stored bridge result is delivered only to the fragment with the event's tag, and
        // only when the dialog bridge flag is set, the string is non-empty and the presenter's
        // BRIDGE_FROM equals this page's URL.
        if (getActivity() instanceof PageActivity){
            if (getTag().equals(returnedData.getFragmentTag())){
                LogUtils.d("onEventHandlerReturnedData", "收到数据：" + returnedData.getFragmentTag());
                if ( Constant.IS_DIALOG_BRIDGE && !TextUtils.isEmpty(Constant.dialogBridgeStr) && xzPresenter.BRIDGE_FROM.equals(pageUrl)){
                    try {
                        // The stored JSON gets "success" true and an empty "errorMessage" before
                        // it is sent to the page. If parsing throws, the flags and string are left
                        // unchanged, so a later event tries the same string again.
                        JSONObject jsonObject = new JSONObject(Constant.dialogBridgeStr);
                        jsonObject.put("success",true);
                        jsonObject.put("errorMessage","");
                        String jsonStr = jsonObject.toString();
                        xzPresenter.appCallJs(jsonStr);
                        // Clearing the shared string makes sure a later ReturnedData event does
                        // not deliver the same result again; clearing the flag lets navigateBack
                        // take its delta again.
                        Constant.dialogBridgeStr = "";
                        Constant.IS_DIALOG_BRIDGE_REFRESH = true;
                        Constant.IS_DIALOG_BRIDGE = false;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }else{
                LogUtils.d("onEventHandlerReturnedData", "不是上一页");
            }
        }else {
            // Hosts other than PageActivity use the same tag and bridge checks, with an extra log
            // of the JSON that is sent; a non-matching tag is ignored without a log.
            if (getTag().equals(returnedData.getFragmentTag())){
                LogUtils.d(pageUrl + ": " + (getActivity() instanceof MainActivity));

                if ( Constant.IS_DIALOG_BRIDGE && !TextUtils.isEmpty(Constant.dialogBridgeStr) && xzPresenter.BRIDGE_FROM.equals(pageUrl)){
                    try {
                        JSONObject jsonObject = new JSONObject(Constant.dialogBridgeStr);
                        jsonObject.put("success",true);
                        jsonObject.put("errorMessage","");
                        String jsonStr = jsonObject.toString();
                        LogUtils.d("onEventHandlerReturnedData", "jsonStr: " + jsonStr);
                        xzPresenter.appCallJs(jsonStr);
                        // The same clearing as the PageActivity branch: the string is emptied and
                        // the flags flipped so the result is delivered only once.
                        Constant.dialogBridgeStr = "";
                        Constant.IS_DIALOG_BRIDGE_REFRESH = true;
                        Constant.IS_DIALOG_BRIDGE = false;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     *  需要 activity 主动分发到响应的 page fragment 做 响应的处理
     */
    public interface OnFragmentPageWebListener {
        /*
         * 打开新页面
         */
        void onFragmentPageWeb(Bundle bundle);
        /*
         * 打开地图
         */
        void onFragmentIntentMap(Bundle bundle);
        /*
         * slidelayout open or close
         */
        void onOpenOrCloseSlideLayout(SlideLayoutFilterType type);
        /*
         * activity 之间页面跳转，需要 mainactivity 处理所有的，因为这样可以保持
         * 回退的逻辑和 tab 切换同步
         */
        void onBackMainPage(int menuTabIndex);
        /*
         * 返回上一页
         */
        void onBackButtonEvent(boolean onlyFragBack);
        /**
         * 依靠差值 向后  或者向前 返回
         * @param index
         */
        void onBackDeltaEvent(int index);
        /**
         * 关闭指定的页面
         * @param index
         */
        void onRemoveSpecifiedFragment(int index);
        /**
         * 返回并刷新页面
         */
        void onBackAndRefreshToAct();
        /**
         * 向主 activity 请求权限
         */
        void onRequestNeedPermission(String[] permissions,PermissionGrantListener listener);
        /**
         * Response to Return data
         */
        void onResponseReturnData(ReturnedData data);
    }


}
