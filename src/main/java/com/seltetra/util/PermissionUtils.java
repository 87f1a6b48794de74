package com.seltetra.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * The run-time permissions the app needs: location (Wi-Fi scan results need it) and storage.
 */
public class PermissionUtils {
    public static final int CODE_MULTI_PERMISSION = 100;
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);
    }

    /**
     * Tells grant at once when all are held, and asks the user for the others otherwise.
     */
    public static void requestMultiPermissions(Activity activity, PermissionGrant grant) {
        if (!requestUsefulPermission(activity)) {
            grant.onPermissionGranted(CODE_MULTI_PERMISSION);
        }
    }

    /**
     * Asks the user for the permissions not held yet; false when all are held.
     */
    public static boolean requestUsefulPermission(Activity activity) {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) return false;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), CODE_MULTI_PERMISSION);
        return true;
    }
}
