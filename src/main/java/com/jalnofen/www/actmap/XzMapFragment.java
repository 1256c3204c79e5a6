/*
 * Shows an AMap map with the user's location and store markers, in one of two modes chosen by the
 * "IsAll" argument. With IsAll false it marks one store built from the arguments and centers the
 * map on it. With IsAll true it waits for a location fix and, 500 ms later, asks the server for
 * the stores inside the visible region; it repeats that request each time the camera stops moving.
 * Markers are kept in makerMap by position, so info windows and clicks can look up the store
 * behind a marker. The map view follows the fragment's lifecycle, and location updates start when
 * the map activates its location source and stop on pause.
 */
package com.jalnofen.www.actmap;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.VisibleRegion;
import com.jalnofen.www.R;
import com.jalnofen.www.api.XzRetrofitClient;
import com.jalnofen.www.data.Constant;
import com.jalnofen.www.data.XzAccessToken;
import com.jalnofen.www.data.XzConfig;
import com.jalnofen.www.data.modelBean.StoreModelBean;
import com.jalnofen.www.utils.LogUtils;
import com.jalnofen.www.utils.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.zhihu.matisse.GlideApp;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 地图页面，如需要使用显示附近商家等，跳转本页面时通过arguments传入需要显示的数据内容，无任何数据则无法显示附近商家
 */

public class XzMapFragment extends Fragment implements MapContract.View,
        LocationSource, AMap.OnMarkerClickListener, AMapLocationListener, AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter, AMap.OnCameraChangeListener {

    public Context context;
    public MapView mapView;
    private OnFragmentPageMapListener onMapListener;
    /**
     * Set by activate and cleared by deactivate and onDetach; fixes that arrive while it is null
     * are ignored.
     */
    public LocationSource.OnLocationChangedListener mListener;
    public AMap aMap;
    public AMapLocationClient mLocationClient;
    /**
     * Keyed by marker position, so two stores at the same coordinates keep only the last one.
     */
    public HashMap<LatLng, StoreModelBean.DataBeanX.DataBean> makerMap = new HashMap<>();
    public UiSettings mUiSettings;
    public StoreModelBean.DataBeanX.DataBean mStoreModel;
    /**
     * Overwritten from the arguments; Bundle.getBoolean gives false for a missing key, so a bundle
     * without IsAll means single-store mode.
     */
    public boolean isAll = true;
    public String requestUrl;
    /**
     * JSON text whose appoint, appointId, map and url fields are copied into every store request.
     */
    public String requestData;
    private MarkerOptions markerOption;
    private Marker marker;
    private MapContract.Presenter mapPresenter;
    /**
     * Delay timer for the region request; it is replaced on each fix.
     */
    private Timer timer;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the finish callback, otherwise attaching fails with a
        // RuntimeException.
        if (context instanceof OnFragmentPageMapListener) {
            onMapListener = (OnFragmentPageMapListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the location listener is cleared here; onMapListener stays set.
        mListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        mapView = (MapView) view.findViewById(R.id.map);
        view.findViewById(R.id.back_mapFrag).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonPressedFinish();
            }
        });
        // The map view receives onCreate before initMap reads its map, and the arguments are read
        // before onViewCreated uses mStoreModel and aMap.
        mapView.onCreate(savedInstanceState);
        getIntentData();
        initMap();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Single-store mode puts the marker on the store and places the camera there at zoom 15,
        // tilt 30 and bearing 0.
        if (!isAll) {
            LatLng position = new LatLng(mStoreModel.getLat(), mStoreModel.getLng());
            addMarkersToMap(mStoreModel);
            aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(position, 15, 30, 0)));
        }
    }

    public void getIntentData() {
        // Requires the arguments to be set; missing lat or lng read as 0.0.
        isAll = getArguments().getBoolean("IsAll");
        if (!isAll) {
            mStoreModel = new StoreModelBean.DataBeanX.DataBean();
            mStoreModel.setName(getArguments().getString("name"));
            mStoreModel.setAddress(getArguments().getString("address"));
            mStoreModel.setLng(getArguments().getDouble("lng"));
            mStoreModel.setLat(getArguments().getDouble("lat"));
            mStoreModel.setPicture(getArguments().getString("picture"));
        }
        requestUrl = getArguments().getString("requestUrl");
        requestData = getArguments().getString("requestData");
    }

    /**
     * 初始化AMap对象
     */
    private void initMap() {
        // Runs only the first time. It registers this fragment as the location source and all map
        // listeners, turns on the my-location layer, and turns off rotate gestures.
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setLocationSource(this);
            aMap.setOnInfoWindowClickListener(this);
            aMap.setOnCameraChangeListener(this);
            aMap.setOnMarkerClickListener(this);
            aMap.setMyLocationEnabled(true);
            aMap.setInfoWindowAdapter(this);
            mUiSettings = aMap.getUiSettings();
            mUiSettings.setMyLocationButtonEnabled(true);
            mUiSettings.setZoomPosition(1);
            mUiSettings.setRotateGesturesEnabled(false);
        }
    }

    /**
     * 设置一些amap的属性
     */
    public AMapLocationClientOption getDefaultOption() {
        // setLocationProtocol is static, so the HTTP choice applies to every location client in
        // the process, not just this option object.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//可选，设置定位模式，可选的模式有高精度、仅设备、仅网络。默认为高精度模式
        mOption.setGpsFirst(false);//可选，设置是否gps优先，只在高精度模式下有效。默认关闭
        mOption.setHttpTimeOut(30000);//可选，设置网络请求超时时间。默认为30秒。在仅设备模式下无效
        mOption.setInterval(2000);//可选，设置定位间隔。默认为2秒
        mOption.setNeedAddress(true);//可选，设置是否返回逆地理地址信息。默认是true
        mOption.setOnceLocation(true);//可选，设置是否单次定位。默认是false
        mOption.setOnceLocationLatest(false);//可选，设置是否等待wifi刷新，默认为false.如果设置为true,会自动变为单次定位，持续定位时不要使用
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//可选， 设置网络请求的协议。可选HTTP或者HTTPS。默认为HTTP
        mOption.setSensorEnable(false);//可选，设置是否使用传感器。默认是false
        mOption.setWifiScan(true); //可选，设置是否开启wifi扫描。默认为true，如果设置为false会同时停止主动刷新，停止以后完全依赖于系统刷新，定位位置可能存在误差
        mOption.setLocationCacheEnable(true); //可选，设置是否使用缓存定位，默认为true
        return mOption;
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // A client is built only when none exists; since deactivate nulls it, a later activate
        // makes and starts a fresh one.
        mListener = listener;
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(context);
            mLocationClient.setLocationListener(this);
            mLocationClient.setLocationOption(getDefaultOption()); // 设置定位参数
            mLocationClient.startLocation();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Error code 0 is a successful fix; any other code is only logged.
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null
                    && amapLocation.getErrorCode() == 0) {
                LogUtils.d("ClientApplication: " + amapLocation.getLatitude());
                //定位成功回调信息，设置相关消息
                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
                if (isAll) {
                    toGeoLocation(amapLocation);
                } else {
                    // Single-store mode centers on the store at each fix, not on the user's
                    // position.
                    LatLng position = new LatLng(mStoreModel.getLat(), mStoreModel.getLng());
                    // onViewCreated has already marked the store, so a fix only adds the marker
                    // if it is missing.
                    if (!makerMap.containsKey(position)) {
                        addMarkersToMap(mStoreModel);
                    }
                    aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(position, 15, 30, 0)));
                }
            } else {
                String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                LogUtils.d(errText);
            }
        }
    }

    @Override
    public void deactivate() {
        // Called on pause as well as by the map, so location stops while the fragment is not
        // visible.
        mListener = null;
        if (mLocationClient != null) {

            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view saves its own state into the same bundle.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // Stops location updates along with the map view's pause.
        deactivate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the pending timer keeps a delayed region request from touching the destroyed
        // map view.
        makerMap.clear();
        if (timer != null) {
            timer.cancel();
        }
        mapView.onDestroy();
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
    }

    /**
     * 延迟0.5秒后按当前可见区域请求商家点
     */
    private void toGeoLocation(AMapLocation amapLocation) {
        // The region is read 500 ms after the fix, on the UI thread: the timer only waits. A new
        // fix cancels the timer of the one before, and onDestroy cancels the last.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                mapView.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.d(amapLocation.getLatitude() + "---" + amapLocation.getLongitude());
                        getVisibleRegion(amapLocation.getLatitude(), amapLocation.getLongitude());
                    }
                });
            }
        };
        if (timer != null) {
            timer.cancel();
        }
        // Each call starts a new Timer, and with it a new timer thread.
        timer = new Timer();
        timer.schedule(task, 500);
    }

    /**
     * Builds the store request for the visible bounds. If requestData lacks a field or is not
     * valid JSON, the error is printed and the four copied fields are missing, but the bounds are
     * still sent.
     */
    public void getVisibleRegion(final double latitude, final double longitude) {
        final VisibleRegion visibleRegion = aMap.getProjection().getVisibleRegion();
        final LatLngBounds latLngBounds = visibleRegion.latLngBounds;
        LogUtils.d(latLngBounds.northeast.latitude + "-----" + latLngBounds.southwest.longitude);
        LogUtils.d(latLngBounds.southwest.latitude + "-----" + latLngBounds.northeast.longitude);
        Map<String, String> params = new HashMap<>();
        try {
            JSONObject GetDataParams = new JSONObject(requestData);
            params.put("appoint", GetDataParams.getString("appoint"));
            params.put("appointId", GetDataParams.getString("appointId"));
            params.put("map", GetDataParams.getString("map"));
            params.put("url", GetDataParams.getString("url"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Northeast gives the maxima and southwest the minima: a view from (30.1, 120.1) to (30.3,
        // 120.4) sends latitudeMin 30.1, latitudeMax 30.3, longitudeMin 120.1 and longitudeMax
        // 120.4.
        params.put("latitudeMax", String.valueOf(latLngBounds.northeast.latitude));
        params.put("latitudeMin", String.valueOf(latLngBounds.southwest.latitude));
        params.put("longitudeMax", String.valueOf(latLngBounds.northeast.longitude));
        params.put("longitudeMin", String.valueOf(latLngBounds.southwest.longitude));
        params.put("lat", String.valueOf(latitude));
        params.put("lng", String.valueOf(longitude));
        Map<String, String> mParams = new HashMap<>();
        // All the query fields travel as one JSON string under "data", next to the user id (sent
        // under two keys) and the client key, each defaulting to an empty string.
        mParams.put("data", new Gson().toJson(params));
        mParams.put("login_website_uid", SharedPreferencesUtil.getString(context, Constant.LOGIN_WEBSITE_UID, ""));
        mParams.put("loginUid", SharedPreferencesUtil.getString(context, Constant.LOGIN_WEBSITE_UID, ""));
        mParams.put("clientKey", SharedPreferencesUtil.getString(context, Constant.CLIENT_KEY, ""));
        LogUtils.d(" urlstr: " + requestUrl);
        LogUtils.d(" mParams: " + mParams.get("data"));
        Map<String, String> headers = new HashMap<>();
        headers.put("AUTHORIZATION", XzAccessToken.getInstance().zsReturnAccessToken());
        headers.put("from", Constant.deviceType);
        // The request runs asynchronously, and markers are added in the callback when the response
        // arrives.
        XzRetrofitClient.zsGetRequestClient().getStoreModelBeanData(requestUrl, headers, mParams).enqueue(new Callback<StoreModelBean>() {
            @Override
            public void onResponse(Call<StoreModelBean> call, Response<StoreModelBean> response) {
                StoreModelBean model = response.body();
                // 请求失败时body为空
                if (model == null || model.getData() == null) {
                    return;
                }
                // Adds one marker per store; markers from earlier responses are not removed.
                for (int i = 0; i < model.getData().getCount(); i++) {
                    StoreModelBean.DataBeanX.DataBean d = model.getData().getData().get(i);
                    addMarkersToMap(d);
                }
            }

            @Override
            public void onFailure(Call<StoreModelBean> call, Throwable t) {
                LogUtils.d("Exception: " + t.getMessage());
            }
        });
    }

    /**
     * 在地图上添加商家点的marker
     */
    private void addMarkersToMap(StoreModelBean.DataBeanX.DataBean d) {
        markerOption = new MarkerOptions()
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.gps_marker120))
                .position(new LatLng(d.getLat(), d.getLng()))
                .title(d.getName()).draggable(true);
        marker = aMap.addMarker(markerOption);
        // The position returned by the added marker is the key that the click and info window
        // handlers look up.
        makerMap.put(marker.getPosition(), d);
    }

    public void gotoDetailFragment(Marker marker) {
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Only stores with a detail URL are passed to gotoDetailFragment.
        if (makerMap.get(marker.getPosition()).getDetailUrl() != null) {
            gotoDetailFragment(marker);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true consumes the click, so the map's default marker handling is skipped and
        // only titled markers open their window.
        if (marker.getTitle() != null) {
            marker.showInfoWindow();
        }
        return true;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        StoreModelBean.DataBeanX.DataBean marDate = makerMap.get(marker.getPosition());
        View infoWindow = getActivity().getLayoutInflater().inflate(
                R.layout.view_map_infowindow, null);
        TextView title = (TextView) infoWindow.findViewById(R.id.gaodemap_title);
        TextView snippet = (TextView) infoWindow.findViewById(R.id.gaodemap_snippet);
        ImageView mImageView = (ImageView) infoWindow.findViewById(R.id.gaodemap_img);
        // Name and address are cut to 10 characters plus "...": a 13-character name shows its
        // first 10 characters followed by "...".
        String titleStr = marDate.getName();
        if (titleStr.length() > 10) {
            titleStr = titleStr.substring(0, 10) + "...";
        }
        String snippetStr = null;
        // A store without an address is caught here and leaves the snippet empty.
        try {
            snippetStr = marDate.getAddress();
            if (snippetStr.length() > 10) {
                snippetStr = snippetStr.substring(0, 10) + "...";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        title.setText(titleStr);
        snippet.setText(snippetStr);
        // The picture path is appended to XzConfig.xzQiNiuUrl and loaded into the image by Glide.
        GlideApp
                .with(getActivity())
                .asBitmap()
                .load(XzConfig.xzQiNiuUrl + marDate.getPicture()).into(mImageView);
        return infoWindow;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Not used for content, because getInfoWindow already supplies the whole window.
        return null;
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        if (isAll) {
            // Reads the target from the position's text: for text holding "(30.25,120.16)" the
            // parts become latitude 30.25 and longitude 120.16, and every camera stop in
            // all-stores mode sends a new request.
            String camerPos = cameraPosition.toString();
            int mStart = camerPos.indexOf("(");
            int mEnd = camerPos.indexOf(")");
            String[] camerLL = camerPos.substring(mStart + 1, mEnd).split(",");
            getVisibleRegion(Double.valueOf(camerLL[0]), Double.valueOf(camerLL[1]));
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void setPresenter(MapContract.Presenter presenter) {
        mapPresenter = presenter;
    }

    public void onButtonPressedFinish() {
        // Asks the host activity to close the map; nothing happens if no host is attached.
        if (onMapListener != null) {
            onMapListener.onFragmentPageMapFinish();
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentPageMapListener {
        /**
         * Called when the map's back control is tapped; MapActivity responds with a back press.
         */
        void onFragmentPageMapFinish();
    }

}
