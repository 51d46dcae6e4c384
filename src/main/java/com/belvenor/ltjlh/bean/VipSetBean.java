package com.belvenor.ltjlh.bean;

import java.util.List;

/**
 * Answer of requestVipSet (data.data: the VIP page's layout and texts; an *_id of 0 hides its part).
 * SplashAdActivity parses the answer of requestOpenTime as a DataBeanX alone (data.open_time).
 */
public class VipSetBean {
    public DataBeanX data;

    public static class DataBeanX {
        public DataBean data;
    }

    public static class DataBean {
        /** 1: the "primary" page variant with the settings below; else the "new" variant */
        public int is_head;
        public int visit_id;
        public VisitBean visit;
        public int material_id;
        public MaterialBean material;
        public int is_top;
        public TopBean top;
        public int is_exchange;
        public int head_id;
        public HeadBean head;
        public int remark_id;
        public RemarkBean remark;
        /** splash ad timeout, seconds */
        public int open_time;
    }

    /** text of the "walk around first" link */
    public static class VisitBean {
        public String content;
    }

    /** address of the page's background picture */
    public static class MaterialBean {
        public String content;
    }

    /** text of the head line */
    public static class TopBean {
        public String content;
    }

    /** toolbar title */
    public static class HeadBean {
        public String content;
    }

    /** the remark lines */
    public static class RemarkBean {
        public List<String> content;
    }
}
