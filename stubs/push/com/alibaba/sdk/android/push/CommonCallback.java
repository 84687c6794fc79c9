// A plain stand-in for the push SDK: only the members this app calls. Cloud push stays off in
// this build (MyApplication.registerPush only logs), so nothing here connects anywhere.
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
