// Stand-in for the Easemob customer-service SDK (com.hyphenate, kefu-sdk / kefu-easeui), which can't be had here:
// there is no chat server; login succeeds (at once, on the caller's thread) whenever the user name and the
// password are not empty, and the logged-in state lasts as long as the process.
package com.hyphenate.chat;

import android.text.TextUtils;

import com.hyphenate.helpdesk.callback.Callback;

public class ChatClient {

    // onError codes, as the real SDK numbers them
    private static final int INVALID_USER_NAME = 101;
    private static final int INVALID_PASSWORD = 102;

    private static final ChatClient INSTANCE = new ChatClient();

    private volatile boolean loggedIn;

    private ChatClient() {
    }

    public static ChatClient getInstance() {
        return INSTANCE;
    }

    /**
     * Unlike the real SDK, a login kept from an earlier run of the app does not count here.
     */
    public boolean isLoggedInBefore() {
        return loggedIn;
    }

    public void login(String userName, String password, Callback callback) {
        if (TextUtils.isEmpty(userName)) {
            callback.onError(INVALID_USER_NAME, "user name is empty");
        } else if (TextUtils.isEmpty(password)) {
            callback.onError(INVALID_PASSWORD, "password is empty");
        } else {
            loggedIn = true;
            callback.onSuccess();
        }
    }

    /** unbindToken is accepted and ignored (there is no push token). */
    public void logout(boolean unbindToken, Callback callback) {
        loggedIn = false;
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
