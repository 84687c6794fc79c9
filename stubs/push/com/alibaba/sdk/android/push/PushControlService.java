// A plain stand-in for the push SDK: only the members this app calls. Cloud push stays off in
// this build (MyApplication.registerPush only logs), so nothing here connects anywhere.
package com.alibaba.sdk.android.push;

public interface PushControlService {
    boolean isConnected();

    void reconnect();

    void reset();

    interface ConnectionChangeListener {
        void onConnect();

        void onDisconnect(String code, String message);
    }
}
