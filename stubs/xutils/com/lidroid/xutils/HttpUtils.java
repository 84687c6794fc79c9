// A small stand-in for the xUtils 2 HttpUtils, written from this app's calls: requests on the JDK's
// HttpURLConnection (so the standard http.proxyHost/http.proxyPort settings apply).
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends HTTP requests through the JDK's HttpURLConnection, unlike xUtils 2, which uses the Apache
 * HttpClient. send and download wrap sendSync in a Task, and start runs each Task on its own new
 * daemon thread instead of the library's shared thread pool. Results come back on the main looper:
 * first onStart, then either onSuccess or onFailure. post drops any callback once the handler is
 * cancelled. A status of 300 or higher disconnects the connection and becomes an HttpException
 * carrying the code and message.
 */
public class HttpUtils {
    private final int timeout;

    /** socketTimeout (ms) bounds both the connect and each read. */
    public HttpUtils(int socketTimeout) {
        this.timeout = socketTimeout;
    }

    public ResponseStream sendSync(HttpRequest.HttpMethod method, String url) throws HttpException {
        return sendSync(method, url, null);
    }

    /** Sends the request on the calling thread; a status of 300 or more is an HttpException. */
    public ResponseStream sendSync(HttpRequest.HttpMethod method, String url, RequestParams params)
            throws HttpException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod(method.name());
            HttpEntity entity = params == null ? null : params.getBodyEntity();
            if (entity != null) {
                connection.setDoOutput(true);
                Header type = entity.getContentType();
                if (type != null) {
                    connection.setRequestProperty("Content-Type", type.getValue());
                }
                OutputStream out = connection.getOutputStream();
                try {
                    entity.writeTo(out);
                } finally {
                    out.close();
                }
            }
            int code = connection.getResponseCode();
            if (code >= 300) {
                throw new HttpException(code + " " + connection.getResponseMessage());
            }
            return new ResponseStream(connection);
        } catch (IOException e) {
            if (connection != null) {
                connection.disconnect();
            }
            throw new HttpException(e);
        } catch (HttpException e) {
            connection.disconnect();
            throw e;
        }
    }

    /** Sends on a worker thread; the callback runs on the main thread unless the handler was cancelled. */
    public HttpHandler<String> send(final HttpRequest.HttpMethod method, final String url,
            final RequestParams params, final RequestCallBack<String> callBack) {
        final HttpHandler<String> handler = new HttpHandler<String>();
        start(handler, callBack, new Task<String>() {
            @Override
            public String run() throws HttpException, IOException {
                ResponseStream stream = sendSync(method, url, params);
                try {
                    return stream.readString();
                } finally {
                    stream.close();
                }
            }
        });
        return handler;
    }

    /** GETs url into the file target on a worker thread, reporting progress through onLoading. */
    public HttpHandler<File> download(final String url, final String target,
            final RequestCallBack<File> callBack) {
        final HttpHandler<File> handler = new HttpHandler<File>();
        start(handler, callBack, new Task<File>() {
            @Override
            public File run() throws HttpException, IOException {
                ResponseStream stream = sendSync(HttpRequest.HttpMethod.GET, url, null);
                File file = new File(target);
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                try {
                    InputStream in = stream.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        final long total = stream.getContentLength();
                        long current = 0;
                        byte[] buffer = new byte[16384];
                        for (int n; (n = in.read(buffer)) != -1 && !handler.isCancelled(); ) {
                            out.write(buffer, 0, n);
                            current += n;
                            final long done = current;
                            post(handler, new Runnable() {
                                @Override
                                public void run() {
                                    callBack.onLoading(total, done, false);
                                }
                            });
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                } finally {
                    stream.close();
                }
                return file;
            }
        });
        return handler;
    }

    private interface Task<T> {
        T run() throws HttpException, IOException;
    }

    private static <T> void start(final HttpHandler<T> handler, final RequestCallBack<T> callBack,
            final Task<T> task) {
        post(handler, new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final T result = task.run();
                    post(handler, new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<T>(result));
                        }
                    });
                } catch (Exception e) {
                    final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
                    post(handler, new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(error, error.getMessage());
                        }
                    });
                }
            }
        }, "HttpUtils");
        worker.setDaemon(true);
        worker.start();
    }

    private static void post(final HttpHandler<?> handler, final Runnable callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!handler.isCancelled()) {
                    callback.run();
                }
            }
        });
    }
}
