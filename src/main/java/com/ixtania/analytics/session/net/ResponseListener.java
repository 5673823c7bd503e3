/*
 * Gets one call per delivered request: onResponse after a try validated, and otherwise onError
 * with the last try's error.
 */
package com.ixtania.analytics.session.net;

/**
 * Called on the sender's worker thread with the request's code.
 */
public interface ResponseListener {

    void onResponse(int requestCode, Response response);

    void onError(int requestCode, NetworkException exception);
}
