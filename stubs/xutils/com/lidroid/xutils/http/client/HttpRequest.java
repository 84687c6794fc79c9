// A small stand-in for the xUtils 2 HttpRequest, written from this app's calls (only its method enum).
package com.lidroid.xutils.http.client;

public class HttpRequest {
    public enum HttpMethod {
        GET, POST
    }
}
