/*
 * Receives connection changes from the push control service and writes each one to logcat and to
 * the important log. A connect is only logged. A disconnect also calls checkAliPushConnect, which
 * waits, reconnects and then resets if needed; further disconnects during a pending check are
 * ignored by that method's checkIngFlag guard.
 */
package com.dorvatia.salespeed0;

import com.alibaba.sdk.android.push.PushControlService;
import com.dorvatia.salespeed0.utils.FileUtil;
import com.lidroid.xutils.util.LogUtils;

class PushConnectionListener implements PushControlService.ConnectionChangeListener{

    final MyApplication application;

    PushConnectionListener(final MyApplication application){
        this.application = application;
    }

    @Override
    public void onConnect() {
        LogUtils.i("controlService.setConnectionChangeListener onConnect:" + application.pushService.getDeviceId());
        FileUtil.savaInportantLog("alipay push", "MyApplication registerPush()", "onConnect:" + application.pushService.getDeviceId());
    }

    @Override
    public void onDisconnect(String code, String message) {
        LogUtils.i("controlService.setConnectionChangeListener onDisconnect-->\n" + code + "\n" + message);
        FileUtil.savaInportantLog("alipay push", "MyApplication registerPush()", "onDisconnect:\n" + code + "\n" + message);

        // Passes each disconnect to MyApplication, where it starts the delayed
        // reconnect-then-reset sequence.
        application.checkAliPushConnect();
    }
}
