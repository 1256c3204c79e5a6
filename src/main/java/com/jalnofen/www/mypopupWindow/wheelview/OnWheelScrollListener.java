package com.jalnofen.www.mypopupWindow.wheelview;

/**
 * 滚轮开始滚动 / 滚动停下（已对齐到某一项）时回调
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
