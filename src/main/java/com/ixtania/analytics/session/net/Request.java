/*
 * Describes one HTTP call to RequestSender. The sender reads the URL, method, headers and body
 * anew on each try, and after the last try it reports to the listener and calls clearListener.
 */
package com.ixtania.analytics.session.net;

import java.util.Map;

public interface Request {

    int getRequestCode();

    /**
     * The full URL the request goes to.
     */
    String getPath();

    HttpMethod getMethod();

    Map<String, String> getHeaders();

    /**
     * True to try once more after a failure.
     */
    boolean shouldRetry();

    /**
     * Null writes no body; otherwise the body is sent as UTF-8.
     */
    String getBody();

    Response createResponse();

    /**
     * May be null when nobody waits for the result.
     */
    ResponseListener getListener();

    /**
     * Called once the result has been delivered.
     */
    void clearListener();
}
