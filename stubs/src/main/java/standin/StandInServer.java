/*
 * start reads the PKCS12 keystore and its password from the system properties standin.keystore and
 * standin.pass, then listens on port 443 at the address api-global.example resolves to, using
 * daemon threads. Each exchange becomes a Request, where a repeated query key keeps its last
 * value, and is recorded in requests before routing. It goes to CoreRoutes first, then
 * AccountRoutes. A null answer or any exception gives HTTP 404 with a fixed body; otherwise the
 * status is 200, even when the route's JSON carries code 400.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the servers the library talks to (the account/config API, the IP lookup, the log
 * endpoints): one plain HTTPS server on 127.0.0.1:443. The test and example JVMs resolve the
 * library's fixed host names to it through stubs/hosts and trust its build-time certificate
 * (stubs/target/tls). Routes are answered by {@link CoreRoutes} and {@link AccountRoutes}.
 */
public final class StandInServer implements AutoCloseable {

    /** One request as the routes see it. */
    public static final class Request {
        public String method;
        public String host;
        public String path;
        public Map<String, String> query = new LinkedHashMap<>();
        public Map<String, List<String>> headers;
        public String body;

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return method + " " + host + path + (query.isEmpty() ? "" : "?" + query) + (body == null || body.isEmpty() ? "" : " " + body);
        }
    }

    /** What the server has been asked, in order (for tests). */
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    /** Server-side state the routes keep (users, binds, settings); tests may read and set it. */
    public final Map<String, Object> memory = new java.util.concurrent.ConcurrentHashMap<>();
    private final HttpsServer server;
    private final ExecutorService executor;

    private StandInServer(HttpsServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
    }

    public static StandInServer start() throws Exception {
        char[] pass = System.getProperty("standin.pass").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
            keyStore.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keyStore, pass);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);

        // listens where stubs/hosts sends the API's name (127.0.0.1)
        HttpsServer server = HttpsServer.create(
                new InetSocketAddress(InetAddress.getByName("api-global.example"), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        StandInServer standIn = new StandInServer(server, executor);
        server.createContext("/", standIn::handle);
        server.start();
        return standIn;
    }

    @Override
    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The requests whose path ends with the given suffix. */
    public List<Request> requestsTo(String pathSuffix) {
        List<Request> found = new java.util.ArrayList<>();
        for (Request r : requests) {
            if (r.path.endsWith(pathSuffix)) {
                found.add(r);
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.host = exchange.getRequestHeaders().getFirst("Host");
        request.path = exchange.getRequestURI().getPath();
        request.headers = exchange.getRequestHeaders();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                request.query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        request.body = readAll(exchange.getRequestBody());
        requests.add(request);
        String json;
        try {
            json = CoreRoutes.handle(this, request);
            if (json == null) {
                json = AccountRoutes.handle(this, request);
            }
        } catch (Exception e) {
            json = null;
        }
        int code = json == null ? 404 : 200;
        byte[] bytes = (json == null ? "{\"code\":404,\"msg\":\"not found\"}" : json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }
}
