package com.jalnofen.www.data.modelBean;

/**
 * 页面发起支付的参数
 */
public class XzPayBean {
    private final String reamount;
    private final String resources;
    private final String paytype;
    private final String orderNum;
    private final String type;
    private final String typeUrl;

    public XzPayBean(String reamount, String resources, String paytype, String orderNum, String type, String typeUrl) {
        this.reamount = reamount;
        this.resources = resources;
        this.paytype = paytype;
        this.orderNum = orderNum;
        this.type = type;
        this.typeUrl = typeUrl;
    }

    public String getReamount() {
        return reamount;
    }

    public String getResources() {
        return resources;
    }

    public String getPaytype() {
        return paytype;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public String getType() {
        return type;
    }

    public String getTypeUrl() {
        return typeUrl;
    }
}
