package com.belvenor.ltjlh.bean;

import java.util.List;

/**
 * Answer of requestVipList: the member plans.
 */
public class VipListResponse {
    public List<DataBean> data;

    public static class DataBean {
        /** the plan's id (level_id of an order) */
        public int id;
        /** price, money text ("30.00") */
        public String money;
        /** days of membership */
        public int day_time;
        /** price note shown under the plan ("0.33元/天") */
        public String price;
        /** price before the offer, money text */
        public String originalMoney;
    }
}
