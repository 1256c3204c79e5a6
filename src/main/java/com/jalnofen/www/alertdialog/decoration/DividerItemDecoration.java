/*
 * Thin subclass of the support library divider decoration that adds no behaviour and passes the
 * orientation through unchanged.
 */
package com.jalnofen.www.alertdialog.decoration;

import android.content.Context;

/**
 * 列表分割线（使用支持库的实现，默认取主题的 listDivider）
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
