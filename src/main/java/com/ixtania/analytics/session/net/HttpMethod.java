/*
 * The only verb the analytics sender uses; its name() is sent as the request method.
 */
package com.ixtania.analytics.session.net;

public enum HttpMethod {
    POST
}
