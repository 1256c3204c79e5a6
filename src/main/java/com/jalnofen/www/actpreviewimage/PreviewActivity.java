/*
 * Full-screen image pager. It reads an array of image URLs from the "data" extra, gives each page
 * an ImageView loaded with Glide, and keeps an "n/total" label in step with the selected page. A
 * missing or empty array closes the screen at once, and tapping any image closes it too.
 */
package com.jalnofen.www.actpreviewimage;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalnofen.www.R;

/**
 * 图片预览：extra "data" 为图片地址数组，"currentIndex" 为起始页；点击图片关闭
 */
public class PreviewActivity extends AppCompatActivity {

    private String[] urls;
    private TextView indexText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        urls = getIntent().getStringArrayExtra("data");
        if (urls == null || urls.length == 0) {
            finish();
            // Returning here stops onCreate before the pager is built, so showIndex is never
            // reached without URLs.
            return;
        }
        // Clamps the requested start page into range; with 3 URLs, 7 becomes 2 and -1 becomes 0.
        int current = Math.max(0, Math.min(getIntent().getIntExtra("currentIndex", 0), urls.length - 1));

        indexText = (TextView) findViewById(R.id.index_previewAct);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager_previewAct);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so an identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(PreviewActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(v -> finish());
                // Each page gets a new ImageView, which destroyItem removes from the container
                // when the pager drops that page.
                Glide.with(PreviewActivity.this).load(urls[position]).into(imageView);
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        viewPager.setCurrentItem(current, false);
        // Called directly because selecting page 0 on a new pager is not reported as a change,
        // which would leave the label empty.
        showIndex(current);
    }

    private void showIndex(int position) {
        // The label is 1-based; position 0 of 5 URLs reads "1/5".
        indexText.setText((position + 1) + "/" + urls.length);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_keepstate, R.anim.scale_exit);
    }
}
