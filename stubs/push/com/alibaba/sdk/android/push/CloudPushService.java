// A plain stand-in for the push SDK: only the members this app calls. Cloud push stays off in
// this build (MyApplication.registerPush only logs), so nothing here connects anywhere.
package com.alibaba.sdk.android.push;

public interface CloudPushService {
    String getDeviceId();

    String getUTDeviceId();
}
