// Stand-in for the app's own REST backend, which can't be had: a plain HTTP server on 127.0.0.1
// keeping its data in memory. Each part registers the endpoints its jobs call (see register()).
// Replies use the envelope the app reads: {"status":{"code":0,"msg":""},"data":...}.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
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
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BackendServer {
    /** A handler gets the request and returns the "data" of the reply, or throws ApiError. */
    public interface Handler {
        Object handle(Request request) throws ApiError;
    }

    /** An error reply: the app reads status.code and status.msg. */
    public static final class ApiError extends Exception {
        final int code;

        public ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** What a handler sees: method, path, every parameter (query, form or JSON body), session. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public JsonObject json;
        /** Uploaded files of a multipart request, by field name. */
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        /** Fields a handler adds beside "status" and "data" (older clients read them there). */
        public final Map<String, Object> reply = new LinkedHashMap<>();
        Session session;

        Request(String method, String path) {
            this.method = method;
            this.path = path;
        }

        public String param(String name) {
            return params.get(name);
        }

        /** The signed-in user of this request; session-expired (100002) when there is none. */
        public Session session() throws ApiError {
            if (session == null) {
                throw new ApiError(SESSION_EXPIRED, "Your session has expired, please sign in again.");
            }
            return session;
        }
    }

    /** A reply sent as it is, without the envelope: for clients that read the body itself (e.g. SiteApi). */
    public static final class Bare {
        final Object body;

        public Bare(Object body) {
            this.body = body;
        }
    }

    /** A signed-in user. */
    public static final class Session {
        public final String key;
        public final Account account;

        Session(String key, Account account) {
            this.key = key;
            this.account = account;
        }
    }

    /** A user of the backend; data holds what the endpoints store for it. */
    public static final class Account {
        public final long userId;
        public final long teamId;
        public final String email;
        public String passwordMd5;
        public String firstName;
        public String lastName;
        public final Map<String, Object> data = new ConcurrentHashMap<>();

        Account(long userId, long teamId, String email, String passwordMd5, String firstName, String lastName) {
            this.userId = userId;
            this.teamId = teamId;
            this.email = email;
            this.passwordMd5 = passwordMd5;
            this.firstName = firstName;
            this.lastName = lastName;
        }
    }

    public static final int SESSION_EXPIRED = 100002;
    /** The one account the README names. */
    public static final String ACCOUNT = "agent@meltavex.test";
    public static final String PASSWORD = "estate123";

    public final Gson gson = new GsonBuilder().serializeNulls().create();
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    public final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private boolean registering = true;
    private final HttpServer http;

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.createContext("/files/", this::serveFile);
        addAccount(1001, 501, ACCOUNT, md5(PASSWORD), "Alex", "Agent");
        register();
        registering = false;
    }

    /** Each part's endpoints. */
    private void register() {
        StartEndpoints.register(this);
        LeadDetailEndpoints.register(this);
        LeadMoreEndpoints.register(this);
        ServiceEndpoints.register(this);
        ServiceEndpoints.registerUpdateAndNps(this);
        ChimeEndpoints.register(this);
        ChimeEndpoints.registerTemplates(this);
        ChimeEndpoints.registerNotifications(this);
        ChimeEndpoints.registerNews(this);
        DialerEndpoints.register(this);
        ChimeEndpoints.registerReports(this);
        PeopleEndpoints.register(this);
        TransactionEndpoints.register(this);
        TransactionEndpoints.registerTeam(this);
        TransactionEndpoints.registerEmail(this);
        MoreEndpoints.register(this);
        MoreEndpoints.registerSettings(this);
        MoreEndpoints.registerOpenHouses(this);
        ReportEndpoints.register(this);
        ReportEndpoints.registerUpgradeRequests(this);
        MoreEndpoints.registerPartnersAndTexts(this);
        ChatEndpoints.register(this);
        ChatEndpoints.registerMembers(this);
        ChatEndpoints.registerProfiles(this);
    }

    /** Starts a server on 127.0.0.1 (port 0: any free port). */
    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port);
        server.http.start();
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Serves a path; while the parts register, a path may be registered once (a second would silently win). */
    public void route(String path, Handler handler) {
        if (routes.put(path.startsWith("/") ? path : "/" + path, handler) != null && registering) {
            throw new IllegalStateException("registered twice: " + path);
        }
    }

    public Account addAccount(long userId, long teamId, String email, String passwordMd5, String first, String last) {
        Account account = new Account(userId, teamId, email, passwordMd5, first, last);
        accounts.put(email.toLowerCase(), account);
        ChatEndpoints.learnProfile("agent" + userId, first, last, Map.of("T", 0, "I", userId, "TM", userId));
        return account;
    }

    /** Files the stand-in hosts (images, documents), by path under /files/; what a head or photo url points at. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /** Stores a file and returns its url. */
    public String putFile(String name, byte[] body) {
        files.put("/files/" + name, body);
        return baseUrl() + "files/" + name;
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        byte[] body = files.get(exchange.getRequestURI().getPath());
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Request request = new Request(exchange.getRequestMethod(), path);
        exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(), v.get(0)));
        parseForm(exchange.getRequestURI().getRawQuery(), request.params);
        byte[] raw = exchange.getRequestBody().readAllBytes();
        String body = new String(raw, StandardCharsets.UTF_8);
        String contentType = String.valueOf(request.headers.get("content-type"));
        if (contentType.startsWith("multipart/form-data")) {
            parseMultipart(raw, contentType.replaceAll(".*boundary=", ""), request);
        } else if (body.trim().startsWith("{")) {
            request.json = JsonParser.parseString(body).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : request.json.entrySet()) {
                JsonElement v = e.getValue();
                request.params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        } else {
            parseForm(body, request.params);
        }
        String sessionKey = request.params.get("sessionKey");
        request.session = sessionKey == null ? null : sessions.get(sessionKey);

        JsonObject reply = new JsonObject();
        JsonObject status = new JsonObject();
        Handler handler = routes.get(path);
        for (Map.Entry<String, Handler> r : routes.entrySet()) {
            // A route's "*" segment stands for a path variable (e.g. an id in the path).
            if (handler == null && r.getKey().contains("*") && path.matches(r.getKey().replace("*", "[^/]+"))) {
                handler = r.getValue();
            }
        }
        int httpCode = 200;
        Object bare = null;
        if (handler == null) {
            httpCode = 404;
            status.addProperty("code", 404);
            status.addProperty("msg", "No such endpoint: " + path);
        } else {
            try {
                Object data = handler.handle(request);
                bare = data instanceof Bare ? ((Bare) data).body : null;
                status.addProperty("code", 0);
                status.addProperty("msg", "");
                reply.add("data", gson.toJsonTree(data));
            } catch (ApiError e) {
                status.addProperty("code", e.code);
                status.addProperty("msg", e.getMessage());
            } catch (RuntimeException e) {
                httpCode = 500;
                status.addProperty("code", 500);
                status.addProperty("msg", String.valueOf(e));
            }
        }
        reply.add("status", status);
        request.reply.forEach((k, v) -> reply.add(k, gson.toJsonTree(v)));
        byte[] bytes = gson.toJson(bare != null ? gson.toJsonTree(bare) : reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(httpCode, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Text parts become parameters, file parts (with a filename) go to files. */
    private static void parseMultipart(byte[] raw, String boundary, Request request) {
        String all = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (headerEnd < 0 || !name.find() || name.start() > headerEnd) {
                continue;
            }
            String content = part.substring(headerEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, headerEnd).contains("filename=")) {
                request.files.put(name.group(1), bytes);
            } else {
                request.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    public static String md5(String text) {
        try {
            byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the server alone: java server.BackendServer [port]. */
    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("backend stand-in at " + server.baseUrl() + " (account " + ACCOUNT + " / " + PASSWORD + ")");
    }
}
