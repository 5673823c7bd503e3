// Part of the API server stand-in (stubs/server): the HTTP server on 127.0.0.1 that stands in for the app's own
// server; routes requests by path prefix to the area handlers and serves generated media. For tests and manual runs.
package com.ixtania.stubs.server;

import com.ixtania.stubs.server.handlers.AccountHandlers;
import com.ixtania.stubs.server.handlers.ArtistAndListingHandlers;
import com.ixtania.stubs.server.handlers.HomeHandlers;
import com.ixtania.stubs.server.handlers.LibraryHandlers;
import com.ixtania.stubs.server.handlers.MediaHandlers;
import com.ixtania.stubs.server.handlers.SearchHandlers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * {@code new ApiServer(0).start()}, then point the app at {@link #getBaseUrl()}. Each request goes to the
 * {@link Route} of the longest matching path prefix; a path no prefix matches gets 404 JSON, a Route that
 * throws gets 500 JSON.
 */
public final class ApiServer {

    /** Every request as "METHOD /path" or "METHOD /path?query", in arrival order. */
    public final List<String> calls = new CopyOnWriteArrayList<>();

    /** Whether the user has paid; false (unpaid) unless a test sets it. */
    public volatile boolean subscriptionActive = false;

    public final Catalog catalog = new Catalog();

    public final UserStore users = new UserStore();

    /** The PIN last sent to each e-mail address (lower case) by a generate_pin login. */
    public final Map<String, String> issuedPins = new ConcurrentHashMap<>();

    private final Map<String, Route> routes = new ConcurrentHashMap<>();

    private final HttpServer server;

    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "api-server");
        t.setDaemon(true);
        return t;
    });

    /** @param port the port to listen on; 0 = any free port */
    public ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(executor);
        route("/media/", Media::serve);
        HomeHandlers.register(this);
        MediaHandlers.register(this);
        SearchHandlers.register(this);
        LibraryHandlers.register(this);
        AccountHandlers.register(this);
        ArtistAndListingHandlers.register(this);
        com.ixtania.stubs.server.handlers.PayHandlers.register(this);
        com.ixtania.stubs.server.handlers.WebHandlers.register(this);
        com.ixtania.stubs.server.handlers.StartHandlers.register(this);
    }

    public ApiServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** E.g. "http://127.0.0.1:8765/". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Sends requests whose path starts with {@code pathPrefix} (e.g. "/api/home/") to {@code route}; a later route of the same prefix replaces the earlier. */
    public void route(String pathPrefix, Route route) {
        routes.put(pathPrefix, route);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            calls.add(method + " " + path + (query == null ? "" : "?" + query));
            String body = read(exchange.getRequestBody());

            Reply reply;
            Route route = find(path);
            if (route == null) {
                reply = Reply.status(404, "no route for " + path);
            } else {
                try {
                    reply = route.handle(new Call(method, path, query, body, getBaseUrl()));
                    if (reply == null)
                        reply = Reply.status(404, "not found: " + path);
                } catch (Exception e) {
                    e.printStackTrace();
                    reply = Reply.status(500, String.valueOf(e));
                }
            }

            byte[] bytes = reply.body();
            exchange.getResponseHeaders().set("Content-Type", reply.contentType());
            boolean noBody = "HEAD".equals(method) || bytes.length == 0;
            exchange.sendResponseHeaders(reply.statusCode(), noBody ? -1 : bytes.length);
            if (!noBody) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        } finally {
            exchange.close();
        }
    }

    private Route find(String path) {
        String best = null;
        for (String prefix : routes.keySet()) {
            if (path.startsWith(prefix) && (best == null || prefix.length() > best.length()))
                best = prefix;
        }
        return best == null ? null : routes.get(best);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Runs the stand-in on the given port (default 8765) until killed; prints the base URL. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        ApiServer server = new ApiServer(port).start();
        System.out.println(server.getBaseUrl());
        Thread.currentThread().join();
    }

    /** The latest app version the version check knows (the catalogue's); an app sending an older one is offered an update. */
    public volatile String latestVersion = catalog.byId("app_versions", "latest").get("version").getAsString();

    /** The parameters of each play ping, in arrival order. */
    public final List<Map<String, String>> pings = new CopyOnWriteArrayList<>();
}
