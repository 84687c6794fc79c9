// A small stand-in for the xUtils 2 ResponseStream, written from this app's calls.
package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/** The body of a successful response, read from an open connection. */
public class ResponseStream {
    private final HttpURLConnection connection;

    public ResponseStream(HttpURLConnection connection) {
        this.connection = connection;
    }

    public InputStream getInputStream() throws IOException {
        return connection.getInputStream();
    }

    /** The length the response gives, or -1. */
    public long getContentLength() {
        return connection.getContentLengthLong();
    }

    /** The whole body as text, in the charset the response names (UTF-8 when it names none). */
    public String readString() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = connection.getInputStream();
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        String charset = "UTF-8";
        String type = connection.getContentType();
        if (type != null && type.toLowerCase().contains("charset=")) {
            charset = type.substring(type.toLowerCase().indexOf("charset=") + 8).split(";")[0].trim().replace("\"", "");
        }
        return bytes.toString(charset);
    }

    public void close() throws IOException {
        connection.disconnect();
    }
}
