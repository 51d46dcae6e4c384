/*
 * Gson fills status, the token, a list of channel statuses with their counts, and the user's
 * member_time, login count, tourist flag and the two hx_ fields.
 */
package com.belvenor.ltjlh.bean;

import java.util.List;

/**
 * Answer of requestLoginValidation.
 */
public class LoginResponse {
    public int status;
    public String token;
    public List<ChannelBean> channel;
    public UserBean user;

    public static class ChannelBean {
        public int status;
        public int status_num;
    }

    public static class UserBean {
        public String member_time;
        public int login_num;
        public int is_tourist;
        public String hx_username;
        public String hx_password;
    }
}
