/*
 * Carries one mutable string tag, supplied by the constructor or setTag and read back through
 * getTag.
 */
package com.jalnofen.www.fragpageweb;

public class PageRefresh {
    String tag;

    public PageRefresh(String tag) {
        this.tag = tag;
    }

    public PageRefresh() {
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
