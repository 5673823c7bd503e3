/*
 * Checked; RequestSender throws it for an unparseable URL and passes it to listeners after failed
 * tries.
 */
package com.ixtania.analytics.session.net;

/**
 * A request that could not be built or sent, or whose reply did not validate.
 */
public class NetworkException extends Exception {

    public NetworkException(String message) {
        super(message);
    }

    public NetworkException(Throwable cause) {
        super(cause);
    }
}
