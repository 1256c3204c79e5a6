package com.jalnofen.www.data.modelBean;

/**
 * EventBus 事件：tag 对应的页面重新解析
 */
public class CurrentPageBean {
    public String tag;

    public CurrentPageBean(String tag) {
        this.tag = tag;
    }
}
