/*
 * Stand-in for the app's server, which can't be had here. A plain JDK HTTP server on 127.0.0.1:
 * HTTPS on 443 and 1443 (the API hosts), HTTP on 80 (the image hosts). The app's hosts point here
 * through stubs/backend/hosts (-Djdk.net.hosts.file) and the JVM trusts the certificate that
 * build/android.sh makes (-Djavax.net.ssl.trustStore). Requests are routed by the path after
 * "/interface/"; answers are computed from the request and the in-memory state (seeded from
 * stubs/backend/seed.json) in the JSON shapes the app parses. Billing always answers unpaid.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {

    /** One request as the endpoints see it: form and query fields, uploaded files, headers. */
    public static final class Request {
        public final String endpoint;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final Map<String, String> headers = new HashMap<>();

        Request(String endpoint) {
            this.endpoint = endpoint;
        }

        public String get(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }
    }

    /** An HTML page, for the endpoints the app shows in a WebView. */
    public static final class Page {
        final String html;

        public Page(String html) {
            this.html = html;
        }
    }

    public interface Endpoint {
        /** Returns a value that is sent as JSON, or a Page. */
        Object handle(Request request) throws Exception;
    }

    private static Backend instance;

    final Gson gson = new GsonBuilder().serializeNulls().create();
    private final Map<String, Endpoint> routes = new HashMap<>();
    private final AtomicInteger inFlight = new AtomicInteger();
    private volatile long lastAnswer;
    public final State state;

    private Backend() throws IOException {
        state = State.load(seed());
        Endpoints.register(this);
    }

    /** seed.json, then each area's seed-*.json, whose rows join the tables of the same name. */
    private static List<String> seed() throws IOException {
        File dir = new File(System.getProperty("backend.dir", "stubs/backend"));
        String[] areas = dir.list((d, name) -> name.startsWith("seed-") && name.endsWith(".json"));
        Arrays.sort(areas);
        List<String> seeds = new ArrayList<>();
        seeds.add("seed.json");
        seeds.addAll(Arrays.asList(areas));
        List<String> texts = new ArrayList<>();
        for (String name : seeds) {
            try (InputStream in = new FileInputStream(new File(dir, name))) {
                texts.add(new String(readAll(in), StandardCharsets.UTF_8));
            }
        }
        return texts;
    }

    /** Puts the state back to the seed. */
    public void reset() {
        try {
            state.reset(seed());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The handler an endpoint class registered earlier gave the endpoint, or null. */
    Endpoint handler(String endpoint) {
        return routes.get(endpoint);
    }

    /** Starts the stand-in once per JVM; later calls return the running one. */
    public static synchronized Backend start() {
        if (instance != null) {
            return instance;
        }
        try {
            Backend backend = new Backend();
            SSLContext ssl = sslContext();
            // Where the hosts file points the app's hosts (127.0.0.1 as committed).
            InetAddress address = InetAddress.getByName("www.midalor.example");
            for (int port : new int[]{443, 1443}) {
                HttpsServer server = HttpsServer.create(new InetSocketAddress(address, port), 0);
                server.setHttpsConfigurator(new HttpsConfigurator(ssl));
                backend.serve(server);
            }
            backend.serve(HttpServer.create(new InetSocketAddress(address, 80), 0));
            instance = backend;
            return backend;
        } catch (Exception e) {
            throw new IllegalStateException("server stand-in did not start", e);
        }
    }

    void route(String endpoint, Endpoint handler) {
        routes.put(endpoint, handler);
    }

    private void serve(HttpServer server) {
        server.createContext("/", this::exchange);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("backend.keystorePassword", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "target/backend.jks"))) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    /** Waits (up to five seconds) until no request has been in flight for 300 ms. */
    public void awaitQuiet() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end
                && (inFlight.get() > 0 || System.currentTimeMillis() - lastAnswer < 300)) {
            Thread.sleep(20);
        }
    }

    private void exchange(HttpExchange ex) throws IOException {
        inFlight.incrementAndGet();
        try {
            answer(ex);
        } finally {
            lastAnswer = System.currentTimeMillis();
            inFlight.decrementAndGet();
        }
    }

    private void answer(HttpExchange ex) throws IOException {
        try {
            String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8");
            int at = path.indexOf("/interface/");
            if (at < 0 && path.startsWith("/outer/")) {
                // The pay gateway's cashier page sits outside /interface/: routed as "outer/...".
                path = "/interface" + path;
                at = 0;
            }
            if (at < 0) {
                // Image hosts: uploaded pictures as sent, every other one a plain placeholder.
                byte[] upload = state.uploads.get(path.substring(path.lastIndexOf('/') + 1));
                send(ex, 200, "image/png", upload != null && path.contains("/uploadImg/") ? upload : Images.placeholder(path));
                return;
            }
            String endpoint = path.substring(at + "/interface/".length()).replace(" ", "");
            Request request = new Request(endpoint);
            ex.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(), v.get(0)));
            Forms.parseQuery(ex.getRequestURI().getRawQuery(), request.params);
            Forms.parseBody(ex.getRequestHeaders().getFirst("Content-Type"), readAll(ex.getRequestBody()), request);
            Endpoint handler = routes.get(endpoint);
            if (handler == null) {
                send(ex, 404, "application/json", gson.toJson(fail("no such endpoint: " + endpoint)).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object answer;
            synchronized (state) {
                answer = handler.handle(request);
            }
            if (answer instanceof Page) {
                send(ex, 200, "text/html; charset=utf-8", ((Page) answer).html.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json", gson.toJson(fail(String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** {"success": success, "msg": msg}: the pay, RXF and customer services answer so, not with "result". */
    public static Map<String, Object> success(boolean success, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", success);
        m.put("msg", msg);
        return m;
    }

    /** {"result": true, "msg": msg, "data": data}. */
    public static Map<String, Object> ok(String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", true);
        m.put("msg", msg);
        m.put("data", data);
        return m;
    }

    /** {"result": false, "msg": msg}. */
    public static Map<String, Object> fail(String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", false);
        m.put("msg", msg);
        return m;
    }
}
