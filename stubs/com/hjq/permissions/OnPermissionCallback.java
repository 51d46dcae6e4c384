// Stand-in for the XXPermissions library (com.hjq.permissions), which can't be had here:
// the callback of XXPermissions.request().
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /** permissions: the ones held; all: true when every asked permission is held. */
    void onGranted(List<String> permissions, boolean all);

    /** permissions: the ones not held; never: true when only the settings screen can grant them. */
    void onDenied(List<String> permissions, boolean never);
}
