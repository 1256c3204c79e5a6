/*
 * Shows a swipeable series of guide images and then sends the user on to the main or advert
 * screen. The activity is a passive view: it builds widgets, passes page changes and the
 * last-image tap to GuidePresenter, and carries out whatever navigation the presenter chooses. The
 * presenter is created in onCreate and driven by lifecycle calls, subscribing on every resume and
 * unsubscribing on destroy. Indicator dots are built per image, but their row is hidden in
 * initView.
 */
package com.jalnofen.www.actguide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EdgeEffect;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalnofen.www.R;
import com.jalnofen.www.actadvert.AdvertActivity;
import com.jalnofen.www.actmain.MainActivity;
import com.jalnofen.www.actsplash.SplashFilterType;
import com.jalnofen.www.data.Constant;
import com.jalnofen.www.utils.LogUtils;
import com.jalnofen.www.utils.ViewUtil;

/**
 * 引导页
 */
public class GuideActivity extends AppCompatActivity implements GuideContract.View {
    private final String TAG = "GuideActivityLog";

    private ViewPager xzViewPager;

    private LinearLayout xzPointLay;

    private GuidePresenter mPresenter;

    private EdgeEffect leftEdge;
    private EdgeEffect rightEdge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // Must come after setContentView, because the presenter's constructor calls initView,
        // which looks up views in this layout.
        mPresenter = new GuidePresenter(this, getIntent());
    }

    @Override
    protected void onResume() {
        ViewUtil.hideBottomUIMenu(this);
        super.onResume();
        // Each resume makes the presenter rebuild the pager adapter and the dot row, which returns
        // the pager to page 0.
        mPresenter.subscribe();
    }

    @Override
    protected void onDestroy() {
        mPresenter.unSubscribe();
        super.onDestroy();
    }

    @Override
    public void initView() {
        xzViewPager = (ViewPager) findViewById(R.id.viewpager_guideAct);
        xzPointLay = (LinearLayout) findViewById(R.id.pointLay_guideAct);
        // The dot row stays hidden, but later calls still fill it and update it.
        xzPointLay.setVisibility(View.GONE);
        xzViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only the selected position is passed on; the presenter decides which dots
                // change.
                mPresenter.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (rightEdge != null) {
                    rightEdge.isFinished();
                }
            }
        });
    }

    @Override
    public void initIndicatorView(int pointNum) {
        // Clearing first keeps repeated calls, one per resume, from stacking duplicate dots.
        xzPointLay.removeAllViews();
        for (int i = 0; i < pointNum; i++) {
            ImageView view = new ImageView(this);
            if (i == 0) {
                view.setImageResource(R.drawable.ic_select);
            } else {
                view.setImageResource(R.drawable.ic_unselect);
            }
            // Sizes and margins are raw pixels: each dot is 20 by 20 with 17 pixels after it, so
            // three dots take 3 × 37 = 111 pixels.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(20, 20);
            lp.setMargins(0, 0, 17, 0);
            view.setLayoutParams(lp);
            xzPointLay.addView(view);
        }
    }

    @Override
    public void initViewPager(int[] imgArrays) {
        PagerAdapter adapter = new SamplePagerAdapter(GuideActivity.this, imgArrays, new SamplePagerAdapter.OnClickLastImageViewListener() {
            @Override
            public void onClickLastImage() {
                // Tapping the last image leaves the guide by the same path an empty image list
                // takes.
                mPresenter.gotoNextActivity();
            }
        });
        xzViewPager.setAdapter(adapter);
        xzViewPager.setCurrentItem(0);
    }

    @Override
    public void setIndicatorPoint(int position, boolean flag) {
        // position must be an existing dot index, because getChildAt returns null for any other
        // value.
        if (flag) {
            ((ImageView) xzPointLay.getChildAt(position)).setImageResource(R.mipmap.point_red);
        } else {
            ((ImageView) xzPointLay.getChildAt(position)).setImageResource(R.mipmap.point_gray);
        }
    }

    @Override
    public void intentTo(Bundle bundle, SplashFilterType splashFilterType) {
        LogUtils.i("intentTo", "type: " + splashFilterType);
        Intent intent = null;
        // Only the advert screen receives the bundle; a type that matches no case starts no
        // activity.
        switch (splashFilterType) {
            case INTENT_MAIN:
                intent = new Intent(GuideActivity.this, MainActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_keepstate);
                break;
            case INTENT_ADVERT:
                intent = new Intent(GuideActivity.this, AdvertActivity.class);
                intent.putExtra(Constant.XZ_BUNDLE, bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_keepstate);
                break;
            default:
                break;
        }
        // Runs in every branch, so the guide is finished even when no new activity was started.
        finish();
    }

    @Override
    public void setPresenter(Object presenter) {

    }
}
