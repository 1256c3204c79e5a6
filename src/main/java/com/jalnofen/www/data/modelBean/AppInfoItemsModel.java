/*
 * Read-only holder for the bottom bar's background colour string from app info.
 */
package com.jalnofen.www.data.modelBean;

/**
 * 应用信息中的底部栏设置
 */
public class AppInfoItemsModel {
    private String navBgcolor;

    public String getNavBgcolor() {
        return navBgcolor;
    }
}
