package com.jalnofen.www.data.modelBean;

/**
 * 登录结果 {"data":{"userid":...}}
 */
public class SignInModel {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String userid;

        public String getUserid() {
            return userid;
        }
    }
}
