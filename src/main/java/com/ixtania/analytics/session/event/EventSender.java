/*
 * Builds one JSON body per event and hands it to RequestSender, whose shared worker posts it. The
 * body is made from the registration flag, the ad id, the device parameters, and the event's own
 * name and attributes. The device manager sets the ad id and flag through onAdIdChanged, or
 * callers set them with the setters. Either way they apply to every later send.
 */
package com.ixtania.analytics.session.event;

import android.content.Context;

import com.ixtania.analytics.session.logging.ErrorLogger;
import com.ixtania.analytics.session.net.HttpMethod;
import com.ixtania.analytics.session.net.NetworkException;
import com.ixtania.analytics.session.net.Request;
import com.ixtania.analytics.session.net.RequestSender;
import com.ixtania.analytics.session.net.Response;
import com.ixtania.analytics.session.net.ResponseListener;
import com.ixtania.analytics.session.util.JsonUtils;
import com.ixtania.analytics.session.util.UrlBuilder;
import com.ixtania.device.DeviceSessionListener;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Posts events to the collector at "<base>/event". Nothing waits for the result.
 */
public final class EventSender implements DeviceSessionListener {

    private RequestSender requestSender;

    /**
     * The SDK's base name: buildUrl turns it into collectorUrl + "/" + baseUrl + "/event".
     */
    private String baseUrl;

    /**
     * False until set, and sent as "reg" with every event.
     */
    private boolean registered;

    /**
     * Null until set; a null ad id leaves "ad_id" out of the body, since JsonUtils.put removes the
     * key.
     */
    private String adId;

    public EventSender(Context context, String baseUrl) {
        this.requestSender = new RequestSender(context);
        this.baseUrl = baseUrl;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    /**
     * The device manager calls this once the device is registered with an ad id.
     */
    @Override
    public void onAdIdChanged(String adId) {
        setAdId(adId);
        setRegistered(true);
    }

    /**
     * The body holds the parameters, "event" (the name), "attrs" (the event's attributes) and
     * "reg". A parameter "ad_id" wins over the one this sender was given.
     */
    public void send(SessionEvent event, EventParams eventParams) {
        JSONObject body = new JSONObject();
        JsonUtils.put(body, "reg", registered);
        JsonUtils.put(body, "ad_id", adId);
        // Parameters are copied after reg and ad_id, so a parameter named reg also replaces the
        // flag.
        for (Map.Entry<String, Object> param : eventParams.params.entrySet()) {
            JsonUtils.put(body, param.getKey(), param.getValue());
        }
        // Name and attributes go in last, so they win over any parameter with the key event or
        // attrs.
        JsonUtils.put(body, "event", event.getName());
        // The attributes object is nested as is. toString below fixes its text on this thread
        // before the worker runs, so later put calls on the event do not change what is sent.
        JsonUtils.put(body, "attrs", event.attributes);
        try {
            requestSender.send(new EventRequest(UrlBuilder.buildUrl(baseUrl, "/event"), body.toString()));
        } catch (NetworkException e) {
            // RequestSender throws only for a bad URL, e.g. one starting with "null" when
            // collectorUrl was never set; the error is logged and the event is dropped.
            ErrorLogger.getInstance().logError(e);
        }
    }

    /**
     * Serves as both the request and its own response; with no listener, deliver reports nothing,
     * and only the status decides whether the one retry happens.
     */
    private static final class EventRequest implements Request, Response {

        private String url;

        private String body;

        EventRequest(String url, String body) {
            this.url = url;
            this.body = body;
        }

        @Override
        public int getRequestCode() {
            return 1002;
        }

        @Override
        public String getPath() {
            return url;
        }

        @Override
        public HttpMethod getMethod() {
            return HttpMethod.POST;
        }

        @Override
        public Map<String, String> getHeaders() {
            return UrlBuilder.getHeaders();
        }

        // An event has no later sync to catch up with, so it is tried once more.
        @Override
        public boolean shouldRetry() {
            return true;
        }

        @Override
        public String getBody() {
            return body;
        }

        @Override
        public Response createResponse() {
            return this;
        }

        @Override
        public ResponseListener getListener() {
            return null;
        }

        @Override
        public void clearListener() {
        }

        @Override
        public boolean validate(int statusCode, String body) {
            // Only 200 passes: a 201 or 204 fails the try and triggers the retry.
            return statusCode == HttpURLConnection.HTTP_OK;
        }
    }
}
