package com.belvenor.ltjlh.bean;

/**
 * Answer of requestConfig: the Sand cashier's settings (fields at the top level).
 */
public class ConfigBean {
    public String mer_app_id;
    public String openid;
    public String buyer_id;
    public String wx_app_id;
    public String gh_ori_id;
    public String path_url;
    public String miniProgramType;
    public String accsplit_flag;
    public String jump_scheme;
    public String activity_no;
    public String benefit_amount;
    public String signKey;
}
