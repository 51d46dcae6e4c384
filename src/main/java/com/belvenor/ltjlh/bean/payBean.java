package com.belvenor.ltjlh.bean;

/**
 * Answer of payVersion: 2 = the app's own payment popup (WeChat / Alipay).
 */
public class payBean {
    public DataBean data;

    public static class DataBean {
        public int pay_version;
    }
}
