// A small stand-in for the xUtils 2 HttpHandler, written from this app's calls.
package com.lidroid.xutils.http;

/** Handle of a request started by HttpUtils; after cancel() no further callback is delivered. */
public class HttpHandler<T> {
    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
