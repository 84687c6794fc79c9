/*
 * Subclass of xUtils HttpUtils built with a socket timeout.
 */
package com.dorvatia.salespeed0.network;

import com.lidroid.xutils.HttpUtils;

public class MyHttpUtils extends HttpUtils{
    public MyHttpUtils(int socketTimeout) {
        super(socketTimeout);
    }
}
