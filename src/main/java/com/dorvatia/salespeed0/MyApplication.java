/*
 * Sets up process-wide singletons when the app starts: a crash handler, the xUtils SQLite database
 * "salespeed" at schema version 8, an HTTP helper and a bitmap loader, all published through
 * static fields. It also starts two background timers. One deletes order, refund and notification
 * rows older than the cut-off date from TimeUtil.getLastMonthDay once a day. The other refreshes
 * the last 15 minutes of orders every 15 minutes while auto_refresh is on. Static state (app,
 * activities, auto_refresh, downLineNotify) is shared with activities: on a forced logout,
 * newLoginIn shows one dialog that wipes the saved password and finishes every Activity in
 * activities. The push-reconnect check uses checkIngFlag and a main-thread Handler so that only
 * one delayed reconnect/reset sequence is pending at a time.
 */
package com.dorvatia.salespeed0;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.PushControlService;
import com.dorvatia.salespeed0.activity.InputAmountActivity;
import com.dorvatia.salespeed0.activity.OrderBarcodeActivity;
import com.dorvatia.salespeed0.activity.ShopBarcodeActivity;
import com.dorvatia.salespeed0.entity.NotifyInfo;
import com.dorvatia.salespeed0.entity.Order;
import com.dorvatia.salespeed0.entity.RefundOrder;
import com.dorvatia.salespeed0.entity.User;
import com.dorvatia.salespeed0.network.MyHttpUtils;
import com.dorvatia.salespeed0.network.NetWorkServer;
import com.dorvatia.salespeed0.utils.FileUtil;
import com.dorvatia.salespeed0.utils.NetworkUtil;
import com.dorvatia.salespeed0.utils.SharedPreferenceUtil;
import com.dorvatia.salespeed0.utils.SpeedUtil;
import com.dorvatia.salespeed0.utils.TimeUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MyApplication extends Application {
    /**
     * 每24小时删除一次表中一个月前的数据
     */
    public final static long TIME_TASK_BETWEEN = 1000 * 60 * 60 * 24; // 一天时间间隔
    /**
     * These four statics stay null until onCreate assigns them, so code running before
     * Application.onCreate must not read them.
     */
    public static MyHttpUtils httpUtil;
    public static DbUtils dbUtil;
    public static BitmapUtils bitmapUtils;
    public static MyApplication app;
    /**
     * Finished in order by clearAllActivity; the no-argument newLoginIn treats the last element as
     * the top screen that hosts its dialog.
     */
    public static List<Activity> activities = new ArrayList<Activity>();
    /**
     * Gates both the 15-minute refresh and newLoginIn; it is set back to false on forced logout,
     * so a second newLoginIn call does nothing until it is turned on again.
     */
    public static boolean auto_refresh = false;
    /**
     * True while a reconnect/reset sequence is pending; every exit path of checkAliPushConnect and
     * resetAliPush sets it back to false so a later disconnect can start a new check.
     */
    private boolean checkIngFlag = false;
    CloudPushService pushService;
    /**
     * Holds the single forced-logout dialog; while it is non-null and showing, newLoginIn does not
     * build another one.
     */
    public static Dialog downLineNotify;
    PushControlService controlService;
    Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so static helpers that test app != null see the instance during the rest
        // of setup.
        app = this;
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
        Log.e("log error init", "================");
        FileUtil.save();
        // Whenever the stored version differs from 8, on upgrade or downgrade alike, the whole
        // database is dropped rather than migrated, so locally stored orders are lost when this
        // number changes.
        dbUtil = DbUtils.create(this, "salespeed", 8, new DbUtils.DbUpgradeListener() {

            @Override
            public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
                if (oldVersion != newVersion) {
                    try {
                        db.dropDb();
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        dbUtil.configAllowTransaction(true);
        httpUtil = new MyHttpUtils(60000);
        bitmapUtils = new BitmapUtils(this);

        // Runs on the Timer's own background thread. The start time is now, so the first purge
        // happens right at launch and then every TIME_TASK_BETWEEN.
        Timer purgeTimer = new Timer();
        purgeTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                try {
                    // The "<" comparison is done by SQLite on the stored values, so this cut-off
                    // string must use the same sortable format as the date and refund_date
                    // columns.
                    String date = TimeUtil.getLastMonthDay();
                    WhereBuilder whereBuilder = WhereBuilder.b("date", "<", date);
                    // The same condition on "date" is reused for NotifyInfo, while refunds are
                    // filtered on refund_date.
                    dbUtil.delete(Order.class, whereBuilder);
                    dbUtil.delete(RefundOrder.class, WhereBuilder.b("refund_date", "<", date));
                    dbUtil.delete(NotifyInfo.class, whereBuilder);
                    Log.e("db delete", "=================");
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }, Calendar.getInstance().getTime(), TIME_TASK_BETWEEN);
        // The period is 1000 * 60 * 15 = 900,000 ms. auto_refresh is false at startup, so the
        // immediate first run is a no-op.
        Timer refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                if (auto_refresh) {
                    User user = User.get(getApplicationContext());
                    // Refreshes only when a password and confirm key are saved, which means a
                    // logged-in user.
                    if (!TextUtils.isEmpty(user.password) && !TextUtils.isEmpty(user.userConfirmKey)) {
                        SharedPreferenceUtil shared = new SharedPreferenceUtil(getApplicationContext(), "###last_time");
                        long last_notify_time = shared.getLong("last_time");
                        long between_time = System.currentTimeMillis() - last_notify_time;
                        // Skips the poll if the saved last_time is within 60,000 ms. For example,
                        // a value 30 s old gives between_time 30000, and no refresh runs.
                        if (between_time > 1000 * 60) {
                            // The window runs from now minus 15 minutes to now, which matches the
                            // timer period, so consecutive runs cover back-to-back intervals.
                            NetWorkServer.refresh(getApplicationContext(), 0, TimeUtil.getNowTimeAddMinute(-15), TimeUtil.getNowTime(), false);
                        }
                    }
                }
            }
        }, Calendar.getInstance().getTime(), 1000 * 60 * 15);

        // 添加 paymentType 字段
        try {
            // Adds payment_type to a table_order that already exists without that column. Any
            // failure is only printed, and startup continues.
            if (dbUtil.tableIsExist(Order.class)) {
                LogUtils.d("==========================>>>");
                // Column presence is probed with isColumnExist on the raw SQLiteDatabase because
                // the table is created through the ORM.
                boolean column_exist = isColumnExist(dbUtil.getDatabase(), "table_order", "payment_type");
                if (!column_exist) {
                    LogUtils.d("alter table table_order add payment_type");
                    dbUtil.execNonQuery("alter table table_order add payment_type varchar(50)");
                }
                LogUtils.d("<<<==========================");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Created in onCreate, which runs on the main thread, so the delayed runnables in
        // checkAliPushConnect run on the main looper.
        handler = new Handler();

        init();

    }

    private void init() {
        createNotificationChannel();
        // Push registration is disabled here; only the notification channel is set up.
        Log.i("EAQRLocal", "Using the local fixture token; cloud push is disabled.");
    }

    /**
     * Up to 10 s sequence: after 5 s, reconnect if still disconnected; after another 5 s, reset if
     * it is still down. Each step re-reads controlService.isConnected() and checkIngFlag, so a
     * recovered connection or a resetAliPush call in the meantime skips the remaining action.
     */
    final void checkAliPushConnect() {
        // 检测push是否已连接上
        LogUtils.i("checkAliPushConnect");
        // Ignores repeated disconnect events while a sequence is already pending.
        if (checkIngFlag) {
            return;
        }
        checkIngFlag = true;
        if (handler != null) {
            // Without network it gives up at once and clears the flag, so the next disconnect
            // event can try again.
            if (!NetworkUtil.isNetworkConnected(MyApplication.this)) {
                LogUtils.i("checkAliPushConnect 网络错误");
                FileUtil.savaInportantLog("alipay push", "MyApplication checkAliPushConnect()", "网络错误");
                checkIngFlag = false;
                return;
            }
            // A sequence is scheduled only when push is registered (non-empty device ID) and
            // actually disconnected; otherwise the flag is cleared and nothing is posted.
            if (pushService != null && !TextUtils.isEmpty(pushService.getDeviceId()) && controlService != null && !controlService.isConnected()) {
                LogUtils.i("controlService.isConnected() = false");
                FileUtil.savaInportantLog("alipay push", "MyApplication checkAliPushConnect()", "controlService.isConnected() = false");
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Re-checked after the delay because the connection may have come back, or
                        // resetAliPush may have cleared the flag.
                        if (checkIngFlag && !controlService.isConnected()) {
                            controlService.reconnect();
                            LogUtils.i("reconnectAliPush");
                            FileUtil.savaInportantLog("alipay push", "MyApplication checkAliPushConnect()", "reconnectAliPush");
                            // 在post 5秒进行判断重连
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (checkIngFlag && !controlService.isConnected()) {
                                        controlService.reset();
                                        LogUtils.i("resetAliPush");
                                        FileUtil.savaInportantLog("alipay push", "MyApplication checkAliPushConnect()", "resetAliPush");
                                    } else {
                                        FileUtil.savaInportantLog("alipay push", "MyApplication checkAliPushConnect()", "网络断开判断后在5s后重连，再5s后已连接上");
                                    }
                                    // Cleared on both branches, which ends the sequence.
                                    checkIngFlag = false;
                                }
                            }, 5000L);
                        } else {
                            checkIngFlag = false;
                            FileUtil.savaInportantLog("alipay push", "MyApplication checkAliPushConnect()", "网络断开判断后在5s后判断已连上");
                        }
                    }
                }, 5000L);
            } else {
                checkIngFlag = false;
            }
        } else {
            checkIngFlag = false;
        }
    }

    /**
     * Clearing checkIngFlag before the reset makes any pending step of checkAliPushConnect take
     * its no-action branch.
     */
    public void resetAliPush() {
        if (pushService != null && controlService != null) {
            LogUtils.i("resetAliPush:" + pushService.getDeviceId());
            FileUtil.savaInportantLog("alipay push", "MyApplication resetAliPush()", "" + pushService.getDeviceId());
            checkIngFlag = false;
            controlService.reset();
        }
    }

    /**
     * Returns false when either service is absent; otherwise each call is written to the important
     * log before returning the state.
     */
    public boolean isAliPushConnected() {
        if (pushService != null && controlService != null) {
            FileUtil.savaInportantLog("alipay push", "MyApplication isAliPushConnected()", "" + controlService.isConnected());
            return controlService.isConnected();
        } else {
            return false;
        }
    }

    public void registerPush() {
        Log.i("EAQRLocal", "Cloud push registration is disabled for local login.");
    }

    // 清除所有的acitity
    public static boolean clearAllActivity() {
        // Removes from the head until the list is empty and finishes each non-null Activity. It
        // always returns true; if an exception is thrown, it is printed and any entries not yet
        // removed stay in the list.
        try {
            while (activities.size() > 0) {
                Activity activity = activities.remove(0);
                if (activity != null) {
                    Log.d("activity-->", activity.getClass().getName());
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return true;
    }

    // 有新设备登入需要退出登入
    public static void newLoginIn(final Activity activity) {
        // Logs out, refreshes the status of the three barcode/amount screens if they are alive,
        // and then shows the dialog on the given Activity. A null Activity still logs out but
        // shows nothing.
        try {
            if (auto_refresh && app != null) {
                SpeedUtil.speedLogout();
                auto_refresh = false;
                if (ShopBarcodeActivity.getActivity() != null) {
                    ShopBarcodeActivity.getActivity().setStatus();
                }
                if (OrderBarcodeActivity.getActivity() != null) {
                    OrderBarcodeActivity.getActivity().setStatus();
                }
                if (InputAmountActivity.getActivity() != null) {
                    InputAmountActivity.getActivity().setStatus();
                }
                if (activity != null) {
                    // Prevents stacking a second dialog while one is visible.
                    boolean isShow = downLineNotify == null || !downLineNotify.isShowing();
                    if (isShow) {
                        // Not cancelable, so the only ways out are OK or Back. Both clear the
                        // saved password and finish all tracked activities, which forces a fresh
                        // login.
                        downLineNotify = new AlertDialog.Builder(activity).setTitle(R.string.prompt).setCancelable(false).setMessage(R.string.prompt_new_login).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                downLineNotify = null;
                                User user = User.get(activity);
                                user.password = "";
                                user.save(activity);
                                clearAllActivity();
                            }
                        }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                // onKey fires for both key-down and key-up, so this block can run
                                // twice for one Back press; returning false leaves the event to
                                // normal handling.
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    dialog.cancel();
                                    downLineNotify = null;
                                    User user = User.get(activity);
                                    user.password = "";
                                    user.save(activity);
                                    clearAllActivity();
                                }
                                return false;
                            }
                        }).create();
                        downLineNotify.show();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the one-argument form, but the host is the last entry in activities. If the list is
     * empty, it logs out without showing a dialog.
     */
    public static void newLoginIn() {
        try {
            if (auto_refresh && app != null) {
                SpeedUtil.speedLogout();
                auto_refresh = false;
                if (ShopBarcodeActivity.getActivity() != null) {
                    ShopBarcodeActivity.getActivity().setStatus();
                }
                if (OrderBarcodeActivity.getActivity() != null) {
                    OrderBarcodeActivity.getActivity().setStatus();
                }
                if (InputAmountActivity.getActivity() != null) {
                    InputAmountActivity.getActivity().setStatus();
                }
                if (activities.size() > 0) {
                    final Activity activity = activities.get(activities.size() - 1);
                    Log.d("topAcitvity", activity.getLocalClassName() + "");
                    if (activity != null) {
                        boolean isShow = downLineNotify == null || !downLineNotify.isShowing();
                        if (isShow) {
                            downLineNotify = new AlertDialog.Builder(activity).setTitle(R.string.prompt).setCancelable(false).setMessage(R.string.prompt_new_login).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    downLineNotify = null;
                                    User user = User.get(activity);
                                    user.password = "";
                                    user.save(activity);
                                    clearAllActivity();
                                }
                            }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                                        dialog.cancel();
                                        downLineNotify = null;
                                        User user = User.get(activity);
                                        user.password = "";
                                        user.save(activity);
                                        clearAllActivity();
                                    }
                                    return false;
                                }
                            }).create();
                            downLineNotify.show();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A LIMIT 0 query returns no rows, but the cursor still carries the column names. Any
     * exception, such as a missing table, leaves the result false. The table name is concatenated
     * into the SQL, so it must be a known identifier.
     */
    private boolean isColumnExist(SQLiteDatabase db, String tableName, String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            result = cursor != null && cursor.getColumnIndex(columnName) != -1;
        } catch (Exception e) {
            LogUtils.e("checkColumnExists1..." + e.getMessage());
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    // 创建通知渠道
    private void createNotificationChannel() {
        // 在API>=26的时候才能使用
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LogUtils.e("xxxxxxxxxxxxxxxcreateNotificationChannelxxxxxxxxxxxxxxxxx");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Notifications posted on API 26+ must name this same channel id string, or they
                // are not shown.
                String CHANNEL_ID = "EFTPay_Biz_channel_01";
                CharSequence name = "EFTPay_Biz_channel";
                String Description = "EFTPay Biz channel";
                // High importance lets notifications on this channel make sound and appear as
                // heads-up alerts.
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                mChannel.setDescription(Description);
                mChannel.enableLights(true);
                // 设置通知指示灯颜色
                mChannel.setLightColor(Color.RED);
                mChannel.enableVibration(true);
                // Values alternate between off and on durations in ms, starting with the delay:
                // 100 off, 200 on, 300 off, 400 on, 500 off, 400 on, 300 off, 200 on, 400 off, for
                // 2800 ms in total.
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                mChannel.setShowBadge(true);
                // Re-creating a channel with an existing id on each launch only updates its name
                // and description; importance, light and vibration settings from the first
                // creation are kept.
                notificationManager.createNotificationChannel(mChannel);
            }
        }
    }
}
