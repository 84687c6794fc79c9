/*
 * Handles the result of turning on the push channel: it writes success or failure to logcat and to
 * FileUtil's important log. The success path reads the device ID from application.pushService, so
 * that field must be set before this callback fires.
 */
package com.dorvatia.salespeed0;

import com.alibaba.sdk.android.push.CommonCallback;
import com.dorvatia.salespeed0.utils.FileUtil;
import com.lidroid.xutils.util.LogUtils;

// 开通推送通道的回调
class PushChannelCallback implements CommonCallback {
    final MyApplication application;

    PushChannelCallback(final MyApplication application){
        this.application = application;
    }
    @Override
    public void onSuccess(String response) {
        LogUtils.i("pushService.turnOnPushChannel success:" + application.pushService.getDeviceId());
        FileUtil.savaInportantLog("alipay push", "MyApplication registerPush()", "turnOnPushChannel success:" + response);
    }

    @Override
    public void onFailed(String errorCode, String errorMessage) {
        LogUtils.e("pushService.turnOnPushChannel failed:" + errorCode + "," + errorMessage);
        FileUtil.savaInportantLog("alipay push", "MyApplication registerPush()", "turnOnPushChannel failed:" + errorCode + "," + errorMessage);
    }
}
