package com.ixtania.myplay.activity.request;

import com.ixtania.myplay.activity.api.BaseRequest;

/**
 * Base of the request classes: they extend it rather than BaseRequest directly.
 */
public abstract class IxtaniaRequestBase extends BaseRequest {

    /**
     * The body as the request classes parse it; the servers send it as plain text.
     */
    protected String decodeBody(String body) {
        return body;
    }
}
