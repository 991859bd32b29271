/*
 * Stands in for the app's real backend server, which can't be had here.
 *
 * A small HTTP server on 127.0.0.1 that answers the paths the app calls through RetrofitService
 * (relative to the base URL http://127.0.0.1:<port>/) plus the two static JSON files the app
 * fetches by absolute URL (publicresource/ihp_question.json, ihpstatic/ihp_faq.json). Every answer
 * is HTTP 200 with {"code": ..., "data": ...}; the code is the one the app's screens expect. State
 * lives in memory (see Store), starts from src/main/resources/seed.json, and every answer is
 * computed from it. OTPs are printed on the console in place of SMS.
 */
package vn.syrovel.giotmauvang.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class BackendStandIn {

    /** Latest OTP sent to each username, by any running stand-in (the "SMS inbox"). */
    private static final Map<String, String> SMS = new ConcurrentHashMap<>();

    private BackendStandIn() {
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HttpServer server = start(port);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /** Starts a stand-in with fresh seed state on 127.0.0.1:port (0 = any free port). */
    public static HttpServer start(int port) throws IOException {
        Store store = new Store();
        Router router = new Router();
        Accounts.register(router);
        Tours.register(router);
        Bookings.register(router);
        Inbox.register(router);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> serve(store, router, exchange));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server;
    }

    /** The OTP last "sent by SMS" to this username, or null; a test reads it as a user reads an SMS. */
    public static String lastOtp(String username) {
        return username == null ? null : SMS.get(username);
    }

    static void sms(String username, String code) {
        SMS.put(username, code);
        System.out.println("OTP for " + username + ": " + code);
    }

    private static void serve(Store store, Router router, HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            List<String> segs = new ArrayList<>();
            for (String s : path.split("/")) {
                if (!s.isEmpty()) segs.add(URLDecoder.decode(s, StandardCharsets.UTF_8));
            }
            byte[] raw = ex.getRequestBody().readAllBytes();
            String method = ex.getRequestMethod().toUpperCase();
            if (method.equals("GET") && segs.size() == 2 && segs.get(0).equals("files")) {
                Store.Blob blob;
                synchronized (store) {
                    blob = store.files.get(segs.get(1));
                }
                if (blob == null) {
                    send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, blob.type(), blob.bytes());
                }
                return;
            }
            Req req = new Req(store, method, segs, raw, ex.getRequestHeaders().getFirst("Content-Type"),
                    ex.getRequestHeaders().getFirst("token"), ex.getRequestHeaders().getFirst("Host"));
            String code;
            JsonElement data;
            try {
                synchronized (store) {
                    Reply reply = router.dispatch(req);
                    code = reply.code();
                    data = reply.data() == null ? JsonNull.INSTANCE : reply.data().deepCopy();
                }
            } catch (Fail f) {
                code = f.getMessage();
                data = JsonNull.INSTANCE;
            } catch (RuntimeException e) {
                e.printStackTrace();
                code = "SYSTEM_5000";
                data = JsonNull.INSTANCE;
            }
            System.out.println(method + " " + path + " -> " + code);
            JsonObject env = new JsonObject();
            env.addProperty("code", code);
            env.add("data", data);
            send(ex, 200, "application/json; charset=utf-8", Store.GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---------------------------------------------------------------- routing

    /** An answer: the envelope's code and data. */
    record Reply(String code, JsonElement data) {
    }

    /** Thrown by a handler to answer with an error code and null data. */
    static final class Fail extends RuntimeException {
        Fail(String code) {
            super(code, null, false, false);
        }
    }

    interface Handler {
        Reply handle(Req req);
    }

    /** One request: method, decoded path segments, path variables, parsed JSON body, caller. */
    static final class Req {
        final Store store;
        final String method;
        final List<String> segs;
        final byte[] raw;
        final String contentType;
        final String token;
        final String host;
        final Map<String, String> vars = new HashMap<>();
        private JsonObject body;

        Req(Store store, String method, List<String> segs, byte[] raw, String contentType, String token, String host) {
            this.store = store;
            this.method = method;
            this.segs = segs;
            this.raw = raw;
            this.contentType = contentType == null ? "" : contentType;
            this.token = token == null ? "" : token.trim();
            this.host = host == null || host.isBlank() ? "127.0.0.1" : host;
        }

        String var(String name) {
            return vars.getOrDefault(name, "");
        }

        /** The JSON body as an object (DELETE bodies included); {} when absent or not an object. */
        JsonObject body() {
            if (body == null) {
                body = new JsonObject();
                if (raw.length > 0 && !contentType.startsWith("multipart/")) {
                    try {
                        JsonElement e = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
                        if (e.isJsonObject()) body = e.getAsJsonObject();
                    } catch (RuntimeException ignored) {
                        // not JSON: treated as an empty body
                    }
                }
            }
            return body;
        }

        /** The logged-in caller named by the token header, or null. */
        Store.Account caller() {
            return store.bySession(token);
        }

        /** The logged-in caller; answers AUT_4002 (token expired) when there is none. */
        Store.Account user() {
            Store.Account a = caller();
            if (a == null) throw new Fail("AUT_4002");
            return a;
        }

        /** Absolute URL of a file served by this stand-in, as the caller reaches it. */
        String fileUrl(String name) {
            return "http://" + host + "/files/" + name;
        }
    }

    static final class Router {
        private record Route(String method, String[] pattern, Handler handler) {
        }

        private final List<Route> routes = new ArrayList<>();

        /** pattern: path relative to the base URL, "{name}" segments are variables; first match wins. */
        void on(String method, String pattern, Handler handler) {
            routes.add(new Route(method, pattern.split("/"), handler));
        }

        Reply dispatch(Req req) {
            for (Route r : routes) {
                if (!r.method.equals(req.method) || r.pattern.length != req.segs.size()) continue;
                Map<String, String> vars = new HashMap<>();
                boolean ok = true;
                for (int i = 0; i < r.pattern.length && ok; i++) {
                    String p = r.pattern[i];
                    if (p.startsWith("{")) vars.put(p.substring(1, p.length() - 1), req.segs.get(i));
                    else ok = p.equals(req.segs.get(i));
                }
                if (ok) {
                    req.vars.putAll(vars);
                    return r.handler.handle(req);
                }
            }
            return new Reply("PATH_4040", null);
        }
    }
}
