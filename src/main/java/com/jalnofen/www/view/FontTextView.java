/*
 * A plain TextView subclass with the two inflation constructors and no added behavior, so layouts
 * can refer to it by name.
 */
package com.jalnofen.www.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 布局中使用的文字控件（图标字符按普通文字显示）
 */
public class FontTextView extends TextView {

    public FontTextView(Context context) {
        super(context);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
