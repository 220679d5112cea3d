// Stand-in for the config API server: a tiny HTTP server on 127.0.0.1 (ephemeral port) answering "<api>/config/front" (and "/config/back") with the config JSON given to it.
package server.config;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ConfigApiServer implements AutoCloseable {
    private final HttpServer server;
    private final String apiPath;
    private final ConcurrentHashMap<String, String> configs = new ConcurrentHashMap<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();

    /** Starts a server answering "apiPath/config/{name}"; apiPath is e.g. "/api" or "". */
    public ConfigApiServer(String apiPath) throws IOException {
        this.apiPath = apiPath;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(apiPath + "/config/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            requests.add(query == null ? path : path + "?" + query);
            String name = path.substring(path.lastIndexOf('/') + 1);
            String body = configs.get(name);
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
            exchange.close();
        });
        server.start();
    }

    /** Sets the JSON answered for "config/{name}" ("front" or "back"); null removes it (404). */
    public ConfigApiServer setConfig(String name, String json) {
        if (json == null) {
            configs.remove(name);
        } else {
            configs.put(name, json);
        }
        return this;
    }

    /** The base URL to store as the client secret's api, e.g. "http://127.0.0.1:34567/api". */
    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + apiPath;
    }

    /** Paths with queries of the requests received so far. */
    public List<String> requests() {
        return requests;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
