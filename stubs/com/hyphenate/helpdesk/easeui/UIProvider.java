// Stand-in for the Easemob customer-service SDK (com.hyphenate, kefu-sdk / kefu-easeui), which can't be had here:
// keeps the app's user-profile provider (nickname and avatar of a chat message) for the app's chat screen.
package com.hyphenate.helpdesk.easeui;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.Message;

public class UIProvider {

    private static final UIProvider INSTANCE = new UIProvider();

    private UserProfileProvider userProfileProvider;

    private UIProvider() {
    }

    public static UIProvider getInstance() {
        return INSTANCE;
    }

    public void setUserProfileProvider(UserProfileProvider userProfileProvider) {
        this.userProfileProvider = userProfileProvider;
    }

    public UserProfileProvider getUserProfileProvider() {
        return userProfileProvider;
    }

    /** Fills in the nickname and avatar shown beside a message; either view may be null. */
    public interface UserProfileProvider {
        void setNickAndAvatar(Context context, Message message, ImageView userAvatarView, TextView usernickView);
    }
}
