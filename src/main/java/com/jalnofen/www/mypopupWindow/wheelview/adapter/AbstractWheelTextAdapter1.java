/*
 * Builds the views for a text wheel: getItem inflates or reuses an item layout, finds its TextView
 * and fills it with the text the subclass returns from getItemText. A newly inflated item gets
 * maxsize when its index equals the currentItem given at construction, and minsize otherwise. It
 * is also recorded in textViews, which callers reach through getTestViews. The item count comes
 * from the subclass through WheelViewAdapter.
 */
package com.jalnofen.www.mypopupWindow.wheelview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 文字滚轮适配器：每项由 itemResource 布局生成，文字放进其中 id 为 itemTextResource 的 TextView
 * （为 0 时布局本身就是 TextView）。新建的条目里，currentItem 那一项用 maxsize 字号，其余用 minsize。
 */
public abstract class AbstractWheelTextAdapter1 implements WheelViewAdapter {
    protected Context context;
    private final LayoutInflater inflater;
    private final int itemResourceId;
    private int itemTextResourceId;
    private final int currentItem;
    private final int maxsize;
    private final int minsize;
    /**
     * Grows by one entry for each view inflated here; reused views are not added again.
     */
    private final ArrayList<View> textViews = new ArrayList<>();

    protected AbstractWheelTextAdapter1(Context context, int itemResource, int itemTextResource,
                                        int currentItem, int maxsize, int minsize) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
        this.currentItem = currentItem;
        this.maxsize = maxsize;
        this.minsize = minsize;
    }

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResourceId = itemTextResource;
    }

    /**
     * 本适配器生成过的全部文字视图
     */
    public ArrayList<View> getTestViews() {
        return textViews;
    }

    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // Out-of-range indexes give null instead of a view.
        if (index < 0 || index >= getItemsCount())
            return null;
        View view = convertView != null ? convertView : inflater.inflate(itemResourceId, parent, false);
        TextView textView = (TextView) (itemTextResourceId == 0 ? view : view.findViewById(itemTextResourceId));
        // Size and registration happen only for newly inflated views; a reused view keeps the size
        // it had before.
        if (convertView == null) {
            textViews.add(textView);
            textView.setTextSize(index == currentItem ? maxsize : minsize);
        }
        textView.setText(getItemText(index));
        return view;
    }
}
