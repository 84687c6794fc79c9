/*
 * Checks for and asks the user for permission to write external storage.
 */
package com.dorvatia.salespeed0.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtil {

    /** The request code that the result comes back under (ShopBarcodeActivity handles 1). */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    public static boolean hasWritePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void verifyStoragePermissions(Activity activity) {
        // This returns at once; the user's answer arrives later in the activity's
        // onRequestPermissionsResult under REQUEST_EXTERNAL_STORAGE.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_EXTERNAL_STORAGE);
    }
}
