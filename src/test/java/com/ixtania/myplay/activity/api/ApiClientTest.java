/*
 * Runs ApiClient against a local ApiServer that is started before and stopped after every test.
 * Each test sends a Probe request, whose id is always 7 and whose parser copies the status and
 * body into a map. The request goes through RequestRunner or straight through ApiClient.execute,
 * and the test checks what the listener received. /slow sleeps three seconds so that cancel() has
 * a call to interrupt, and /echo answers 418 with the method and parameter a echoed back.
 */
package com.ixtania.myplay.activity.api;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.ixtania.myplay.activity.request.CallbackRequest;
import com.ixtania.stubs.server.ApiServer;
import com.ixtania.stubs.server.Reply;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port. The test paths are appended to getBaseUrl
        // without a leading slash.
        server = new ApiServer(0).start();
        server.route("/slow", call -> {
            // Three seconds outlasts the 300 ms the cancel test waits before calling cancel().
            Thread.sleep(3000);
            return Reply.json("{}");
        });
        // A 418 status shows that a non-2xx reply still reaches parseResponse. A missing a is
        // concatenated as "null", as the GET test expects.
        server.route("/echo", call -> Reply.json(418, "{\"method\":\"" + call.method()
                + "\",\"a\":\"" + call.param("a") + "\"}"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void postSendsFormParamsAndAnyStatusReachesTheParser() {
        RequestRunner runner = RequestRunner.run(context, new Probe(server.getBaseUrl() + "echo", HttpMethod.POST));
        assertEquals(7, runner.startedId);
        assertEquals(7, runner.resultId);
        // The body "a=b+c" was sent form-encoded, so the server reads a as "b c".
        assertEquals(418, runner.result.get("status"));
        assertEquals("{\"method\":\"POST\",\"a\":\"b c\"}", runner.result.get("body"));
    }

    @Test
    public void aCallbackRequestRunInPlaceIsParsedForItsListener() throws Exception {
        RequestRunner listener = new RequestRunner();
        // The two-argument execute returns the response directly, without RequestRunner.await. The
        // CallbackRequest still hands the parsed map to its listener, so resultId and result are
        // already set when the assertions run.
        ApiClient.ApiResponse response = new ApiClient().execute(new CallbackRequest(listener, context,
                new Probe(server.getBaseUrl() + "echo", HttpMethod.GET)), context);
        assertEquals(418, response.statusCode);
        assertEquals(7, listener.resultId);
        assertEquals("{\"method\":\"GET\",\"a\":\"null\"}", listener.result.get("body"));
    }

    @Test
    public void unreachableServerIsNoConnectivityAndCancelIsCancelled() throws Exception {
        // freePort closes its socket before returning, so nothing listens on that port and the
        // connection is refused. ApiClient reports this as NO_CONNECTIVITY and never delivers a
        // result map.
        int port = freePort();
        RequestRunner refused = RequestRunner.run(context,
                new Probe("http://127.0.0.1:" + port + "/x", HttpMethod.GET));
        assertEquals(ApiClient.ErrorType.NO_CONNECTIVITY, refused.errorType);
        assertNull(refused.result);

        RequestRunner cancelled = new RequestRunner();
        ApiClient client = new ApiClient();
        // The three-argument execute reports to the listener that is passed in. The 300 ms sleep
        // lets the call reach /slow before cancel() interrupts it.
        client.execute(new CallbackRequest(cancelled, context,
                new Probe(server.getBaseUrl() + "slow", HttpMethod.GET)), cancelled, context);
        Thread.sleep(300);
        client.cancel();
        cancelled.await();
        assertEquals(ApiClient.ErrorType.OPERATION_CANCELLED, cancelled.errorType);
    }

    /**
     * Binding port 0 learns a port number the system considers free, and try-with-resources
     * releases it before return.
     */
    private static int freePort() throws Exception {
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * A minimal BaseRequest: a fixed id of 7, the URL as given, and form parameters only for POST,
     * with parseResponse keeping the raw status code and body.
     */
    private static final class Probe extends BaseRequest {
        private final String url;
        private final HttpMethod method;

        Probe(String url, HttpMethod method) {
            this.url = url;
            this.method = method;
        }

        @Override
        public int getRequestId() {
            return 7;
        }

        @Override
        public String getCacheKey() {
            return null;
        }

        @Override
        public String buildUrl(Context context) {
            return url;
        }

        @Override
        public Map<String, Object> parseResponse(ApiClient.ApiResponse response) {
            Map<String, Object> map = new java.util.HashMap<>();
            map.put("status", response.statusCode);
            map.put("body", response.body);
            return map;
        }

        @Override
        public HttpMethod getMethod() {
            return method;
        }

        @Override
        public String getPostParams() {
            // "a=b+c" is form-encoded, and the server decodes it to "b c", which the POST test
            // checks.
            return method == HttpMethod.POST ? "a=b+c" : null;
        }
    }
}
