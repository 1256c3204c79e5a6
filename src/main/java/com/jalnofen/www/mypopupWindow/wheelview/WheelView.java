package com.jalnofen.www.mypopupWindow.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.jalnofen.www.mypopupWindow.wheelview.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮控件：条目竖直排列，正中一行是当前项。手指拖动、甩动（Scroller 惯性）、点击上下的条目都会滚动，
 * 停下后对齐到最近的一项。当前项每变一次回调 OnWheelChangedListener，滚动开始和对齐停下时回调
 * OnWheelScrollListener。条目视图放在一个不挂到窗口上的 LinearLayout 里，由 onDraw 画出。
 */
public class WheelView extends View {
    private static final int SCROLL_DURATION = 400;   // 对齐、点击滚动的时长 ms
    private static final int FRAME_DELAY = 10;        // 动画每步间隔 ms

    private int visibleItems = 5;
    private int currentItem;
    private WheelViewAdapter viewAdapter;
    private final LinearLayout itemsLayout;
    private final List<View> spareViews = new ArrayList<>();   // 暂时不用、留待复用的条目视图
    private int firstItem;          // itemsLayout 里第一个视图对应的下标
    private int itemHeight;
    private int scrollingOffset;    // 条目相对对齐位置向下偏移的像素

    private final Scroller scroller;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int lastScrollY;
    private boolean justifying;
    private boolean scrollingPerformed;
    private VelocityTracker velocityTracker;
    private float lastTouchY, downY;
    private final int touchSlop, minFlingVelocity;
    private final Paint linePaint = new Paint();

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        linePaint.setColor(0xFFDDDDDD);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        rebuildItems();
        requestLayout();
        invalidate();
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    /**
     * 换数据：当前项保留原下标（超出范围时取最后一项），不回调监听
     */
    public void setViewAdapter(WheelViewAdapter adapter) {
        viewAdapter = adapter;
        int count = getItemsCount();
        currentItem = count == 0 ? 0 : Math.min(currentItem, count - 1);
        scrollingOffset = 0;
        itemHeight = 0;
        itemsLayout.removeAllViews();   // 旧视图属于旧适配器，不复用
        spareViews.clear();
        rebuildItems();
        requestLayout();
        invalidate();
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * 选中 index（超出范围时取最近的一端）；animated 时滚过去，否则立即跳过去
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = getItemsCount();
        if (count == 0)
            return;
        index = Math.max(0, Math.min(index, count - 1));
        if (animated) {
            scroll(index - currentItem, SCROLL_DURATION);
            return;
        }
        scrollingOffset = 0;
        invalidate();
        if (index == currentItem)
            return;
        int old = currentItem;
        currentItem = index;
        rebuildItems();
        for (OnWheelChangedListener listener : changingListeners)
            listener.onChanged(this, old, currentItem);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    /**
     * 用 time 毫秒滚动 itemsToScroll 项（正数向后），停下后对齐
     */
    public void scroll(int itemsToScroll, int time) {
        startScrolling();
        startScroller(-itemsToScroll * getItemHeight() - scrollingOffset, time, false);
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    // ---------------- 滚动 ----------------

    private void startScrolling() {
        if (!scrollingPerformed) {
            scrollingPerformed = true;
            for (OnWheelScrollListener listener : scrollingListeners)
                listener.onScrollingStarted(this);
        }
    }

    private void finishScrolling() {
        scrollingOffset = 0;
        invalidate();
        if (scrollingPerformed) {
            scrollingPerformed = false;
            for (OnWheelScrollListener listener : scrollingListeners)
                listener.onScrollingFinished(this);
        }
    }

    private void startScroller(int distance, int time, boolean justify) {
        scroller.forceFinished(true);
        lastScrollY = 0;
        justifying = justify;
        scroller.startScroll(0, 0, 0, distance, time);
        handler.removeCallbacks(animation);
        handler.postDelayed(animation, FRAME_DELAY);
    }

    private void fling(int velocityY) {
        startScrolling();
        scroller.forceFinished(true);
        lastScrollY = 0;
        justifying = false;
        scroller.fling(0, 0, 0, velocityY, 0, 0, -0x3FFFFFFF, 0x3FFFFFFF);
        handler.removeCallbacks(animation);
        handler.postDelayed(animation, FRAME_DELAY);
    }

    /** 每一步按 Scroller 的位移滚动；滚完先对齐，对齐完结束 */
    private final Runnable animation = new Runnable() {
        @Override
        public void run() {
            scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            int delta = y - lastScrollY;
            lastScrollY = y;
            if (delta != 0)
                doScroll(delta);
            if (!scroller.isFinished())
                handler.postDelayed(this, FRAME_DELAY);
            else if (justifying)
                finishScrolling();
            else
                justify();
        }
    };

    /** 滚到最近的一项：偏移超过半行就进到相邻项 */
    private void justify() {
        int h = getItemHeight();
        int target = 0;
        if (scrollingOffset > h / 2 && currentItem > 0)
            target = h;
        else if (scrollingOffset < -h / 2 && currentItem < getItemsCount() - 1)
            target = -h;
        if (target == scrollingOffset)
            finishScrolling();
        else
            startScroller(target - scrollingOffset, SCROLL_DURATION, true);
    }

    /** 内容向下移 delta 像素（负数向上），每越过一整行当前项变一次；两端最多拉出 1/3 行 */
    private void doScroll(int delta) {
        int h = getItemHeight();
        int count = getItemsCount();
        if (count == 0)
            return;
        scrollingOffset += delta;
        int items = scrollingOffset / h;
        int pos = currentItem - items;
        if (pos < 0 || pos >= count) {
            pos = pos < 0 ? 0 : count - 1;
            items = currentItem - pos;
            scroller.forceFinished(true);
        }
        int offset = scrollingOffset - items * h;
        setCurrentItem(pos, false);
        scrollingOffset = offset;
        int edge = h / 3;
        if (pos == 0 && scrollingOffset > edge)
            scrollingOffset = edge;
        if (pos == count - 1 && scrollingOffset < -edge)
            scrollingOffset = -edge;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0)
            return super.onTouchEvent(event);
        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handler.removeCallbacks(animation);
                scroller.forceFinished(true);
                lastTouchY = downY = event.getY();
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                int delta = (int) (event.getY() - lastTouchY);
                if (delta != 0) {
                    lastTouchY += delta;
                    startScrolling();
                    doScroll(delta);
                }
                break;
            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000);
                float velocityY = velocityTracker.getYVelocity();
                if (Math.abs(velocityY) > minFlingVelocity)
                    fling((int) velocityY);
                else if (Math.abs(event.getY() - downY) < touchSlop)
                    tapAt(event.getY());
                else
                    justify();
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                justify();
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        return true;
    }

    /** 点中上下某一项就滚到它，点中当前项只对齐 */
    private void tapAt(float y) {
        int h = getItemHeight();
        int items = Math.round((y - getViewHeight() / 2f - scrollingOffset) / h);
        int target = Math.max(0, Math.min(currentItem + items, getItemsCount() - 1));
        if (target == currentItem) {
            justify();
        } else {
            scroll(target - currentItem, SCROLL_DURATION);
        }
    }

    // ---------------- 条目视图与绘制 ----------------

    /** 取当前项上下各 visibleItems/2+1 项的视图，复用上次的视图 */
    private void rebuildItems() {
        for (int i = 0; i < itemsLayout.getChildCount(); i++)
            spareViews.add(itemsLayout.getChildAt(i));
        itemsLayout.removeAllViews();
        int count = getItemsCount();
        if (count == 0)
            return;
        int half = visibleItems / 2 + 1;
        firstItem = Math.max(0, currentItem - half);
        int last = Math.min(count - 1, currentItem + half);
        for (int i = firstItem; i <= last; i++) {
            View cached = spareViews.isEmpty() ? null : spareViews.remove(spareViews.size() - 1);
            itemsLayout.addView(viewAdapter.getItem(i, cached, itemsLayout));
        }
    }

    private void layoutItems(int width) {
        int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        itemsLayout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        itemsLayout.layout(0, 0, itemsLayout.getMeasuredWidth(), itemsLayout.getMeasuredHeight());
        if (itemHeight <= 0 && itemsLayout.getChildCount() > 0)
            itemHeight = itemsLayout.getChildAt(0).getMeasuredHeight();
    }

    /** 行高：量出的第一项高度，量不出时取 40dp */
    private int getItemHeight() {
        if (itemHeight <= 0)
            layoutItems(getWidth());
        return itemHeight > 0 ? itemHeight : (int) (40 * getResources().getDisplayMetrics().density);
    }

    private int getViewHeight() {
        return getHeight() > 0 ? getHeight() : getItemHeight() * visibleItems;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        layoutItems(0);
        int width = Math.max(itemsLayout.getMeasuredWidth(), getSuggestedMinimumWidth());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(getItemHeight() * visibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = getItemHeight();
        float center = getHeight() / 2f;
        if (itemsLayout.getChildCount() > 0) {
            layoutItems(getWidth());
            canvas.save();
            canvas.translate(0, center - h / 2f - (currentItem - firstItem) * h + scrollingOffset);
            itemsLayout.draw(canvas);
            canvas.restore();
        }
        canvas.drawLine(0, center - h / 2f, getWidth(), center - h / 2f, linePaint);
        canvas.drawLine(0, center + h / 2f, getWidth(), center + h / 2f, linePaint);
    }
}
