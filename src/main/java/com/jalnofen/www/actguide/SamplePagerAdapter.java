/*
 * Pager adapter that shows one full-size, center-cropped image per entry in its int array, loads
 * each image through Glide, and reports taps on the final page to a listener.
 */
package com.jalnofen.www.actguide;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zhihu.matisse.GlideApp;

import java.util.Random;

public class SamplePagerAdapter extends PagerAdapter {

    private final Random random = new Random();
    /**
     * Page count, fixed when the adapter is built; the three-argument constructor takes it from
     * the array length.
     */
    private int mSize;

    private int [] urls;

    private Context context;

    OnClickLastImageViewListener lastImageViewListener;

    public SamplePagerAdapter(int count) {
        mSize = count;
    }

    public SamplePagerAdapter(Context context, int[] urls , OnClickLastImageViewListener listener) {
        this.urls = urls;
        this.context = context;
        // urls must be non-null; an empty array gives a pager with zero pages.
        mSize = urls.length;
        this.lastImageViewListener = listener;
    }

    @Override
    public int getCount() {
        return mSize;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem returned, which isViewFromObject treats as the key
        // for that page.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView photoView = new ImageView(context);
        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Glide treats each int as an Android resource id, and DiskCacheStrategy.ALL caches both
        // the source and the transformed bitmap.
        GlideApp.with(context)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .load(urls[position])
                .into(photoView);

        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Only the last page gets a click listener, for example index 2 of 3, so the listener must
        // be non-null whenever that page is shown.
        if(position == getCount()-1){
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lastImageViewListener.onClickLastImage();
                }
            });
        }
        return photoView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    interface OnClickLastImageViewListener{
        void onClickLastImage();
    }
}
