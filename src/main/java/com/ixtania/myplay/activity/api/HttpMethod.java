/*
 * ApiClient sends name() as the verb; GET carries no body, while POST and DELETE carry
 * getPostParams.
 */
package com.ixtania.myplay.activity.api;

/**
 * The HTTP method a request is sent with.
 */
public enum HttpMethod {
    GET, POST, DELETE
}
