// A small stand-in for the xUtils 2 ResponseInfo, written from this app's calls.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
