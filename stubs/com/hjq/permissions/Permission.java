// Stand-in for the XXPermissions library (com.hjq.permissions), which can't be had here:
// the one permission name the app asks for.
package com.hjq.permissions;

public final class Permission {

    /** All-files access: granted on the system settings screen on Android 11+, the storage pair before that. */
    public static final String MANAGE_EXTERNAL_STORAGE = "android.permission.MANAGE_EXTERNAL_STORAGE";

    private Permission() {
    }
}
