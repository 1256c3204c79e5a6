/*
 * Splash-style advert screen that shows a remote image with a countdown. It then moves on to
 * MainActivity, or to PageActivity when the image is tapped. Without the launch bundle it goes
 * straight to MainActivity. Otherwise the presenter built in onCreate sets up the views and loads
 * the image, its timer starts on each resume and stops on each pause, and both navigation methods
 * finish this activity so it leaves the back stack.
 */
package com.jalnofen.www.actadvert;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnofen.www.R;
import com.jalnofen.www.actmain.MainActivity;
import com.jalnofen.www.actpage.PageActivity;
import com.jalnofen.www.data.Constant;
import com.jalnofen.www.utils.ViewUtil;
import com.zhihu.matisse.GlideApp;

public class AdvertActivity extends AppCompatActivity implements AdvertContract.View {

    private TextView timer;
    private ImageView xzAdImage;

    private AdvertPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advert);
        if (getIntent().getBundleExtra(Constant.XZ_BUNDLE)==null) {   //直接进入的Advert页面,跳转到主页面
            intentTo();
            return;
        }
        mPresenter = new AdvertPresenter(this, getIntent());

    }

    @Override
    protected void onResume() {
        ViewUtil.hideBottomUIMenu(this);
        super.onResume();
        // Each resume restarts the countdown from its full length, because the presenter builds a
        // new interval that begins at zero.
        mPresenter.subscribe();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the countdown so it cannot navigate while the screen is paused.
        mPresenter.unSubscribe();
    }

    /**
     * Left empty; the presenter is created directly in onCreate.
     */
    @Override
    public void setPresenter(AdvertContract.Presenter presenter) {
    }

    @Override
    public void initView() {
        timer = (TextView) findViewById(R.id.timer_Act);
        xzAdImage = (ImageView) findViewById(R.id.image_adAct);
        xzAdImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is stopped first so the countdown cannot also send the user to
                // MainActivity.
                mPresenter.unSubscribe();
                mPresenter.intentToByAdvertLink();  //点击图片跳转到活动页面
            }
        });
        timer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intentTo();  //跳过图片跳转到主页面
            }
        });
    }

    @Override
    public void intentTo() {
        startActivity(new Intent(this, MainActivity.class));
        this.finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_keepstate);
    }

    @Override
    public void intentToAdvertLinkPage(String url) {
        Intent intent = new Intent(this, PageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(Constant.PAGE_URL, url);
        bundle.putString(Constant.REQUEST_DATA, "");
        bundle.putBoolean(Constant.XZ_FROM_ADVERT, true);   //来自于广告页的点击,用于广告页点击后按返回键时跳转至主页
        intent.putExtra(Constant.XZ_PAGE_BUNDLE, bundle);
        startActivity(intent);
        this.finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    @Override
    public void setTimer(String time) {
        timer.setText(time);
    }

    @Override
    public void loadAdvertImage(String imageUrl) {
        // Glide shows the splash mipmap until the bitmap loads, then scales the bitmap to fit the
        // view.
        GlideApp
            .with(this)
            .asBitmap()
            .fitCenter()
            .placeholder(R.mipmap.splash)
            .load(imageUrl)
            .into(xzAdImage);
    }
}
