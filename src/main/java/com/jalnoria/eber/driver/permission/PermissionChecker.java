/*
 * Checks whether runtime permissions are granted and relays permission results to a single
 * registered listener. The activity calls dispatchPermissionResult, and the adapter registered
 * through setResultListener refreshes its rows.
 */
package com.jalnoria.eber.driver.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

public class PermissionChecker {

    private PermissionResultListener listener;

    /**
     * Below API 23 permissions are granted at install, so it returns true. Otherwise any one
     * denied permission gives false, and an empty list gives true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.w("TAG", "hasPermissions: API version < M, returning true by default");
            return true;
        }

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Does nothing until a listener is set.
     */
    public void dispatchPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (listener != null) {
            listener.onPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Replaces any previous listener.
     */
    public void setResultListener(PermissionResultListener listener) {
        this.listener = listener;
    }

    public interface PermissionResultListener {

        void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    }
}
