/*
 * Stand-in for the app's servers (the account server ARS and, through the other *Api classes of
 * this package, the contacts, messaging and roaming servers), which can't be had. One small HTTP
 * server on 127.0.0.1 at a free port, keeping its state in memory, used by the tests and by the
 * start runner. The app reaches it through its testing server URL setting (Pref), set to url().
 * It also serves the app's server-driven settings (3/config) from settings, which a test or a run
 * may change.
 */
package com.solvidor.stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    /** Answers one request. */
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    private final HttpServer server;
    private ExecutorService executor;

    public final AccountApi accounts;
    public final RoamingApi roaming;
    public final MessagesApi messages;
    /** The settings the app fetches at start, by name; the APIs add their addresses. */
    public final Map<String, Object> settings = new ConcurrentHashMap<>();

    public StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        settings.put("FORCE_UPDATE_VERSION", "0.0");
        handle("/3/config", request -> json(200, settings));
        // each API registers its paths: one line each
        accounts = new AccountApi(this);
        new ContactsApi(this);
        new RatesApi(this);
        roaming = new RoamingApi(this);
        messages = new MessagesApi(this);
        new PagesApi(this);
    }

    public StubServer start() {
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The server's address, ending with "/". */
    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    /** Sends the requests whose path starts with path (e.g. "/3/signin") to handler. */
    public void handle(String path, Handler handler) {
        server.createContext(path, exchange -> answer(exchange, handler));
    }

    private static void answer(HttpExchange exchange, Handler handler) throws IOException {
        Reply reply;
        try {
            reply = handler.handle(new Request(exchange));
        } catch (Exception e) {
            e.printStackTrace();
            reply = error(500, "GeneralError");
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        reply.headers.forEach((k, v) -> exchange.getResponseHeaders().set(k, v));
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    // -----------------------------------------------------------------------------------------
    // Requests and replies

    /** One request: method, path, query parameters (a name may repeat), headers and body. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, List<String>> query = new LinkedHashMap<>();
        public final byte[] body;
        private final HttpExchange exchange;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                    String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                    query.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(out);
            }
            body = out.toByteArray();
        }

        /** First value of a query parameter, null when absent. */
        public String param(String name) {
            List<String> values = query.get(name);
            return values == null ? null : values.get(0);
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body as a JSON object; empty when there is no body. */
        public JsonObject json() {
            return body.length == 0 ? new JsonObject() : JsonParser.parseString(text()).getAsJsonObject();
        }
    }

    /** Status, content type and body of a reply. */
    public static class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    /** A JSON reply: body is a Gson JsonElement or any object Gson can write. */
    public static Reply json(int status, Object body) {
        return new Reply(status, "application/json; charset=utf-8", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    /** An error reply the app reads: {"code": code}. */
    /** A JSON field as text, null when absent or null. */
    static String str(JsonObject json, String name) {
        return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : null;
    }

    public static Reply error(int status, String code) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        return json(status, body);
    }
}
