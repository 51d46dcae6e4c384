package com.belvenor.ltjlh.bean;

/**
 * Answer of the requests that change the account (name, logout, exchange, tourist).
 */
public class UserEdit {
    public int status;
    public String result;
}
