package com.cyvaren.portal;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * STAND-IN for the school-portal server that the app calls at https://portal.example/api/ and
 * https://school-portal.example/api/, which can't be had here. It serves both names over HTTPS on
 * this machine (port 443; stubs/portal/hosts points the names at 127.0.0.1 and the trust store it
 * writes holds its certificate), keeps its state in memory, seeded from portal-data.json beside
 * it, serves only the endpoints the app calls, stores what the app sends and answers later calls
 * from that state.
 *
 * Each area of the app registers its endpoints from its own class (see {@link #routes()}).
 */
public class Portal extends Dispatcher {

    /** Answers one request; {@code null} means 404. */
    public interface Route {
        MockResponse handle(Exchange exchange) throws Exception;
    }

    private static Portal instance;

    final Gson gson = new Gson();
    private MockWebServer server;
    private HandshakeCertificates serverCertificates;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final Map<String, Route> overrides = new LinkedHashMap<>();
    private final List<RecordedRequest> requests = new ArrayList<>();
    private JsonObject data;

    /** Starts the stand-in once per process (or returns the running one) with fresh seed data. */
    public static synchronized Portal start() throws IOException {
        if (instance == null) {
            Portal portal = new Portal();
            portal.listen();
            instance = portal;
        }
        instance.reset();
        return instance;
    }

    private Portal() {
        routes();
    }

    /** The endpoints, one line per area of the app. */
    private void routes() {
        AuthRoutes.register(this);
        GateRoutes.register(this);
        FileRoutes.register(this);
        ChatRoutes.register(this);
        InfoRoutes.register(this);
        RegistrationRoutes.register(this);
        FeeRoutes.register(this);
        TeacherRoutes.register(this);
        HomeRoutes.register(this);
        ReportRoutes.register(this);
    }

    public void route(String methodAndPath, Route route) {
        routes.put(methodAndPath, route);
    }

    /** Until the next reset, this answers the request in place of the portal's own route (a test's error reply). */
    public synchronized void override(String methodAndPath, Route route) {
        overrides.put(methodAndPath, route);
    }

    private void listen() throws IOException {
        HeldCertificate certificate = new HeldCertificate.Builder()
                .addSubjectAlternativeName("portal.example")
                .addSubjectAlternativeName("school-portal.example")
                // the gate's ID cards and parent lookups
                .addSubjectAlternativeName("attendance-api.example")
                .addSubjectAlternativeName("school-app.example")
                .addSubjectAlternativeName("localhost")
                .build();
        serverCertificates = new HandshakeCertificates.Builder()
                .heldCertificate(certificate)
                .build();
        trust(certificate);
        open();
    }

    private void open() throws IOException {
        server = new MockWebServer();
        server.useHttps(serverCertificates.sslSocketFactory(), false);
        server.setDispatcher(this);
        // the address the hosts file gives the portal's name (127.0.0.1 in stubs/portal/hosts)
        server.start(InetAddress.getByName("portal.example"), 443);
    }

    /** The app's client trusts the platform's default store: make that a store of this certificate. */
    private static void trust(HeldCertificate certificate) throws IOException {
        try {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            store.setCertificateEntry("portal", certificate.certificate());
            Path file = Files.createTempFile("portal-truststore", ".p12");
            char[] password = "portal".toCharArray();
            try (FileOutputStream out = new FileOutputStream(file.toFile())) {
                store.store(out, password);
            }
            file.toFile().deleteOnExit();
            System.setProperty("javax.net.ssl.trustStore", file.toString());
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            System.setProperty("javax.net.ssl.trustStorePassword", "portal");
        } catch (Exception e) {
            throw new IOException("cannot write the trust store", e);
        }
    }

    /** Back to the seed data, online, with no requests recorded. */
    public synchronized void reset() {
        try (Reader reader = Files.newBufferedReader(Path.of(System.getProperty("portal.data", "stubs/portal/portal-data.json")))) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        requests.clear();
        overrides.clear();
        setOffline(false);
    }

    /** While offline the portal does not listen: every call fails as with no connection. */
    public synchronized void setOffline(boolean offline) {
        try {
            if (offline && server != null) {
                server.shutdown();
                server = null;
            } else if (!offline && server == null) {
                open();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized JsonObject data() {
        return data;
    }

    public synchronized JsonArray table(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    /** The first object of the table whose field has this value (compared as text), or null. */
    public static JsonObject find(JsonArray table, String field, String value) {
        for (JsonElement element : table) {
            JsonObject row = element.getAsJsonObject();
            if (row.has(field) && row.get(field).getAsString().equals(value)) {
                return row;
            }
        }
        return null;
    }

    public synchronized List<RecordedRequest> requests() {
        return new ArrayList<>(requests);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        synchronized (this) {
            requests.add(request);
            try {
                Exchange exchange = new Exchange(this, request);
                for (Map<String, Route> table : List.of(overrides, routes)) {
                    for (Map.Entry<String, Route> entry : table.entrySet()) {
                        if (exchange.matches(entry.getKey())) {
                            MockResponse response = entry.getValue().handle(exchange);
                            if (response != null) {
                                return response;
                            }
                        }
                    }
                }
                return Exchange.json(404, fail(404, "Not found: " + request.getMethod() + " " + request.getPath()));
            } catch (Exception e) {
                e.printStackTrace();
                return Exchange.json(500, fail(500, String.valueOf(e)));
            }
        }
    }

    // ---- the envelope every answer comes in (the app's BaseResponse) ----

    public static final int OK = 200;
    public static final int LOGGED_OUT = 401;

    public JsonObject ok(Object payload) {
        JsonObject body = new JsonObject();
        body.addProperty("status_code", OK);
        body.addProperty("message", "Success");
        body.add("data", payload instanceof JsonElement ? (JsonElement) payload : gson.toJsonTree(payload));
        return body;
    }

    public JsonObject fail(int status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("status_code", status);
        body.addProperty("message", message);
        return body;
    }

    /** One request, with what the routes read from it. */
    public static class Exchange {
        public final Portal portal;
        public final RecordedRequest request;
        public final String method;
        public final String path;
        public final HttpUrl url;
        public final Map<String, String> params = new HashMap<>();
        private final String body;

        Exchange(Portal portal, RecordedRequest request) {
            this.portal = portal;
            this.request = request;
            this.method = request.getMethod();
            String host = request.getHeader("Host");
            if (host == null) {
                host = request.getHeader(":authority");
            }
            this.url = HttpUrl.get("https://" + (host == null ? "portal.example" : host) + request.getPath());
            String p = url.encodedPath();
            this.path = p.startsWith("/api/") ? p.substring(5) : p.substring(1);
            this.body = request.getBody().clone().readUtf8();
        }

        /** Whether this request is "METHOD a/{name}/c"; the {names} land in {@link #params}. */
        boolean matches(String methodAndPath) {
            String[] parts = methodAndPath.split(" ", 2);
            if (!parts[0].equals(method)) {
                return false;
            }
            String[] want = parts[1].split("/");
            String[] have = path.split("/");
            if (want.length != have.length) {
                return false;
            }
            Map<String, String> found = new HashMap<>();
            for (int i = 0; i < want.length; i++) {
                if (want[i].startsWith("{") && want[i].endsWith("}")) {
                    found.put(want[i].substring(1, want[i].length() - 1), decode(have[i]));
                } else if (!want[i].equals(have[i])) {
                    return false;
                }
            }
            params.clear();
            params.putAll(found);
            return true;
        }

        /** A query parameter, else a form field of the body. */
        public String param(String name) {
            String value = url.queryParameter(name);
            if (value != null) {
                return value;
            }
            String type = request.getHeader("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                for (String pair : body.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0 && decode(pair.substring(0, eq)).equals(name)) {
                        return decode(pair.substring(eq + 1));
                    }
                }
            }
            return null;
        }

        public String body() {
            return body;
        }

        public JsonObject jsonBody() {
            return JsonParser.parseString(body).getAsJsonObject();
        }

        /** The user whose api token the request carries, or null. */
        public JsonObject user() {
            String auth = request.getHeader("Authorization");
            if (auth == null || !auth.startsWith("Bearer ")) {
                return null;
            }
            String token = auth.substring("Bearer ".length()).trim();
            for (JsonElement user : portal.table("users")) {
                JsonObject u = user.getAsJsonObject();
                if (u.has("api_token") && token.equals(u.get("api_token").getAsString())) {
                    return u;
                }
            }
            return null;
        }

        public MockResponse ok(Object payload) {
            return json(200, portal.ok(payload));
        }

        public MockResponse fail(int status, String message) {
            return json(200, portal.fail(status, message));
        }

        /** An expired or unknown session, as the app's BaseResponse.isLogout() reads it. */
        public MockResponse loggedOut() {
            return json(200, portal.fail(LOGGED_OUT, "Unauthenticated"));
        }

        public static MockResponse json(int code, JsonObject body) {
            return new MockResponse().setResponseCode(code)
                    .setHeader("Content-Type", "application/json")
                    .setBody(body.toString());
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
