/*
 * Stand-in for the app's own backend (the server behind network/AMApiService, network/AMServer,
 * app/util/ApiUrls, home/ChatDataUtil's answer stream, app/auth/LoginUtils, app/util/TokenRefresher,
 * update/UpdateUtils and the uploaders), which can't be had. A small HTTP server on the JDK's
 * com.sun.net.httpserver, bound to 127.0.0.1 at a free port. It serves only the endpoints the app's
 * jobs call (AccountRoutes, ChatRoutes, ContentRoutes, WebPages), keeps what it is sent in memory
 * (Store) and answers in the app's envelope {"status": 0, "message": "success", "result": ...};
 * any other request gets a 404. Sign-in is plain: a well-formed phone number and the code the
 * send-code endpoint made for it. Membership and pay always answer unpaid.
 *
 * Start it with BackendStandIn.start() (one per process; tests and the start command) or its main
 * (standalone), and point the app at it through the environment page's setting:
 * AppConfig.getInstance().setBaseUrl(BackendStandIn.start().baseUrl()).
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class BackendStandIn {

    /** Answers one request with the envelope's result; throws Failure for a refused request. */
    interface Route {
        JsonElement handle(Call call) throws Failure;
    }

    /** Writes the whole answer itself (event streams, pages, files). */
    interface RawRoute {
        void handle(Call call) throws IOException;
    }

    /** A refused request: answered as {"status": status, "message": message} (HTTP 401 for 401). */
    static final class Failure extends Exception {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static BackendStandIn running;

    private final Store store = new Store();
    private final HttpServer http;
    private final List<Object[]> routes = new ArrayList<>();

    private BackendStandIn(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::dispatch);
        AccountRoutes.register(this, store);
        ChatRoutes.register(this, store);
        HomeRoutes.register(this, store);
        AiuRoutes.register(this, store);
        ContentRoutes.register(this, store);
        StudyModeRoutes.register(this, store);
        ActivityRoutes.register(this, store);
        EduAccountRoutes.register(this, store);
        CallRoutes.register(this, store);
        LLJRoutes.register(this, store);
        ReportRoutes.register(this, store);
        WebPages.register(this, store);
        CameraRoutes.register(this, store);
        AgentStatusRoutes.register(this, store);
        http.start();
    }

    /** Starts the stand-in on a free port, once per process; later calls return the running one. */
    public static synchronized BackendStandIn start() {
        if (running == null) {
            try {
                running = new BackendStandIn(0);
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
        }
        return running;
    }

    /** "http://127.0.0.1:PORT/": the base URL the environment page stores. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** What the stand-in keeps (codes it sent, users, conversations, ...). */
    public Store store() {
        return store;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running = null;
        }
    }

    /** Standalone: `java server.BackendStandIn [port]` serves until killed. */
    public static void main(String[] args) throws IOException {
        BackendStandIn server = new BackendStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        running = server;
        System.out.println(server.baseUrl());
    }

    // ---------------------------------------------------------------- routing

    void on(String method, String pattern, Route route) {
        routes.add(new Object[]{method, pattern.split("/"), route});
    }

    void onRaw(String method, String pattern, RawRoute route) {
        routes.add(new Object[]{method, pattern.split("/"), route});
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        // The raw target, as "//legal/x" would read as a host "legal" to URI.getRawPath().
        String path = exchange.getRequestURI().toString().replaceAll("[?#].*", "").replaceAll("^/+", "");
        try {
            String[] segments = path.split("/");
            for (Object[] r : routes) {
                Map<String, String> params = match((String[]) r[1], segments);
                if (params == null || !r[0].equals(exchange.getRequestMethod())) {
                    continue;
                }
                Call call = new Call(exchange, store, params, path);
                if (r[2] instanceof RawRoute) {
                    ((RawRoute) r[2]).handle(call);
                    return;
                }
                JsonObject envelope = new JsonObject();
                int code = 200;
                try {
                    JsonElement result;
                    synchronized (store) {
                        result = ((Route) r[2]).handle(call);
                    }
                    envelope.addProperty("status", 0);
                    envelope.addProperty("message", "success");
                    envelope.add("result", result == null ? JsonNull.INSTANCE : result);
                } catch (Failure f) {
                    code = f.status == 401 ? 401 : 200;
                    envelope.addProperty("status", f.status);
                    envelope.addProperty("message", f.getMessage());
                }
                call.send(code, "application/json; charset=utf-8", envelope.toString());
                return;
            }
            new Call(exchange, store, new HashMap<>(), path).send(404, "application/json; charset=utf-8",
                    "{\"status\":404,\"message\":\"not found\"}");
        } catch (RuntimeException e) {
            e.printStackTrace();
            new Call(exchange, store, new HashMap<>(), path).send(500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** Matches "a/{id}/b" against the path's segments; the {names} become parameters. */
    private static Map<String, String> match(String[] pattern, String[] segments) {
        if (pattern.length != segments.length) {
            return null;
        }
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < pattern.length; i++) {
            if (pattern[i].startsWith("{")) {
                params.put(pattern[i].substring(1, pattern[i].length() - 1), decode(segments[i]));
            } else if (!pattern[i].equals(segments[i])) {
                return null;
            }
        }
        return params;
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- one request

    /** One request: its query, body, path parameters and the user its token or device names. */
    static final class Call {
        final HttpExchange exchange;
        final Map<String, String> pathParams;
        /** The request's path without its leading slashes. */
        final String path;
        private final Store store;
        private byte[] body;
        private Map<String, String> query;

        Call(HttpExchange exchange, Store store, Map<String, String> pathParams, String path) {
            this.exchange = exchange;
            this.store = store;
            this.pathParams = pathParams;
            this.path = path;
        }

        String path(String name) {
            return pathParams.get(name);
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** A query parameter, or else a field of a form body; null when absent. */
        String query(String name) {
            if (query == null) {
                query = new HashMap<>();
                parseForm(exchange.getRequestURI().getRawQuery(), query);
                String type = header("Content-Type");
                if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                    parseForm(text(), query);
                }
            }
            return query.get(name);
        }

        private static void parseForm(String raw, Map<String, String> into) {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    into.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
        }

        byte[] bytes() {
            if (body == null) {
                try (InputStream in = exchange.getRequestBody()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    in.transferTo(out);
                    body = out.toByteArray();
                } catch (IOException e) {
                    body = new byte[0];
                }
            }
            return body;
        }

        String text() {
            return new String(bytes(), StandardCharsets.UTF_8);
        }

        /** The JSON body ({} when there is none or it is no object). */
        JsonObject json() {
            try {
                JsonElement e = JsonParser.parseString(text());
                return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                return new JsonObject();
            }
        }

        /** The user the bearer token names; without one, the guest. */
        Store.User user() {
            Store.User user = store.userForToken(token());
            return user != null ? user : store.guest();
        }

        /** The signed-in user; a 401 failure for guests and unknown tokens. */
        Store.User member() throws Failure {
            Store.User user = store.userForToken(token());
            if (user == null || user.guest) {
                throw new Failure(401, "请先登录");
            }
            return user;
        }

        String token() {
            String auth = header("authorization");
            if (auth == null) {
                return null;
            }
            return auth.startsWith("Bearer ") ? auth.substring(7).trim() : auth.trim();
        }

        void send(int code, String type, String text) throws IOException {
            send(code, type, text.getBytes(StandardCharsets.UTF_8));
        }

        void send(int code, String type, byte[] bytes) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        }
    }
}
