// Stand-in for the speed-test servers the config's "speedtest" section names: a tiny HTTP server on 127.0.0.1 (ephemeral port) answering ping, serving bytes to download and taking uploads.
package server.speedtest;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * GET /ping answers "pong"; GET /download sends DOWNLOAD_BYTES bytes; POST /upload reads and
 * drops the body, answering the byte count. The three URLs are what a config's latency,
 * download and upload server endpoints name.
 */
public final class SpeedTestServer implements AutoCloseable {
    public static final int DOWNLOAD_BYTES = 4 * 1024 * 1024;

    private final HttpServer server;
    private final AtomicLong pings = new AtomicLong();
    private final AtomicLong downloaded = new AtomicLong();
    private final AtomicLong uploaded = new AtomicLong();

    public SpeedTestServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/ping", exchange -> {
            pings.incrementAndGet();
            drain(exchange.getRequestBody());
            respond(exchange, "pong".getBytes());
        });
        server.createContext("/download", exchange -> {
            drain(exchange.getRequestBody());
            byte[] chunk = new byte[64 * 1024];
            exchange.sendResponseHeaders(200, DOWNLOAD_BYTES);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int sent = 0; sent < DOWNLOAD_BYTES; sent += chunk.length) {
                    out.write(chunk);
                    downloaded.addAndGet(chunk.length);
                }
            } catch (IOException e) {
                // the client stopped reading
            }
        });
        server.createContext("/upload", exchange -> {
            long count = drain(exchange.getRequestBody());
            uploaded.addAndGet(count);
            respond(exchange, Long.toString(count).getBytes());
        });
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "speedtest-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** http://127.0.0.1:port */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String pingUrl() {
        return baseUrl() + "/ping";
    }

    public String downloadUrl() {
        return baseUrl() + "/download";
    }

    public String uploadUrl() {
        return baseUrl() + "/upload";
    }

    public long pings() {
        return pings.get();
    }

    public long downloadedBytes() {
        return downloaded.get();
    }

    public long uploadedBytes() {
        return uploaded.get();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private static long drain(InputStream in) throws IOException {
        long count = 0;
        byte[] buffer = new byte[64 * 1024];
        try (InputStream input = in) {
            int read;
            while ((read = input.read(buffer)) >= 0) {
                count += read;
            }
        }
        return count;
    }

    private static void respond(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
