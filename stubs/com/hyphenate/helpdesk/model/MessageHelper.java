// Stand-in for the Easemob customer-service SDK (com.hyphenate, kefu-sdk / kefu-easeui), which can't be had here:
// reads the agent's details off a message. There are no agents here, so it answers null.
package com.hyphenate.helpdesk.model;

import com.hyphenate.chat.Message;

public final class MessageHelper {

    private MessageHelper() {
    }

    public static AgentInfo getAgentInfo(Message message) {
        return null;
    }
}
