/*
 * One downloadable item's address, title, creation time and size.
 */
package com.belvenor.ltjlh.bean;

public class DownloadListBean {

    public static class DataBean {
        public String url;
        public String title;
        public String create_time;
        public String size;
    }
}
