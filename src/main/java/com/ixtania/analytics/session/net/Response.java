/*
 * Judges each try's reply; RequestSender calls validate once per try with the status and the whole
 * body.
 */
package com.ixtania.analytics.session.net;

public interface Response {

    /**
     * Called with the reply's status and body; false or an exception makes the request a failure.
     */
    boolean validate(int statusCode, String body) throws NetworkException;
}
