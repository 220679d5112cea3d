package e.d.b.d.providers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import network.config.ConfigClient;
import network.config.RequestResult;
import sdk.monitoring.core.domain.config.ConfigSource;

/**
 * Loads a config over HttpURLConnection on the calling thread: a GET when the body is empty, else a
 * form POST of the body's non-null values. Progress and the result go to the listener before
 * loadConfig returns.
 */
public final class ConfigClientImpl implements ConfigClient {
    public final ConfigSource source;
    private ConfigListener listener;

    public ConfigClientImpl(ConfigSource source) {
        this.source = source;
    }

    @Override // ConfigClient
    public void setListener(ConfigListener listener) {
        this.listener = listener;
    }

    @Override // ConfigClient
    public void loadConfig(String url, Map<String, String> body, int timeout) {
        HttpURLConnection connection = null;
        RequestResult result;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // A timeout of zero means both connect and read wait without limit.
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            // Entries with null values are left out. For example, {a=1, b=null, c=x y} gives
            // a=1&c=x+y.
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> entry : body.entrySet()) {
                if (entry.getValue() == null) continue;
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            // When no value is non-null, the request stays the default GET and no body is written.
            if (form.length() > 0) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.toString().getBytes("UTF-8"));
                }
            }
            int code = connection.getResponseCode();
            // Any status outside 2xx counts as an error, and its body is not read.
            if (code < 200 || code > 299) {
                result = new RequestResult.UnknownError(null, "HTTP " + code);
            } else {
                result = new RequestResult.Success(readAll(connection));
            }
        } catch (Exception e) {
            // Failures, including a null body or a bad URL, reach the listener as a result instead
            // of being thrown.
            result = new RequestResult.UnknownError(e, e.getMessage());
        } finally {
            if (connection != null) connection.disconnect();
        }
        // The listener is read once, so the null check and the call see the same one. It is called
        // after disconnect, once per load.
        ConfigListener current = this.listener;
        if (current != null) {
            current.onResult(result);
        }
    }

    private byte[] readAll(HttpURLConnection connection) throws java.io.IOException {
        // The length is -1 when the server sends none, so the progress total can be -1.
        int total = connection.getContentLength();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
                ConfigListener current = this.listener;
                if (current != null) {
                    current.onProgress(bytes.size(), total);
                }
            }
        }
        return bytes.toByteArray();
    }
}
