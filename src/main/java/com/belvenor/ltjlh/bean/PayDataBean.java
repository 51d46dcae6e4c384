package com.belvenor.ltjlh.bean;

import java.util.List;

/**
 * Answer of requestVipData: the ways of payment offered and their merchants.
 */
public class PayDataBean {
    public List<ChannelBean> channel;

    public static class ChannelBean {
        /** Alipay's reduction, money text; "0.00" for none */
        public String discount;
        /** 1: WeChat offered */
        public int is_pay_wx;
        /** 1: Alipay offered */
        public int is_pay_ali;
        /** WeChat's merchant type (primeval, sand, ...) */
        public String pay_wx;
        /** Alipay's merchant type (primeval, alipay, sand, ...) */
        public String pay_ali;
    }
}
