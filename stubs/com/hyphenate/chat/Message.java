// Stand-in for the Easemob customer-service SDK (com.hyphenate, kefu-sdk / kefu-easeui), which can't be had here:
// a chat message, as far as the app's user-profile provider reads it. No server sends any, so only the
// app's own chat screen makes them.
package com.hyphenate.chat;

public class Message {

    public enum Direct {
        SEND, RECEIVE
    }

    private final Direct direct;
    private final String from;

    public Message(Direct direct, String from) {
        this.direct = direct;
        this.from = from;
    }

    public Direct direct() {
        return direct;
    }

    public String from() {
        return from;
    }

    /** The subscription account the message came through: none here, so always null. */
    public OfficialAccount getOfficialAccount() {
        return null;
    }
}
