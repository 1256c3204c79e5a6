package com.jalnofen.www.data.modelBean;

/**
 * EventBus 事件：返回到 tag 对应的页面
 */
public class ReturnedData {
    private final String fragmentTag;

    public ReturnedData(String fragmentTag) {
        this.fragmentTag = fragmentTag;
    }

    public String getFragmentTag() {
        return fragmentTag;
    }
}
