// Stand-in for the Easemob customer-service SDK (com.hyphenate, kefu-sdk / kefu-easeui), which can't be had here:
// the customer-service agent who sent a message (MessageHelper.getAgentInfo(), always null here).
package com.hyphenate.helpdesk.model;

public class AgentInfo {

    private String nickname;
    private String avatar;

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }
}
