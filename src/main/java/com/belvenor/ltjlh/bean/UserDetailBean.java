package com.belvenor.ltjlh.bean;

/**
 * Answer of requestUserDetail.
 */
public class UserDetailBean {
    public DataBean data;

    public static class DataBean {
        public int id;
        public String name;
        public String mobile;
        public String avatar;
        public int login_num;
        public int is_tourist;
        /** seconds, null when the user is no time member */
        public String member_time;
        public int member_type;
        public int remain_num;
    }
}
