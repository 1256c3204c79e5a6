package com.jalnofen.www.mypopupWindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalnofen.www.R;
import com.jalnofen.www.mypopupWindow.wheelview.OnWheelChangedListener;
import com.jalnofen.www.mypopupWindow.wheelview.WheelView;
import com.jalnofen.www.mypopupWindow.wheelview.adapter.AbstractWheelTextAdapter1;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 滚轮弹窗的公共部分：全屏透明窗口，点外层或取消关闭，点确定交给 onSure()；
 * 以及给滚轮装一列文字（当前项字号放大）。
 */
public abstract class WheelPopupWindow extends PopupWindow implements View.OnClickListener {
    private static final int MAX_TEXT_SIZE = 14;
    private static final int MIN_TEXT_SIZE = 12;

    protected final Context context;
    protected final View popView;
    private final View btnSure;

    WheelPopupWindow(Context context, int layoutId, int outerId, int childId, int sureId, int cancelId) {
        super(context);
        this.context = context;
        popView = View.inflate(context, layoutId, null);
        btnSure = popView.findViewById(sureId);
        btnSure.setOnClickListener(this);
        popView.findViewById(cancelId).setOnClickListener(this);
        popView.findViewById(outerId).setOnClickListener(this);
        popView.findViewById(childId).setClickable(true);   // 面板内的点击不关闭窗口
        setContentView(popView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setAnimationStyle(R.style.ButtonPopupAnimation);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    public void setAnimationUpOut() {
        dismiss();
    }

    @Override
    public void onClick(View view) {
        if (view == btnSure)
            onSure();
        else
            setAnimationUpOut();
    }

    /** 确定按钮 */
    protected abstract void onSure();

    /** 找到滚轮，显示 5 行，当前项变化时放大它的字 */
    protected WheelView initWheel(int wheelId) {
        WheelView wheel = (WheelView) popView.findViewById(wheelId);
        wheel.setVisibleItems(5);
        wheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                ((TextAdapter) wheel.getViewAdapter()).markCurrent(newValue);
            }
        });
        return wheel;
    }

    /** 给滚轮换上一列文字并选中 current（超出范围时取最近的一端） */
    protected void setWheelItems(WheelView wheel, List<String> items, int current) {
        current = Math.max(0, Math.min(current, items.size() - 1));
        wheel.setViewAdapter(new TextAdapter(context, items, current));
        wheel.setCurrentItem(current);
    }

    /** 滚轮当前项的文字，没有数据时为 "" */
    protected static String currentText(WheelView wheel) {
        TextAdapter adapter = (TextAdapter) wheel.getViewAdapter();
        return adapter == null || adapter.items.isEmpty() ? "" : adapter.items.get(wheel.getCurrentItem());
    }

    /** from..to 的两位数字，各带单位，如 "05月" */
    protected static List<String> numbers(int from, int to, String unit) {
        List<String> list = new ArrayList<>();
        for (int i = from; i <= to; i++)
            list.add(String.format(Locale.US, "%02d", i) + unit);
        return list;
    }

    static class TextAdapter extends AbstractWheelTextAdapter1 {
        final List<String> items;

        TextAdapter(Context context, List<String> items, int currentItem) {
            super(context, R.layout.pop_item_text, R.id.tempValue, currentItem, MAX_TEXT_SIZE, MIN_TEXT_SIZE);
            this.items = items;
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return items.get(index);
        }

        /** 文字等于第 index 项的视图用大字号，其余小字号 */
        void markCurrent(int index) {
            String current = items.get(index);
            for (View view : getTestViews()) {
                TextView textView = (TextView) view;
                textView.setTextSize(current.contentEquals(textView.getText()) ? MAX_TEXT_SIZE : MIN_TEXT_SIZE);
            }
        }
    }
}
