/*
 * Reports whether an active network is connected, and can tell the user when it is not.
 */
package com.dorvatia.salespeed0.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorvatia.salespeed0.R;

public class NetworkUtil {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // With no active network this is null, which counts as offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** As isNetworkConnected; without a network it also tells the user (check_network). */
    public static boolean networkCheck(Context context) {
        if (isNetworkConnected(context)) {
            return true;
        }
        ToastUtil.showToast(context, context.getString(R.string.check_network));
        return false;
    }
}
