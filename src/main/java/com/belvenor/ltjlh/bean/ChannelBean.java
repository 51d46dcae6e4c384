package com.belvenor.ltjlh.bean;

import java.util.List;

/**
 * Answer of requestChannel: the channel's service status, trial count, audit flag and pay status.
 */
public class ChannelBean {
    public List<DataBean> data;

    public static class DataBean {
        public int status;
        public int statusNum;
        public int isAudit;
        public String pay_status;
    }
}
