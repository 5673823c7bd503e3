// Stands in for the analytics collector service the SDK (com.ixtania.device, com.ixtania.analytics.session) posts to; tests and the start run it, never app code.
package com.ixtania.stubs.collector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An HTTP server on 127.0.0.1 that keeps the bodies posted to "<base>/device" (registrations and
 * updates) and "<base>/event", and answers each post with {@link #status}.
 */
public final class Collector {

    public final List<String> devices = new CopyOnWriteArrayList<>();

    public final List<String> events = new CopyOnWriteArrayList<>();

    /** The status every post gets; 200 unless a test sets another. A post answered otherwise is still kept. */
    public volatile int status = 200;

    private final HttpServer server;

    public Collector() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = read(exchange.getRequestBody());
                String path = exchange.getRequestURI().getPath();
                if (path.endsWith("/device"))
                    devices.add(body);
                else if (path.endsWith("/event"))
                    events.add(body);
                exchange.sendResponseHeaders(status, -1);
                exchange.close();
            }
        });
        server.start();
    }

    /** The root URL, e.g. "http://127.0.0.1:41234". */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
