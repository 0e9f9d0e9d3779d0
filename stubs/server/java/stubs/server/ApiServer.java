// Stand-in for the app's REST API server (stubs/ only, NOT the product's server): HTTP server and router.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Routes "METHOD path/{param}" (paths relative, as in the Retrofit interfaces) to handlers.
 * A handler returns the JSON answer (any object Gson can write) for HTTP 200, or a {@link Reply}.
 * Routes added with {@link #route} need "Authorization: Bearer &lt;access token&gt;" (else 401);
 * routes added with {@link #open} do not. Handlers run one at a time (under the store's lock).
 */
public final class ApiServer {
    public interface Handler { Object handle(Req r) throws Exception; }

    /** An answer with an explicit HTTP status. */
    public static final class Reply {
        public final int status;
        public final Object body;

        public Reply(int status, Object body) { this.status = status; this.body = body; }
    }

    private static final class Route {
        String method;
        Pattern pattern;
        List<String> names = new ArrayList<>();
        boolean open;
        Handler handler;
    }

    static final Gson GSON = new Gson();
    private final List<Route> routes = new ArrayList<>();
    private final HttpServer http;
    private final Store store;

    private ApiServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
        AuthEndpoints.register(this);
        SchedulesEndpoints.register(this);
        MessagesEndpoints.register(this);
        NotificationsEndpoints.register(this);
        FilesEndpoints.register(this);
        ProfileEndpoints.register(this);
        // Areas add their endpoints here, one register call each.
        PhotosEndpoints.register(this);
        DocumentsEndpoints.register(this);
        ReportsEndpoints.register(this);
        InspectionsEndpoints.register(this);
        UploadsEndpoints.register(this);
        SitesEndpoints.register(this);
        MembersEndpoints.register(this);
        CommentsEndpoints.register(this);
        CommonEndpoints.register(this);
        ShellEndpoints.register(this);
    }

    /** Starts on 127.0.0.1 (port 0 = any free port), seeded from -Dstub.seed or stubs/server/seed.json. */
    public static ApiServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            ApiServer s = new ApiServer(http, Store.load(System.getProperty("stub.seed", "stubs/server/seed.json")));
            http.createContext("/", s::dispatch);
            http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The Retrofit base URL (service paths are relative, so it ends with a slash). */
    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public Store store() { return store; }

    public void stop() { http.stop(0); }

    /** Adds a route that needs a valid access token, e.g. route("GET sites/{site_id}", r -> ...). */
    public void route(String spec, Handler h) { add(spec, h, false); }

    /** Raw (non-JSON) answers under a path prefix, outside the router and with no token: files. */
    public void context(String prefix, com.sun.net.httpserver.HttpHandler h) { http.createContext(prefix, h); }

    /** Adds a route that needs no token. */
    public void open(String spec, Handler h) { add(spec, h, true); }

    private void add(String spec, Handler h, boolean open) {
        Route r = new Route();
        String[] mp = spec.split(" ", 2);
        r.method = mp[0];
        Matcher m = Pattern.compile("\\{([^}]+)}").matcher(mp[1]);
        StringBuffer re = new StringBuffer();
        int last = 0;
        while (m.find()) {
            re.append(Pattern.quote(mp[1].substring(last, m.start()))).append("([^/]+)");
            r.names.add(m.group(1));
            last = m.end();
        }
        r.pattern = Pattern.compile(re.append(Pattern.quote(mp[1].substring(last))).toString());
        r.open = open;
        r.handler = h;
        routes.add(r);
    }

    // ---- answers

    /** ResponseData / ResponseDataWithError success: {"result":true,"data":data}. */
    public static JsonObject ok(Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("result", true);
        o.add("data", GSON.toJsonTree(data));
        return o;
    }

    /** Failure: {"result":false,"message":message,"errors":errors} with the given HTTP status. */
    public static Reply fail(int status, String message, Object errors) {
        JsonObject o = new JsonObject();
        o.addProperty("result", false);
        o.addProperty("message", message);
        if (errors != null) o.add("errors", GSON.toJsonTree(errors));
        return new Reply(status, o);
    }

    /** ListResponseData: one 1-based page of items, with config {total, limit, page}. */
    public static JsonObject page(List<JsonObject> items, int page, int limit) {
        int from = Math.min(items.size(), Math.max(0, (page - 1) * limit));
        JsonObject o = ok(items.subList(from, Math.min(items.size(), from + limit)));
        JsonObject config = new JsonObject();
        config.addProperty("total", items.size());
        config.addProperty("limit", limit);
        config.addProperty("page", page);
        o.add("config", config);
        return o;
    }

    // ---- dispatch

    private void dispatch(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            Req req = new Req(ex, path);
            reply = fail(404, "no such endpoint: " + path, null);
            for (Route r : routes) {
                Matcher m = r.pattern.matcher(path);
                if (!m.matches()) continue;
                if (!r.method.equals(req.method)) {
                    reply = fail(405, "method not allowed", null);
                    continue;
                }
                for (int i = 0; i < r.names.size(); i++) req.params.put(r.names.get(i), m.group(i + 1));
                synchronized (store) {
                    if (!r.open) {
                        String auth = req.header("Authorization");
                        req.token = store.validToken("access", auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null);
                        req.user = req.token == null ? null : store.get("users", req.token.get("user_id").getAsInt());
                        if (req.user == null) {
                            reply = fail(401, "Unauthenticated.", null);
                            break;
                        }
                    }
                    Object o = r.handler.handle(req);
                    reply = o instanceof Reply ? (Reply) o : new Reply(200, o);
                }
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = fail(500, String.valueOf(e), null);
        }
        byte[] bytes = GSON.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.baseUrl());
        Thread.currentThread().join();
    }
}
