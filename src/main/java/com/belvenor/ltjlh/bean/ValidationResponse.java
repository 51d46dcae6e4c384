package com.belvenor.ltjlh.bean;

/**
 * Answer of requestValidation (the SMS code).
 */
public class ValidationResponse {
    public int status;
    public String msg_id;
}
