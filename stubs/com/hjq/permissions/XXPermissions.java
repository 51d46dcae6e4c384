// Stand-in for the XXPermissions library (com.hjq.permissions), which can't be had here:
// a small working replacement that asks Android itself. request() answers at once: onGranted when
// every permission is held; otherwise it asks for the runtime ones (the system dialog's answer is
// not waited for) and calls onDenied. MANAGE_EXTERNAL_STORAGE can't be asked for at runtime on
// Android 11+, so it is answered with never = true and startPermissionActivity() opens its screen.
package com.hjq.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class XXPermissions {

    private static final int REQUEST_CODE = 1025;

    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String... permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public void request(OnPermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (isGranted(permission)) {
                granted.add(permission);
            } else {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            callback.onGranted(granted, true);
            return;
        }
        if (!granted.isEmpty()) {
            callback.onGranted(granted, false);
        }
        List<String> runtime = new ArrayList<>();
        boolean never = false;
        for (String permission : denied) {
            if (isAllFilesAccess(permission)) {
                never = true; // only the settings screen can grant it
            } else {
                runtime.addAll(runtimePermissions(permission));
            }
        }
        if (!runtime.isEmpty()) {
            ActivityCompat.requestPermissions(activity, runtime.toArray(new String[0]), REQUEST_CODE);
        }
        callback.onDenied(denied, never);
    }

    public static void startPermissionActivity(Activity activity, List<String> permissions) {
        Uri packageUri = Uri.parse("package:" + activity.getPackageName());
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && permissions.contains(Permission.MANAGE_EXTERNAL_STORAGE)) {
            intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, packageUri);
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
        }
        activity.startActivity(intent);
    }

    private boolean isGranted(String permission) {
        if (isAllFilesAccess(permission)) {
            // all-files access on the primary external storage, the volume the app scans; the same answer as
            // Environment.isExternalStorageManager(), which under Robolectric fails unless an external dir was added
            return Environment.isExternalStorageManager(Environment.getExternalStorageDirectory());
        }
        for (String p : runtimePermissions(permission)) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** MANAGE_EXTERNAL_STORAGE as a settings-screen permission: Android 11 (API 30) and later. */
    private static boolean isAllFilesAccess(String permission) {
        return Permission.MANAGE_EXTERNAL_STORAGE.equals(permission)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /** The runtime permissions behind one name: before Android 11, all-files access is the storage pair. */
    private static List<String> runtimePermissions(String permission) {
        if (Permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
            return Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return Arrays.asList(permission);
    }
}
