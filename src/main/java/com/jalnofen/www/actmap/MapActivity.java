/*
 * Hosts an XzMapFragment in a container that is padded below the status bar and colored with the
 * configured top-bar color. The intent's map bundle becomes the fragment's arguments, and the
 * fragment is paired with a MapPresenter. The fragment's finish callback leads to a back press
 * with a slide animation.
 */
package com.jalnofen.www.actmap;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.jalnofen.www.BaseActivity;
import com.jalnofen.www.R;
import com.jalnofen.www.data.Constant;
import com.jalnofen.www.utils.CommonUtils;

/**
 * 打开地图页面Activity
 */

public class MapActivity extends BaseActivity implements XzMapFragment.OnFragmentPageMapListener {
    private FragmentManager fragmentManager;
    private MapPresenter mapPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        // Top padding equal to the status bar height keeps the map content below it.
        findViewById(R.id.box_mapAct).setPadding(0, CommonUtils.getStatusBarHeight(CommonUtils.getContext()), 0, 0);
        findViewById(R.id.box_mapAct).setBackgroundColor(Color.parseColor(Constant.topBarColor));
        Bundle args = getIntent().getBundleExtra(Constant.XZ_MAP_BUNDLE);
        fragmentManager = getSupportFragmentManager();
        XzMapFragment mapFragment = new XzMapFragment();
        mapFragment.setArguments(args);
        // commit only schedules the add, so the fragment's views do not exist yet when the
        // presenter is built below.
        fragmentManager.beginTransaction().add(R.id.box_mapAct, mapFragment).commit();
        mapPresenter = new MapPresenter(mapFragment, args);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide-out animation is applied once the back press has been handled.
        overridePendingTransition(R.anim.push_left_in,
                R.anim.push_right_out);
    }

    @Override
    public void onFragmentPageMapFinish() {
        // The fragment's back control takes the same path as the system back key.
        onBackPressed();
    }
}
