// Stand-in for the Easemob customer-service SDK (com.hyphenate, kefu-sdk / kefu-easeui), which can't be had here:
// the subscription account a message came through (Message.getOfficialAccount(), always null here).
package com.hyphenate.chat;

public class OfficialAccount {

    private String img;

    /** The account's picture address. */
    public String getImg() {
        return img;
    }
}
