/*
 * Lets the user pick a place and returns it to the caller: the screen lists common addresses
 * passed in as JSON, AMap input tips while typing, and AMap POI search results. onCreate runs
 * initView, which wires the list and buttons, and then init, which starts location, parses the
 * common addresses and fires a nearby POI search. tipList, resultList and addressList are shared
 * by reference with the two adapters. onGetInputtips and onPoiSearched each attach their own
 * adapter and set isResult, so whichever callback arrives last decides what the list shows. A
 * tapped row or the current-location label puts lat, lng, city and address extras into the result
 * with Constant.SELECT_CITY_RESULT and finishes.
 */
package com.jalnofen.www.selectCity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.jalnofen.www.BaseActivity;
import com.jalnofen.www.R;
import com.jalnofen.www.data.Constant;
import com.jalnofen.www.data.modelBean.Address;
import com.jalnofen.www.selectCity.adapter.SearchResultAdapter;
import com.jalnofen.www.selectCity.adapter.SearchTipsAdapter;
import com.jalnofen.www.utils.CommonUtils;
import com.jalnofen.www.utils.LogUtils;
import com.jalnofen.www.utils.MyGetCurrentLocationUtils;
import com.umeng.analytics.MobclickAgent;
import com.zaaach.citypicker.CityPicker;
import com.zaaach.citypicker.adapter.OnPickListener;
import com.zaaach.citypicker.model.City;
import com.zaaach.citypicker.model.HotCity;
import com.zaaach.citypicker.model.LocatedCity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectAreaActivity extends BaseActivity implements AMap.InfoWindowAdapter, Inputtips.InputtipsListener, PoiSearch.OnPoiSearchListener{

    /**
     * Filled by the location callback or by a row tap; cityPoi is returned as the "address" extra
     * and cityAddress as the "city" extra.
     */
    String cityPoi;
    String cityAddress;

    public String requestData;
    public String requestUrl;

    private View infoContent;
    private MyGetCurrentLocationUtils currentLocationUtils;
    private double mLat,mLon;
    private String TAG = "MapFragmentInfo";
    private Inputtips inputTips;
    private InputtipsQuery inputQuery;
    private PoiSearch poiSearch;
    private PoiSearch.Query query;

    LinearLayout relLayMap;                 //activity的根布局
    private EditText inputSearch;           //关键字搜索框
    public TextView backView;               //返回按钮
    private TextView delText;               //搜索框清零按钮
    private ListView searchList;            //搜索结果列表
    private SearchTipsAdapter searchTipsAdapter;        //搜索提示适配器
    private SearchResultAdapter searchResultAdapter;        //搜索结果适配器
    private List<Tip> tipList;              //搜索提示数据源
    private List<PoiItem> resultList;       //poi搜索结果数据源
    LatLng latLng;                          //当前点的坐标
    /**
     * Starts as the default code, is replaced by the AMap city code on a location fix, and by a
     * city name after a city-picker choice; both tip and POI queries take it as their city
     * argument.
     */
    private String cityCode = Constant.DEFAULT_CITY_CODE;              //当前城市编码
    private TextView tvCurrentLoc;          //当前定位到的地址
    /**
     * True while searchResultAdapter is attached and false while searchTipsAdapter is; the
     * row-click handler uses it to choose which list a position maps into.
     */
    private boolean isResult = false;
    private TextView title, snippet;
    private FragmentManager fragmentManager;
    private TextView tvCityName;                    //切换城市按钮
    private List<HotCity> hotCities;
    private InputMethodManager imm;          //调用软键盘
    /**
     * Filled once in init and never cleared, so both adapters always start with the same
     * common-address rows.
     */
    private List<Address> addressList = new ArrayList<>();   //常用地址



    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //状态栏浅色模式并保持布局稳定
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_select_area);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // Kept for the CityPicker dialog opened from the city label.
        fragmentManager = getSupportFragmentManager();
        // initView must run first: init calls tvCurrentLoc.setText and
        // searchTipsAdapter.notifyDataSetChanged, and both objects are created in initView.
        initView();
        init();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        tvCurrentLoc = findViewById(R.id.currentLocation_selectAreaAct);
        relLayMap = findViewById(R.id.relLay_mapAct);
        tvCityName = findViewById(R.id.cityName_selectAreaAct);

        //解决沉浸式状态栏遮挡头部布局
        relLayMap.setPadding(0, CommonUtils.getStatusBarHeight(CommonUtils.getContext()), 0, 0);

        backView =  findViewById(R.id.back_mapAct);
        inputSearch =  findViewById(R.id.inputSearch_mapAct);
        searchList =  findViewById(R.id.searchList_mapAct);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_keepstate, R.anim.push_right_out);
            }
        });

        // The lists exist before the adapters because each adapter is handed these same instances;
        // later clear/addAll calls show up through notifyDataSetChanged or setAdapter.
        tipList = new ArrayList<>();
        resultList = new ArrayList<>();

        searchTipsAdapter = new SearchTipsAdapter(SelectAreaActivity.this, addressList, tipList);
        searchResultAdapter = new SearchResultAdapter(SelectAreaActivity.this, addressList, resultList);

        // The tips adapter is attached first, which matches isResult starting as false.
        searchList.setAdapter(searchTipsAdapter);


        // Both adapters lay out rows as the common addresses at 0..n-1, a "常用地址" header at n, and
        // search rows from n+1; with 2 addresses, position 2 is the header and position 3 is
        // search row 0.
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isResult) {
                    //展示POI搜索结果
                    if ((resultList.size() <= 0 || position >= addressList.size() + 1 + resultList.size()) && (addressList == null || addressList.size() == 0)) {
                        return;
                    } else if (position >= addressList.size() + 1) {//搜索的地址结果
                        // Subtracts the address rows and the header: with 2 addresses, position 5
                        // reads resultList.get(2).
                        PoiItem item = resultList.get(position - addressList.size() - 1);
                        LatLonPoint point = item.getLatLonPoint();
                        // A row without coordinates cannot fill the lat/lng extras, so the tap
                        // does nothing.
                        if (point == null) {
                            return;
                        }
                        latLng = new LatLng(point.getLatitude(), point.getLongitude());
                        // The returned address joins the city name, the district (ad name) and the
                        // snippet, while the POI title becomes the city extra.
                        cityPoi = item.getCityName()+item.getAdName()+item.getSnippet();
                        cityAddress = item.getTitle();
                    } else if (position == addressList.size()) {//点击的是“常用地址”文字
                        return;
                    } else {//常用地址
                        Address addressBean = addressList.get(position);
                        latLng = new LatLng(addressBean.getLat(), addressBean.getLng());
                        cityPoi = addressBean.getAddressInfo();
                        cityAddress = addressBean.getAddress();
                    }
                } else {//展示输入提示结果
                    // Tip rows use the same layout as POI rows, offset by the address count plus
                    // the header.
                    if (position >= addressList.size() + 1 + tipList.size()) {
                        return;
                    } else if (position >= addressList.size()+1) {//搜索的地址结果
                        Tip tip = tipList.get(position - addressList.size()-1);
                        LatLonPoint point = tip.getPoint();
                        if (point == null) {
                            return;
                        }
                        latLng = new LatLng(point.getLatitude(), point.getLongitude());
                        cityPoi = tip.getAddress();
                        cityAddress = tip.getName();
                    } else if (position == addressList.size()) {//点击的是“常用地址”文字
                        return;
                    } else {//常用地址
                        Address addressBean = addressList.get(position);
                        latLng = new LatLng(addressBean.getLat(), addressBean.getLng());
                        cityPoi = addressBean.getAddressInfo();
                        cityAddress = addressBean.getAddress();
                    }
                }

                // Reuses the launching intent, so its original extras, including the
                // common-address JSON, travel back with the new ones.
                Intent returnIntent = getIntent();
                returnIntent.putExtra("lat", latLng.latitude);
                returnIntent.putExtra("lng", latLng.longitude);
                returnIntent.putExtra("city", cityAddress);
                returnIntent.putExtra("address", cityPoi);
                // finish is overridden below, so the slide-out animation is applied here too.
                setResult(Constant.SELECT_CITY_RESULT, returnIntent);
                finish();
            }
        });

        searchKeyword();

        delText = findViewById(R.id.delIcon_mapAct);
        delText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText("") fires the watcher, which clears both lists and still sends a tip
                // request for the empty text.
                inputSearch.setText("");
                tipList.clear();
                searchTipsAdapter.notifyDataSetChanged();
            }
        });

        findViewById(R.id.search_mapAct).setOnClickListener(new View.OnClickListener() {//搜索
            @Override
            public void onClick(View v) {
                LogUtils.i(TAG , "input:"+inputSearch.getText());
                // An empty box triggers no search.
                if (TextUtils.isEmpty(inputSearch.getText().toString())) {
                    return;
                }
                pointSearch(inputSearch.getText().toString(), cityCode);
            }
        });

        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        tvCityName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The located city is built from Constant.DEFAULT_CITY, Constant.PROVINCE and the
                // current cityCode, and the hot cities come from init.
                CityPicker.getInstance()
                        .setFragmentManager(fragmentManager)
                        .enableAnimation(true)
                        .setAnimationStyle(0)
                        .setLocatedCity(new LocatedCity(Constant.DEFAULT_CITY, Constant.PROVINCE, cityCode))
                        .setHotCities(hotCities)
                        .setOnPickListener(new OnPickListener() {
                            @Override
                            public void onPick(int position, City data) {
                                if(data != null) {
                                    // Writing the shared static means the next picker shows the
                                    // picked name as the located city.
                                    Constant.DEFAULT_CITY = data.getName();
                                    tvCityName.setText(data.getName());
                                    // From here on cityCode holds a city name rather than a code.
                                    cityCode = data.getName();
                                    // setText fires the text watcher, which requests input tips.
                                    // pointSearch then asks for the POI rows of the picked city.
                                    inputSearch.setText(data.getName());
                                    pointSearch(data.getName(), cityCode);
                                }
                            }

                            @Override
                            public void onLocate() {
                            }
                        })
                        .show();
            }
        });

        // Restarts location, whose listener updates the labels and cityCode later; the nearby
        // search below uses the cityCode held at click time.
        findViewById(R.id.reLocation_selectAreaAct).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentLocationUtils != null) {
                    currentLocationUtils.startLocation();
                }
                pointSearch("",cityCode);
            }
        });
        tvCurrentLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//如果是当前位置,就把默认的经纬度传回去
                // A fresh intent, unlike a row tap, so no original extras come back; lat/lng are
                // the Constant defaults, and city/address hold whatever was last set and may be
                // null if no fix has arrived.
                Intent returnIntent2 = new Intent();
                returnIntent2.putExtra("lat", Constant.DEFAULT_LATITUDE);
                returnIntent2.putExtra("lng", Constant.DEFAULT_LONGITUDE);
                returnIntent2.putExtra("city", cityAddress);
                returnIntent2.putExtra("address", cityPoi);
                setResult(Constant.SELECT_CITY_RESULT, returnIntent2);
                finish();
            }
        });
    }

    @Override
    public void finish() {
        // Every finish path gets the slide-out animation, including the back button, which also
        // applies it itself.
        super.finish();
        overridePendingTransition(R.anim.push_keepstate, R.anim.push_right_out);
    }

    private void init() {
        // Fixed hot-city list shown at the top of the city picker.
        hotCities = new ArrayList<>();
        hotCities.add(new HotCity("北京", "北京", "101010100"));
        hotCities.add(new HotCity("上海", "上海", "101020100"));
        hotCities.add(new HotCity("广州", "广东", "101280101"));
        hotCities.add(new HotCity("深圳", "广东", "101280601"));
        hotCities.add(new HotCity("杭州", "浙江", "101210101"));

        // Shown until the first location fix replaces it.
        tvCurrentLoc.setText(Constant.DEFAULT_AOI_NAME);

        // The helper is a shared instance, and setListener installs this screen's listener for its
        // fixes.
        if(currentLocationUtils == null){
            currentLocationUtils = MyGetCurrentLocationUtils.getInstance();
        }
        currentLocationUtils.setListener(new MyGetCurrentLocationUtils.OnGetCurrentPositionListener() {
            @Override
            public void onSuccessGet(AMapLocation aMapLocation) {
                tvCityName.setText(aMapLocation.getCity());
                cityCode = aMapLocation.getCityCode();
                tvCurrentLoc.setText(aMapLocation.getPoiName());
                cityPoi = aMapLocation.getAddress();
                cityAddress = aMapLocation.getPoiName();
            }
        });
        currentLocationUtils.startLocation();

        //在程序第一次初始化时，得到常用地址的数据，并且在搜索时一直不会改变
        if(!TextUtils.isEmpty(getIntent().getStringExtra(Constant.addressList))){
            try {
                JSONObject response = new JSONObject(getIntent().getStringExtra(Constant.addressList));
                JSONArray data = response.getJSONArray("addressList");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject subJson = data.getJSONObject(i);
                    Address addressBean = new Address();
                    addressBean.setLat(subJson.getDouble("lat"));
                    addressBean.setLng(subJson.getDouble("lng"));
                    addressBean.setAddress(subJson.getString("address"));
                    addressBean.setAddressInfo(subJson.getString("addressInfo"));
                    addressList.add(addressBean);
                }
                // The tips adapter is the one attached at this point, so it is the one refreshed.
                searchTipsAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Empty keyword, so this is the 1000 m nearby search; its result replaces the tips adapter
        // with the POI adapter.
        pointSearch("",cityCode);
    }

    /**
     * 根据关键字搜索POI，关键字为空时在默认位置周边1000米内搜索
     * @param keyWord
     * @param city
     */
    public void pointSearch(String keyWord,String city){
        // Empty category, first page (0), up to 20 items per page.
        query = new PoiSearch.Query(keyWord, "", city);
        query.setPageSize(20);
        query.setPageNum(0);

        // One PoiSearch is created and reused; only its query changes later, so the listener is
        // set once.
        if (poiSearch == null) {
            poiSearch = new PoiSearch(SelectAreaActivity.this, query);
            poiSearch.setOnPoiSearchListener(this);
        } else {
            poiSearch.setQuery(query);
        }

        // A keyword searches the whole city with no bound, while an empty keyword searches a 1000
        // m circle around the Constant default coordinates.
        if (!TextUtils.isEmpty(keyWord)) {
            poiSearch.setBound(null);
        } else {
            poiSearch.setBound(new PoiSearch.SearchBound(
                    new LatLonPoint(Constant.DEFAULT_LATITUDE, Constant.DEFAULT_LONGITUDE), 1000));
        }

        // Asynchronous; results arrive in onPoiSearched.
        poiSearch.searchPOIAsyn();
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports the pause to the Umeng analytics agent.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }



    /**
     * 根据关键字显示输入提示
     */
    private void searchKeyword() {
        // Clearing the box empties both lists at once and hides the clear icon; any text shows the
        // icon again.
        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //关键字变化的时候清零
                if (TextUtils.isEmpty(charSequence.toString())) {
                    delText.setVisibility(View.GONE);
                    tipList.clear();
                    resultList.clear();
                    searchResultAdapter.notifyDataSetChanged();
                    searchTipsAdapter.notifyDataSetChanged();
                } else {
                    delText.setVisibility(View.VISIBLE);;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // This runs on every edit, including clearing the box and programmatic setText.
                // One Inputtips instance is reused with the latest query, limited to the current
                // city (its code, or the name of a city picked in the city picker).
                String newText = editable.toString();
                //发送输入提示请求
                inputQuery = new InputtipsQuery(newText, cityCode); //第二个参数表示城市代码或者城市名
                inputQuery.setCityLimit(true);//限制在当前城市
                if (inputTips == null) {
                    inputTips = new Inputtips(SelectAreaActivity.this, inputQuery);
                    inputTips.setInputtipsListener(SelectAreaActivity.this);
                } else {
                    inputTips.setQuery(inputQuery);
                }
                inputTips.requestInputtipsAsyn();
            }
        });

        inputSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action with non-empty text runs a POI search and
                // hides the keyboard; returning true consumes the action, and false leaves other
                // actions to the default handling.
                if(actionId == EditorInfo.IME_ACTION_SEARCH && !TextUtils.isEmpty(inputSearch.getText())){
                    pointSearch(inputSearch.getText().toString(), cityCode);
                    if(imm != null){
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * poi周边搜索结果
     * @param poiResult
     * @param rCode
     */
    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        // A failed search (code other than 1000, no result) or a null POI list leaves the list as
        // it is.
        if (rCode != 1000 || poiResult.getPois() == null) {
            return;
        }
        // The old results are replaced, not appended.
        resultList.clear();
        resultList.addAll(poiResult.getPois());
        // Setting the adapter here switches the list to the POI rows. isResult tells the click
        // handler which list the rows belong to, so it is set with the adapter.
        isResult = true;
        searchList.setAdapter(searchResultAdapter);
    }

    /**
     * poi搜索单点的查询结果
     * @param poiItem
     * @param i
     */
    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {
        // Only logs; single-item searches are never started by the methods shown.
        LogUtils.i(TAG,"onPoiItemSearched:"+poiItem.toString());
    }

    public View getInfoWindow(Marker marker) {
        return null;
    }

    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * 输入提示数据结果回调
     * @param list
     * @param rCode
     */
    @Override
    public void onGetInputtips(List<Tip> list, int rCode) {
        // Rebuilt on every callback; a null list leaves it empty and rCode is not checked, so a
        // failed request still shows an empty tip list below the common addresses.
        tipList.clear();
        if(list != null) {
            for (Tip tip: list) {//去除一些某些地点没有adcode的脏数据
                // Drops tips with no adcode: of 3 tips where one lacks it, 2 rows follow the
                // header.
                if(!TextUtils.isEmpty(tip.getAdcode())) {
                    tipList.add(tip);
                }
            }
        }
        isResult = false;
        // Switching adapters here also drops any POI rows from view until the next POI result.
        searchList.setAdapter(searchTipsAdapter);
    }

    /**
     * 按下手指时，如果点击位置不在当前获得焦点的EditText内，就隐藏软键盘
     * getCurrentFocus() 方法 ,用来获取当前拥有焦点的控件
     * event.getX   event.getY  获取触摸事件，相对于当前页面的位置
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On finger down, hides the keyboard if the touch lands outside the focused text field,
        // then dispatches normally; other actions go to the window first and fall back to
        // onTouchEvent.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {// 先dispatchTouchEvent()再onTouchEvent()
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {//调用方法判断是否需要隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);//获取输入管理器
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);//隐藏键盘
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 其它事件交给Window处理
        if (getWindow().superDispatchTouchEvent(ev)) {//若有Window,window接管触屏事件
            return true;
        }
        //都没有时,Activity接管触屏事件
        return onTouchEvent(ev);
    }

    //判断是否需要隐藏键盘
    public boolean isShouldHideInput(View v, MotionEvent event) {
        //判断是否获得焦点的视图是否是一个EditText
        if (v != null && (v instanceof EditText)) {
            // The field's window position is compared with the event's x/y as the activity
            // receives them.
            int[] l = {0, 0};
            v.getLocationInWindow(l);//获取EditText控件在窗口中的位置
            // The bounds are strict, so a touch exactly on an edge counts as outside: with left 40
            // and width 600, x=40 hides the keyboard while x=41 keeps it.
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            //点击的是输入框区域,保留点击EditText的事件
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        // When the focused view is not an EditText, or nothing has focus, the keyboard is left
        // alone.
        return false;
    }
}
