/*
 * Checks a request's URL on the caller's thread, then queues the request on one static
 * single-thread executor. That worker performs the HTTP exchange, retries once if the request
 * allows, and reports to the listener. Each try opens a fresh HttpURLConnection, writes the body,
 * reads the whole reply and asks the Response whether it is acceptable. The Response is created
 * once per request and reused for every try.
 */
package com.ixtania.analytics.session.net;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends requests over HTTP off the caller's thread. One worker serves every sender, so requests go
 * out one at a time in the order they were sent.
 */
public final class RequestSender {

    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    /**
     * Used for both connecting and each read, per try, so a stalled try waits at least 30 s before
     * it fails.
     */
    private static final int TIMEOUT_MILLIS = 30000;

    public RequestSender(Context context) {
    }

    /**
     * Throws only when the request's URL is not valid; send failures reach the request's listener.
     */
    public void send(final Request request) throws NetworkException {
        final URL url;
        try {
            // Parsed here so a bad URL throws to the caller at once rather than failing later on
            // the worker.
            url = new URL(request.getPath());
        } catch (MalformedURLException e) {
            throw new NetworkException(e);
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                deliver(request, url);
            }
        });
    }

    private static void deliver(Request request, URL url) {
        Response response = request.createResponse();
        NetworkException error = null;
        // Example: shouldRetry true gives tries = 2. If the first exchange throws and the second
        // succeeds, error is reset to null and the listener gets onResponse.
        for (int tries = request.shouldRetry() ? 2 : 1; tries > 0; tries--) {
            try {
                exchange(request, url, response);
                error = null;
                break;
            } catch (NetworkException e) {
                error = e;
            }
        }
        // The listener sees only the last try's error; an earlier failure is dropped.
        ResponseListener listener = request.getListener();
        if (listener != null) {
            if (error == null)
                listener.onResponse(request.getRequestCode(), response);
            else
                listener.onError(request.getRequestCode(), error);
        }
        // Called even when there is no listener, after any outcome has been delivered.
        request.clearListener();
    }

    private static void exchange(Request request, URL url, Response response) throws NetworkException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod(request.getMethod().name());
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // A null body sends no output; setDoOutput must be true before the output stream is
            // opened.
            if (request.getBody() != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(request.getBody().getBytes("UTF-8"));
                out.close();
            }
            // getResponseCode sends the request and waits for the status line.
            int status = connection.getResponseCode();
            // Replies of 400 and up come on the error stream, which may be null; read turns null
            // into an empty string.
            String body = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
            // A rejected reply counts as a failed try, with a message such as HTTP 500 from the
            // URL, and leads to the retry when one is allowed.
            if (!response.validate(status, body))
                throw new NetworkException("HTTP " + status + " from " + url);
        } catch (IOException e) {
            // Connection and I/O errors become NetworkException, so deliver treats them like a
            // rejected reply.
            throw new NetworkException(e);
        } finally {
            // Released whatever the outcome of the try.
            if (connection != null)
                connection.disconnect();
        }
    }

    // A reply without a body reads as "".
    private static String read(InputStream in) throws IOException {
        // The bytes are collected first and decoded once, so a UTF-8 character split across two
        // 4096-byte reads still decodes whole.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
        }
        return out.toString("UTF-8");
    }
}
