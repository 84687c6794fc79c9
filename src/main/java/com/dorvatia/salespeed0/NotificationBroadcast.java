/*
 * Handles the broadcasts fired by the service's notification intents. A tap clears
 * MyNotificationService.latestMessage and, unless the app is already in front, brings back the top
 * activity, else the last tracked activity, else the login screen. A dismissal is only logged. The
 * action is read from an int extra; when absent it is -1, which matches no case, so nothing
 * happens.
 */
package com.dorvatia.salespeed0;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.dorvatia.salespeed0.activity.BaseActivity;
import com.dorvatia.salespeed0.activity.LoginActivity;
import com.dorvatia.salespeed0.utils.AppUtil;
import com.lidroid.xutils.util.LogUtils;

public class NotificationBroadcast extends BroadcastReceiver {

    private static final String TAG = NotificationBroadcast.class.getName();

    public static final String EXTRA_KEY_MSG = "MSG";
    public static final String EXTRA_KEY_ACTION = "ACTION";
    public static final int EXTRA_ACTION_NOT_EXIST = -1;
    public static final int ACTION_CLICK = 10;//点击
    public static final int ACTION_DISMISS = 11;//清除

    @Override
    public void onReceive(Context context, Intent intent) {
        CPushMessage msg = intent.getParcelableExtra(EXTRA_KEY_MSG);
        int action = intent.getIntExtra(EXTRA_KEY_ACTION, EXTRA_ACTION_NOT_EXIST);
        switch (action) {
            case ACTION_CLICK:
                try {
                    Log.d(TAG, "click notification");
                    MyNotificationService.latestMessage = null;
                    // Nothing is launched when the app is already in front; only latestMessage is
                    // cleared.
                    if (!AppUtil.isTopActivity(context)) {
                        if (BaseActivity.topActivity != null) {
                            LogUtils.d("BaseActivity.topActivity!=null,,," + MyApplication.activities.size());
                            Intent appIntent = new Intent(Intent.ACTION_MAIN);
                            appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                            // MAIN and LAUNCHER with RESET_TASK_IF_NEEDED bring the existing task
                            // forward; NEW_TASK is required because a receiver context is not an
                            // activity.
                            appIntent.setComponent(new ComponentName(BaseActivity.topActivity, BaseActivity.topActivity.getClass()));
                            appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            context.startActivity(appIntent);
                            return;
                        } else {
                            LogUtils.d("BaseActivity.topActivity==null,,," + MyApplication.activities.size());
                            if (MyApplication.activities.size() > 0) {
                                // The last entry of activities is taken as the most recently
                                // opened one.
                                Activity activity = MyApplication.activities.get(MyApplication.activities.size() - 1);
                                Intent appIntent = new Intent(Intent.ACTION_MAIN);
                                appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                                appIntent.setComponent(new ComponentName(activity, activity.getClass()));
                                appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                context.startActivity(appIntent);
                                return;
                            } else {
                                // No live activity is tracked, so the app starts over at the login
                                // screen.
                                Intent it = new Intent(context, LoginActivity.class);
                                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(it);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case ACTION_DISMISS:
                try {
                    Log.d(TAG, "dismiss notification");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
