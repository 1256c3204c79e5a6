/*
 * Lets the user pick an address on an AMap map and hands it back to the caller as a JSON string in
 * the activity result. The starting point comes from an "addressInfo" JSON extra or, failing that,
 * a one-shot device location fix. The user can also pick an input tip or a POI search result, or
 * pan the map; when the camera settles, its centre is reverse-geocoded into the two text fields.
 * mLat and mLon are the shared state: init, the location callback and camera settling write them,
 * and the submit button reads them. onCreate must find the views, then forward onCreate to
 * mapView, then call init, because init calls mapView.getMap.
 */
package com.jalnofen.www.actmapedit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.jalnofen.www.R;
import com.jalnofen.www.data.Constant;
import com.jalnofen.www.utils.AndroidBug5497Workaround;
import com.jalnofen.www.utils.CommonUtils;
import com.jalnofen.www.utils.LogUtils;
import com.jalnofen.www.utils.ViewUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EditMapActivity extends FragmentActivity implements LocationSource,
        AMap.OnMarkerClickListener, AMapLocationListener,
        AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter,
        AMap.OnCameraChangeListener, Inputtips.InputtipsListener, PoiSearch.OnPoiSearchListener {
    /**
     * Log tag used by every LogUtils call in this class that takes a tag.
     */
    private String TAG = "MapFragmentInfo";
    private RelativeLayout baseLay;
    private InputMethodManager imm;

    RelativeLayout relLayMap;
    private TextView delText;
    private LinearLayout layResult_mapAct;
    public TextView backView;
    public MapView mapView;
    public AMap aMap;
    public UiSettings mUiSettings;
    MarkerOptions markerOptions;
    private TextView title;
    private TextView snippet;
    private EditText name_mapAct;
    private TextView address_mapAct;
    /**
     * Listener the map passes to activate; onLocationChanged forwards fixes to it so the map can
     * draw the my-location layer, and deactivate clears it.
     */
    public OnLocationChangedListener mListener;
    /**
     * Created lazily in activate and destroyed and nulled in deactivate, so it is null after every
     * onPause until the map activates location again.
     */
    public AMapLocationClient mLocationClient;
    /**
     * Position of the last list item the user picked; it only places the marker and camera, and
     * submit does not read it.
     */
    LatLng latLng;
    private String nameMap, addressMap;
    /**
     * Coordinates that submit returns. init, onLocationChanged, onCameraChangeFinish and the
     * location button write them. A latitude equal to the default or 0 makes moveToCurrentLocation
     * ask for a device fix instead of moving the camera.
     */
    private double mLat, mLon;
    /**
     * Info window view, inflated once by getInfoWindow and then reused for every marker along with
     * title and snippet.
     */
    private View infoContent;
    public String requestUrl;
    public String requestData;

    private GeocodeSearch geoCoderSearch;
    private RegeocodeQuery mRQuery;
    private LatLonPoint latLonPoint;

    private EditText inputSearch;
    private ListView searchList;
    CameraUpdate mCameraUpdate;
    private InputtipsQuery inputQuery;
    private Inputtips inputTips;
    private List<Tip> tipList;
    private SearchTipsAdapter searchTipsAdapter;

    private List<PoiItem> resultList;
    private PoiSearch poiSearch;
    private PoiSearch.Query query;
    private SearchResultAdapter searchResultAdapter;
    private boolean isResult = false;
    /**
     * Set by init whenever an addressInfo extra is present. It makes onCameraChangeFinish skip
     * exactly one camera stop, so the preloaded name and address are not overwritten by reverse
     * geocoding.
     */
    private boolean isHasAddress = false;

    /**
     * Index read from the incoming addressInfo JSON and echoed back unchanged in the submitted
     * data, so the caller can tell which entry was edited.
     */
    private String sIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_map);

        AndroidBug5497Workaround.assistActivity(this);
        baseLay = (RelativeLayout) findViewById(R.id.base_mapEditAct);
        // Any top bar colour other than white, in either letter case, tints the whole base layout;
        // white keeps the layout's own background.
        if (!(Constant.topBarColor.equals("#FFFFFF") || Constant.topBarColor.equals("#ffffff"))) {
            baseLay.setBackgroundColor(Color.parseColor(Constant.topBarColor));
        }

        // The top padding equals the status bar height, so the content starts below the status
        // bar.
        baseLay.setPadding(0, CommonUtils.getStatusBarHeight(this), 0, 0);
        initView();
        mapView.onCreate(savedInstanceState);
        init();
    }

    /**
     * Finds the views and wires every listener. Both adapters wrap lists owned by this activity,
     * so filling tipList or resultList and refreshing or re-setting the adapter is how the search
     * list changes. The list starts on the tips adapter.
     */
    private void initView() {
        relLayMap = (RelativeLayout) findViewById(R.id.base_mapEditAct);
        layResult_mapAct = (LinearLayout) findViewById(R.id.layResult_mapAct);
        name_mapAct = (EditText) findViewById(R.id.searchText_mapAct);
        address_mapAct = (TextView) findViewById(R.id.addressText_mapAct);
        mapView = (MapView) findViewById(R.id.map);
        backView = (TextView) findViewById(R.id.back_mapAct);
        inputSearch = (EditText) findViewById(R.id.inputSearch_mapAct);
        searchList = (ListView) findViewById(R.id.searchList_mapAct);
        // The back arrow finishes with its own exit animation and sets no result.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_keepstate, R.anim.push_right_out);
            }
        });
        // These lists are filled in place by onGetInputtips and onPoiSearched and cleared by the
        // text watcher, so the adapters built on them never need to be rebuilt.
        tipList = new ArrayList<>();
        resultList = new ArrayList<>();
        searchTipsAdapter = new SearchTipsAdapter(this, tipList);
        searchResultAdapter = new SearchResultAdapter(this, resultList);
        searchList.setAdapter(searchTipsAdapter);
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The map is cleared before anything else, so an item without coordinates returns
                // with all markers gone and the camera unmoved. mLat and mLon are not set here;
                // submit reads whatever onCameraChangeFinish or onLocationChanged last stored.
                aMap.clear();
                // isResult selects the list backing the ListView. It is true while POI results
                // are shown and false while input tips are shown. position indexes into that list.
                if (isResult) {
                    PoiItem poi = resultList.get(position);
                    LatLonPoint latLonPoint = poi.getLatLonPoint();
                    if (latLonPoint == null) {
                        return;
                    }
                    latLng = new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
                    markerOptions = new MarkerOptions().position(latLng).title(poi.getTitle());
                    markerOptions.snippet(poi.getCityName() + poi.getAdName() + poi.getSnippet());
                } else {
                    Tip tip = tipList.get(position);
                    LatLonPoint point = tip.getPoint();
                    if (point == null) {
                        return;
                    }
                    latLng = new LatLng(point.getLatitude(), point.getLongitude());
                    markerOptions = new MarkerOptions().position(latLng).title(tip.getName());
                    markerOptions.snippet(tip.getAddress());
                }

                // The picked point is centred at zoom 16 with a 30 degree tilt and bearing 0, the
                // same camera moveToCurrentLocation uses.
                mCameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 16f, 30, 0));
                aMap.moveCamera(mCameraUpdate);

                if (markerOptions != null)
                    aMap.addMarker(markerOptions);

                // The result panel is shown and the list hidden; the next text change or search
                // makes the list visible again.
                layResult_mapAct.setVisibility(View.VISIBLE);
                searchList.setVisibility(View.GONE);
            }
        });
        searchKeyword();

        // Forces a new device fix: setting mLat to the default makes moveToCurrentLocation take
        // its location branch. The button does nothing while mLocationClient is null, for example
        // after onPause has called deactivate and before the map activates location again.
        findViewById(R.id.location_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.i(TAG, "location");
                if (mLocationClient != null) {
                    mLat = Constant.DEFAULT_LATITUDE;
                    mLon = Constant.DEFAULT_LONGITUDE;
                    moveToCurrentLocation();
                }
            }
        });
        delText = (TextView) findViewById(R.id.delIcon_mapAct);
        delText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text also fires the text watcher, which clears both lists. tipList
                // is cleared here as well and its adapter refreshed directly.
                inputSearch.setText("");
                tipList.clear();
                searchTipsAdapter.notifyDataSetChanged();
            }
        });

        findViewById(R.id.search_mapAct).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.i(TAG, "input:" + inputSearch.getText());
                // A blank query is ignored; otherwise a POI search runs in the default city.
                if (TextUtils.isEmpty(inputSearch.getText().toString()))
                    return;
                pointSearch(inputSearch.getText().toString(), Constant.DEFAULT_CITY_CODE);
            }
        });

        findViewById(R.id.submit_mapAct).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The data keys are lat, lng, address (from the address field), addressInfo (from
                // the name field) and index.
                JSONObject data = new JSONObject();
                JSONObject json = new JSONObject();
                try {
                    data.put("lat", mLat);
                    data.put("lng", mLon);
                    data.put("address", address_mapAct.getText());
                    data.put("addressInfo", name_mapAct.getText());
                    data.put("index", sIndex);

                    json.put("action", "editAddress");
                    json.put("data", data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The caller receives the data object wrapped with a success flag and an empty
                // error message.
                String jsStr = "{\"data\":" + data.toString() + ",\"success\":true, \"errorMassage\":\"\"}";
                LogUtils.i("AppCallJs: ", jsStr);

                // The result reuses the Intent that started this activity, so the caller gets back
                // its original extras, such as addressInfo, along with AppCallJs.
                Intent intent = getIntent();
                intent.putExtra("AppCallJs", jsStr.toString());
                // Constant.requestAddressCode is passed as the result code, not as a request code,
                // so the caller must compare against it.
                setResult(Constant.requestAddressCode, intent);
                onBackPressed();
            }
        });

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Runs only while aMap is null, so map settings and the starting position are applied once per
     * instance. setUpMap registers this activity as location source and listener before the
     * starting position is chosen.
     */
    private void init() {
        if (aMap == null) {
            aMap = mapView.getMap();
            mUiSettings = aMap.getUiSettings();
            mUiSettings.setRotateGesturesEnabled(true);
            mUiSettings.setZoomPosition(1);
            mUiSettings.setMyLocationButtonEnabled(false);
            if (mUiSettings.isCompassEnabled()) {
                mUiSettings.setCompassEnabled(true);
            }

            setUpMap();

            try {
                // Example: an extra {"index":"2","lat":"","lng":"",...} keeps index "2" but uses
                // the default coordinates, so moveToCurrentLocation asks for a device fix. A
                // non-empty lat fills both text fields and parses lat and lng as doubles.
                if (!TextUtils.isEmpty(getIntent().getStringExtra("addressInfo"))) {
                    LogUtils.i(TAG, getIntent().getStringExtra("addressInfo"));
                    JSONObject infoJson = new JSONObject(getIntent().getStringExtra("addressInfo"));
                    // Set as soon as the extra is present, even when its lat is empty and a device
                    // fix follows.
                    isHasAddress = true;
                    sIndex = infoJson.getString("index");

                    if (!TextUtils.isEmpty(infoJson.getString("lat"))) {
                        name_mapAct.setText(infoJson.getString("addressInfo"));
                        address_mapAct.setText(infoJson.getString("address"));

                        mLat = Double.parseDouble(infoJson.getString("lat"));
                        mLon = Double.parseDouble(infoJson.getString("lng"));
                    } else {
                        mLat = Constant.DEFAULT_LATITUDE;
                        mLon = Constant.DEFAULT_LONGITUDE;
                    }
                } else {
                    mLat = Constant.DEFAULT_LATITUDE;
                    mLon = Constant.DEFAULT_LONGITUDE;
                }
            } catch (JSONException e) {
                // If the JSON is malformed, the stack trace is printed and mLat stays at its
                // initial 0, so moveToCurrentLocation still asks for a device fix.
                e.printStackTrace();
            }

            // Picks between a device fix and the known coordinates based on mLat just set above.
            moveToCurrentLocation();

        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }

    /**
     * Either asks for a single battery-saving location fix, which arrives in onLocationChanged, or
     * centres the camera on mLat and mLon and shows the my-location layer. In both cases the
     * loading indicator is hidden afterwards.
     */
    private void moveToCurrentLocation() {
        LogUtils.i(TAG, mLat + ",lon:" + mLon);
        // The location branch replaces the options that activate set with one-shot battery-saving
        // ones. It uses mLocationClient, which activate creates.
        if (mLat == Constant.DEFAULT_LATITUDE || mLat == 0) {
            AMapLocationClientOption mOption = new AMapLocationClientOption();
            mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
            mOption.setOnceLocation(true);
            mLocationClient.setLocationOption(mOption);
            mLocationClient.startLocation();

        } else {
            CameraUpdate mCameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(mLat, mLon), 16f, 30, 0));
            aMap.moveCamera(mCameraUpdate);

            // The style draws the user's own position in the given colours and uses
            // LOCATION_TYPE_LOCATE, so the layer follows the location data the map receives
            // through mListener.
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.showMyLocation(true);
            myLocationStyle.strokeColor(Color.parseColor("#4169E1"));
            myLocationStyle.radiusFillColor(ContextCompat.getColor(this, R.color.nav_page));
            myLocationStyle.strokeWidth(2);
            myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
            myLocationStyle.interval(480000);
            aMap.setMyLocationStyle(myLocationStyle);
            aMap.setMyLocationEnabled(true);

            getFocusForAddress();
        }
        // The check makes the hide happen once; later calls find the indicator already gone.
        if (findViewById(R.id.locationLoading_mapAct).getVisibility() == View.VISIBLE) {
            findViewById(R.id.locationLoading_mapAct).setVisibility(View.GONE);
        }
    }

    /**
     * Puts focus in the name field with the cursor after its last character, so the user can
     * append to the filled-in text.
     */
    private void getFocusForAddress() {
        name_mapAct.requestFocus();
        name_mapAct.setSelection(name_mapAct.getText().length());
    }

    /**
     * Sends an asynchronous POI query for keyword in the city given by location; results arrive in
     * onPoiSearched. One PoiSearch is created on the first call and later calls only swap its
     * query, so only the newest query is sent.
     */
    public void pointSearch(String keyword, String location) {
        // List clicks read resultList once the results are shown. The query uses an empty
        // category and returns the first page of 10 results.
        if (searchList.getVisibility() == View.GONE)
            searchList.setVisibility(View.VISIBLE);
        query = new PoiSearch.Query(keyword, "", location);
        query.setPageSize(10);
        query.setPageNum(0);
        // The listener is attached only when the search object is created, so reusing it keeps one
        // callback target.
        if (poiSearch == null) {
            poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);
        } else {
            poiSearch.setQuery(query);
        }
        poiSearch.searchPOIAsyn();
    }

    private void setUpMap() {
        // Registering this activity as location source and enabling the my-location layer is what
        // leads the map to call activate and deactivate.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.setOnInfoWindowClickListener(this);
        aMap.setOnCameraChangeListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setMyLocationEnabled(true);
        aMap.setInfoWindowAdapter(this);

    }

    /**
     * Options applied when activate first creates the location client: a single high-accuracy fix
     * with address data. moveToCurrentLocation replaces them before it starts locating.
     */
    public AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//可选，设置定位模式，可选的模式有高精度、仅设备、仅网络。默认为高精度模式
        mOption.setGpsFirst(false);//可选，设置是否gps优先，只在高精度模式下有效。默认关闭
        mOption.setHttpTimeOut(30000);//可选，设置网络请求超时时间。默认为30秒。在仅设备模式下无效
        mOption.setInterval(2000);//可选，设置定位间隔。默认为2秒
        mOption.setNeedAddress(true);//可选，设置是否返回逆地理地址信息。默认是true
        mOption.setOnceLocation(true);//可选，设置是否单次定位。默认是false
        mOption.setOnceLocationLatest(false);//可选，设置是否等待wifi刷新，默认为false.如果设置为true,会自动变为单次定位，持续定位时不要使用
        // setLocationProtocol is static, so it sets the protocol on the class for every client,
        // not on mOption.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//可选， 设置网络请求的协议。可选HTTP或者HTTPS。默认为HTTP
        mOption.setSensorEnable(false);//可选，设置是否使用传感器。默认是false
        mOption.setWifiScan(true); //可选，设置是否开启wifi扫描。默认为true，如果设置为false会同时停止主动刷新，停止以后完全依赖于系统刷新，定位位置可能存在误差
        mOption.setLocationCacheEnable(true); //可选，设置是否使用缓存定位，默认为true
        return mOption;
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        // The listener is replaced on every call, but the client is created only once, until
        // deactivate destroys it. Location does not start here; moveToCurrentLocation starts it.
        mListener = listener;
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(this);
            mLocationClient.setLocationListener(this);
            mLocationClient.setLocationOption(getDefaultOption());
        }
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Only a fix with error code 0 changes anything; a null fix, or one arriving after
        // deactivate cleared mListener, is dropped, and a failed fix is only logged.
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                LogUtils.d("ClientApplication: " + amapLocation.getLatitude());
                mListener.onLocationChanged(amapLocation);
                LatLng latLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 15f, 30, 0)));

                // nameMap and addressMap keep the raw fix data; the text fields get the POI name
                // and street plus number instead.
                nameMap = amapLocation.getPoiName();
                addressMap = amapLocation.getAddress();
                // Storing the fix here is what lets submit return it if the user does not move the
                // map.
                mLat = latLng.latitude;
                mLon = latLng.longitude;

                // The name field gets the POI name and the address field the street and house
                // number joined with no separator.
                name_mapAct.setText(amapLocation.getPoiName());
                getFocusForAddress();
                address_mapAct.setText(amapLocation.getStreet() + amapLocation.getStreetNum());

            } else {
                LogUtils.d("定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo());
            }
        }
    }

    @Override
    public void deactivate() {
        // Called by the map and by onPause. After it, mListener and mLocationClient are both null,
        // so location fixes stop and the location button does nothing until activate runs again.
        mListener = null;
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The MapView keeps its own state in the same bundle, so it must receive
        // onSaveInstanceState like the other lifecycle calls.
        mapView.onSaveInstanceState(outState);
    }


    @Override
    public void onResume() {
        if (ViewUtil.isNavigationBarShow(this)) {
            // setPadding replaces all four paddings, so the status-bar top padding set in onCreate
            // is given again.
            baseLay.setPadding(0, CommonUtils.getStatusBarHeight(this), 0, ViewUtil.getNavigationBarHeight(this));
        }
        // The map and analytics are resumed after the padding change.
        super.onResume();
        mapView.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // Pausing stops location entirely, so a fix requested just before the screen leaves never
        // updates the fields.
        deactivate();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Only needed when deactivate has not already destroyed and nulled the client.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
    }

    /**
     * 点击标记时显示信息窗口
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Only markers with a title show the info window, which also keeps getInfoWindow from
        // receiving a null title. Returning true tells the map the click was handled.
        if (marker.getTitle() != null) {
            marker.showInfoWindow();
        }
        return true;
    }

    /**
     * 监听点击infowindow窗口事件回调
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
    }

    /**
     * 监听自定义infowindow窗口的infocontents事件回调
     */
    @Override
    public View getInfoContents(Marker marker) {

        return null;
    }

    /**
     * 监听自定义infowindow窗口的infowindow事件回调
     */
    @Override
    public View getInfoWindow(Marker marker) {
        // The view is inflated on first use only; its image is hidden, and later calls just refill
        // the title and snippet.
        if (null == infoContent) {
            infoContent = getLayoutInflater().inflate(R.layout.view_map_infowindow, null);
            title = (TextView) infoContent.findViewById(R.id.gaodemap_title);
            snippet = (TextView) infoContent.findViewById(R.id.gaodemap_snippet);
            infoContent.findViewById(R.id.gaodemap_img).setVisibility(View.GONE);
        }

        // Text longer than 10 characters is cut to the first 10 plus "...": a 14 character title
        // shows 10 characters and the dots.
        String str = marker.getTitle();
        if (str.length() > 10)
            str = str.substring(0, 10) + "...";

        // A marker without a snippet throws inside the try; the exception is printed and the
        // snippet line is set to null.
        String marSnip = null;
        try {
            marSnip = marker.getSnippet();
            if (marSnip.length() > 10)
                marSnip = marSnip.substring(0, 10) + "...";
        } catch (Exception e) {
            e.printStackTrace();
        }

        title.setText(str);
        snippet.setText(marSnip);

        return infoContent;

    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    /**
     * Runs each time the camera stops: the first stop after a preloaded address is skipped, and
     * every other stop takes the new centre as the chosen point and looks up its address.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition position) {
        if (isHasAddress) {
            isHasAddress = false;

            return;
        }
        LogUtils.i(TAG, position.toString());
        // mLat and mLon change even when the reverse geocode later fails, so submit can return
        // coordinates whose text fields are from an earlier lookup.
        mLon = position.target.longitude;
        mLat = position.target.latitude;
        getAddressByLayLon(position);

    }

    /**
     * Starts an asynchronous reverse geocode of the camera centre within a radius of 200 in the
     * AMap coordinate system. The search object, point and query are created on the first call and
     * updated in place afterwards, so each call sends the current centre.
     */
    public void getAddressByLayLon(final CameraPosition position) {
        // The listener shows the result panel even when the lookup fails, then fills the address
        // field and the name field from the result.
        if (geoCoderSearch == null) {
            geoCoderSearch = new GeocodeSearch(this);
            geoCoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                    if (layResult_mapAct.getVisibility() != View.VISIBLE) {
                        layResult_mapAct.setVisibility(View.VISIBLE);
                    }
                    // A failed search (code other than 1000) has no result and leaves the fields as
                    // they are.
                    if (i != 1000) {
                        return;
                    }
                    RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();

                    // The address field takes the first of these that has a value: the first AOI
                    // name, the building, the neighbourhood, and otherwise the township.
                    if (regeocodeAddress.getAois().size() > 0) {
                        address_mapAct.setText(regeocodeAddress.getAois().get(0).getAoiName());
                    } else if (!TextUtils.isEmpty(regeocodeAddress.getBuilding())) {
                        address_mapAct.setText(regeocodeAddress.getBuilding());
                    } else if (!TextUtils.isEmpty(regeocodeAddress.getNeighborhood())) {
                        address_mapAct.setText(regeocodeAddress.getNeighborhood());
                    } else {
                        address_mapAct.setText(regeocodeAddress.getTownship());
                    }
                    LogUtils.i(TAG, "address: " + regeocodeAddress.getBuilding() + " ne: " + regeocodeAddress.getNeighborhood());

                    // The name field is overwritten with the street and number, replacing anything
                    // typed or preloaded.
                    String detailStr = regeocodeAddress.getStreetNumber().getStreet() +
                            regeocodeAddress.getStreetNumber().getNumber();
                    name_mapAct.setText(detailStr);
                    LogUtils.i(TAG, "detail: " + detailStr
                            + " ; " + regeocodeAddress.getFormatAddress()
                            + "; " + regeocodeAddress.getTownship()
                            + "; " + regeocodeAddress.getDistrict());

                    getFocusForAddress();
                }

                @Override
                public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

                }
            });
        }
        // The first call builds the point and query together, so mRQuery is non-null whenever
        // latLonPoint is.
        if (latLonPoint == null) {
            latLonPoint = new LatLonPoint(position.target.latitude, position.target.longitude);
            mRQuery = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
        } else {
            latLonPoint.setLatitude(position.target.latitude);
            latLonPoint.setLongitude(position.target.longitude);
            mRQuery.setPoint(latLonPoint);
        }

        geoCoderSearch.getFromLocationAsyn(mRQuery);
    }

    /**
     * Wires the search box: every text change requests input tips, and the keyboard search action
     * runs a full POI search.
     */
    private void searchKeyword() {
        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // List clicks go back to tipList once the tips for the new text are shown.
                if (searchList.getVisibility() == View.GONE)
                    searchList.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text hides the delete icon and clears both lists; any other text shows the
                // icon.
                if (TextUtils.isEmpty(s.toString())) {
                    delText.setVisibility(View.GONE);
                    tipList.clear();
                    resultList.clear();
                    searchResultAdapter.notifyDataSetChanged();
                    searchTipsAdapter.notifyDataSetChanged();
                } else {
                    delText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change, including one that empties the field, sends a tip query limited to
                // the default city. One Inputtips object is reused with its query swapped, and
                // results arrive in onGetInputtips.
                inputQuery = new InputtipsQuery(s.toString(), Constant.DEFAULT_CITY_CODE);
                inputQuery.setCityLimit(true);
                if (inputTips == null) {
                    inputTips = new Inputtips(EditMapActivity.this, inputQuery);
                    inputTips.setInputtipsListener(EditMapActivity.this);
                } else {
                    inputTips.setQuery(inputQuery);
                }
                inputTips.requestInputtipsAsyn();
            }
        });

        inputSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard search action with non-empty text searches and hides the
                // keyboard; any other action returns false so the system handles it.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && !TextUtils.isEmpty(inputSearch.getText())) {
                    pointSearch(inputSearch.getText().toString(), Constant.DEFAULT_CITY_CODE);

                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }

                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Replaces the tip list with the returned tips that have a non-empty adcode, so a list of
     * three tips where one has an empty adcode shows two. The result code is not checked, and a
     * null list leaves the list empty.
     */
    @Override
    public void onGetInputtips(List<Tip> list, int resultCode) {
        tipList.clear();
        if (list != null) {
            for (Tip tip : list) {
                if (!TextUtils.isEmpty(tip.getAdcode()))
                    tipList.add(tip);
            }
        }
        // Setting the adapter again refreshes the list and points it back at tipList, matching
        // isResult.
        isResult = false;
        searchList.setAdapter(searchTipsAdapter);
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int code) {
        // A failed search (code other than 1000, no result) or a null POI list keeps the list as it
        // is. Otherwise the adapter switches to results.
        if (code != 1000 || poiResult.getPois() == null) {
            return;
        }
        // The list is refilled in place and the adapter set again, so the result adapter shows the
        // new page.
        resultList.clear();
        resultList.addAll(poiResult.getPois());
        isResult = true;
        searchList.setAdapter(searchResultAdapter);
    }

    /**
     * Single POI lookups are not requested here; the callback only logs.
     */
    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {
        LogUtils.i(TAG, "onPoiItemSearched:" + poiItem.toString());
    }

    /**
     * Hides the keyboard when a touch begins outside the focused EditText, then dispatches
     * normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, so the keyboard check runs once per gesture.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }

            return super.dispatchTouchEvent(ev);
        }

        // Other actions go to the window first and then to onTouchEvent, the same order the base
        // Activity uses.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when v is an EditText and the touch lies outside its window bounds; a null
     * or non-EditText focus returns false.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && v instanceof EditText) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            // Bounds come from the view's position in the window plus its size: at left 0 and
            // width 300, right is 300.
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            // The comparisons are strict, so a touch exactly on an edge, such as x equal to 300 in
            // that example, counts as outside and hides the keyboard.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
}
