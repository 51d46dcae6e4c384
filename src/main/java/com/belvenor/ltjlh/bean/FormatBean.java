/*
 * A name paired with whether it is checked.
 */
package com.belvenor.ltjlh.bean;

public class FormatBean {
    public String name;
    public boolean isCheck;
}
