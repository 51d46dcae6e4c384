// Stand-in for the Easemob customer-service SDK (com.hyphenate, kefu-sdk / kefu-easeui), which can't be had here:
// builds the Intent that opens the chat screen (the app's own activity, given by setTargetClass), carrying
// the service IM number, the title and the show-nickname flag as extras named by the constants below.
package com.hyphenate.helpdesk.easeui.util;

import android.content.Context;
import android.content.Intent;

public class IntentBuilder {

    public static final String EXTRA_SERVICE_IM_NUMBER = "im_number";
    public static final String EXTRA_TITLE_NAME = "title_name";
    public static final String EXTRA_SHOW_USER_NICK = "show_nick";

    private final Context context;
    private Class<?> targetClass;
    private String serviceIMNumber;
    private String titleName;
    private boolean showUserNick;

    public IntentBuilder(Context context) {
        this.context = context;
    }

    public IntentBuilder setTargetClass(Class<?> targetClass) {
        this.targetClass = targetClass;
        return this;
    }

    public IntentBuilder setServiceIMNumber(String serviceIMNumber) {
        this.serviceIMNumber = serviceIMNumber;
        return this;
    }

    public IntentBuilder setTitleName(String titleName) {
        this.titleName = titleName;
        return this;
    }

    public IntentBuilder setShowUserNick(boolean showUserNick) {
        this.showUserNick = showUserNick;
        return this;
    }

    public Intent build() {
        return new Intent(context, targetClass)
                .putExtra(EXTRA_SERVICE_IM_NUMBER, serviceIMNumber)
                .putExtra(EXTRA_TITLE_NAME, titleName)
                .putExtra(EXTRA_SHOW_USER_NICK, showUserNick);
    }
}
