package com.belvenor.ltjlh.bean;

/**
 * An icon (or number) with its text, for the app's simple lists.
 */
public class PublicBean {
    public int id;
    public String content;

    public PublicBean(int id, String content) {
        this.id = id;
        this.content = content;
    }
}
