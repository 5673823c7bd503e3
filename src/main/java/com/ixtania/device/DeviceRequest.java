/*
 * Describes a single device POST to the base URL's /device path: a prebuilt JSON body, fixed
 * request code 1001, standard headers and no retry. The type and payload travel along only to be
 * echoed in the DeviceResponse that createResponse builds, which lets the listener tell which
 * change was confirmed.
 */
package com.ixtania.device;

import com.ixtania.analytics.session.net.HttpMethod;
import com.ixtania.analytics.session.net.NetworkException;
import com.ixtania.analytics.session.net.Request;
import com.ixtania.analytics.session.net.Response;
import com.ixtania.analytics.session.net.ResponseListener;
import com.ixtania.analytics.session.util.UrlBuilder;

import java.net.HttpURLConnection;
import java.util.Map;

/**
 * DeviceRequest represents a device related request
 */
final class DeviceRequest implements Request {

    private String type;
    private String body;
    private String baseUrl;
    private ResponseListener listener;
    /**
     * Set by the caller after construction and read only in createResponse, so it must be set
     * before that runs.
     */
    String payload;

    DeviceRequest(ResponseListener listener, String type, String body, String baseUrl) {
        this.type = type;
        this.body = body;
        this.baseUrl = baseUrl;
        this.listener = listener;
    }

    @Override
    public int getRequestCode() {
        return 1001;
    }

    @Override
    public String getPath() {
        return UrlBuilder.buildUrl(baseUrl, "/device");
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    @Override
    public Map<String, String> getHeaders() {
        return UrlBuilder.getHeaders();
    }

    @Override
    public boolean shouldRetry() {
        return false;
    }

    @Override
    public String getBody() {
        return body;
    }

    @Override
    public Response createResponse() {
        return new DeviceResponse(type, payload);
    }

    @Override
    public ResponseListener getListener() {
        return listener;
    }

    @Override
    public void clearListener() {
        listener = null;
    }

    public class DeviceResponse implements Response {

        String type;
        String body;

        private DeviceResponse(String type, String body) {
            this.type = type;
            this.body = body;
        }

        @Override
        public boolean validate(int statusCode, String body) throws NetworkException {
            // Success is judged by status alone, and only 200 passes; this response's body field
            // holds the echoed payload.
            return statusCode == HttpURLConnection.HTTP_OK;
        }

    }

}
