/*
 * Reports the outcome of cloud push registration to logcat and to FileUtil's important log. On
 * success, it logs both the device ID and the UT device ID read from application.pushService, so
 * that service must already be assigned. On failure, it logs the error code and message; nothing
 * is retried here.
 */
package com.dorvatia.salespeed0;

import android.util.Log;

import com.alibaba.sdk.android.push.CommonCallback;
import com.dorvatia.salespeed0.utils.FileUtil;

// 云推送服务注册
class PushRegisterCallback implements CommonCallback {

    final MyApplication application;

    PushRegisterCallback(final MyApplication application){
        this.application = application;
    }
    @Override
    public void onSuccess(String response) {
        Log.i("alipush init", "init cloudchannel success");
        Log.i("DeviceId:", application.pushService.getDeviceId());
        Log.i("UTDeviceId:", application.pushService.getUTDeviceId());
        FileUtil.savaInportantLog("alipay push", "MyApplication registerPush()", "register success");
    }

    @Override
    public void onFailed(String errorCode, String errorMessage) {
        Log.e("alipush init", "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
        FileUtil.savaInportantLog("alipay push", "MyApplication registerPush()", "register failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
    }
}
