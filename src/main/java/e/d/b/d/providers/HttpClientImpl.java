package e.d.b.d.providers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import network.config.HttpClient;
import network.config.RequestResult;
import sdk.monitoring.core.domain.config.ConfigSource;

/**
 * Sends data over HttpURLConnection on the calling thread: a POST of the data with the given
 * headers (a GET when there is no data). Upload progress and the result go to the listener before
 * send returns; the result carries the response body.
 */
public final class HttpClientImpl implements HttpClient {
    public final ConfigSource source;
    private HttpListener listener;

    public HttpClientImpl(ConfigSource source) {
        this.source = source;
    }

    @Override // HttpClient
    public void setListener(HttpListener listener) {
        this.listener = listener;
    }

    @Override // HttpClient
    public void send(String path, byte[] data, Map<String, String> headers, int timeout) {
        HttpURLConnection connection = null;
        RequestResult result;
        try {
            connection = (HttpURLConnection) new URL(path).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            // Headers must be set before any output, since the connection accepts them only until
            // it connects.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // Null data sends a GET. An empty array still sends a POST with a zero-length body and
            // no progress calls.
            if (data != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // The fixed length lets the body stream without buffering, and the bytes written
                // must total exactly data.length.
                connection.setFixedLengthStreamingMode(data.length);
                try (OutputStream out = connection.getOutputStream()) {
                    int written = 0;
                    while (written < data.length) {
                        // Writes go in chunks of at most 8192 bytes. For example, 20000 bytes
                        // report progress at 8192, 16384 and 20000.
                        int count = Math.min(8192, data.length - written);
                        out.write(data, written, count);
                        written += count;
                        HttpListener current = this.listener;
                        if (current != null) {
                            current.onProgress(written, data.length);
                        }
                    }
                }
            }
            int code = connection.getResponseCode();
            // Any status outside 2xx counts as an error, and its body is not read.
            if (code < 200 || code > 299) {
                result = new RequestResult.UnknownError(null, "HTTP " + code);
            } else {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        bytes.write(buffer, 0, read);
                    }
                }
                result = new RequestResult.Success(bytes.toByteArray());
            }
        } catch (Exception e) {
            result = new RequestResult.UnknownError(e, e.getMessage());
        } finally {
            if (connection != null) connection.disconnect();
        }
        // The listener is read once, so the null check and the call see the same one. It is called
        // after disconnect, once per send.
        HttpListener current = this.listener;
        if (current != null) {
            current.onResult(result);
        }
    }
}
