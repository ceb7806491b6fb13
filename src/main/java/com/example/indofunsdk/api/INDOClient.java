/*
 * Each instance holds one URL and field map. A verb method hands the work to the shared pool,
 * where send does the exchange synchronously, and the body or any exception is posted back to the
 * callback through a main-looper Handler. encode turns the fields into one form-encoded string,
 * which send uses as either the body or the query. Status codes outside 2xx become an IOException,
 * so they reach OnFailure in the same way as network errors. An instance keeps no state besides
 * its URL and map, so the same one can be sent more than once.
 */
package com.example.indofunsdk.api;

import android.os.Handler;
import android.os.Looper;

import com.example.indofunsdk.config.SdkConstants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP client of the SDK's server: SdkConstants.BASE_URL + path, the fields as a form body (POST)
 * or query string (GET, DELETE). Requests run off the main thread; results come back on it.
 */
public class INDOClient {
    /**
     * A cached pool shared by every instance: each request reuses an idle thread or starts a new
     * one, so concurrent requests do not wait behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final String url;
    private final Map<String, Object> params;

    private INDOClient(String url, Map<String, Object> params) {
        this.url = url;
        this.params = params;
    }

    public static INDOClient requestConfig(String path, Map<String, Object> params) {
        // BASE_URL is read when this runs, so init must already have stored it; path is joined
        // with no separator, so any slash between them must come from BASE_URL.
        return new INDOClient(SdkConstants.BASE_URL + path, params);
    }

    public void postRequest(resCallback callback) {
        request("POST", callback);
    }

    public void getRequest(resCallback callback) {
        request("GET", callback);
    }

    public void deleteRequest(resCallback callback) {
        request("DELETE", callback);
    }

    private void request(String method, resCallback callback) {
        // Built on the calling thread but bound to the main looper, so the callback runs on the UI
        // thread whichever thread called the verb method.
        Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            try {
                String result = send(method);
                main.post(() -> callback.onSuccess(result));
            } catch (Exception e) {
                main.post(() -> callback.OnFailure(e));
            }
        });
    }

    private String send(String method) throws IOException {
        String query = encode();
        // Only POST gets a body; GET and DELETE append the same encoded fields after '?', which
        // leaves a bare trailing '?' when the map is empty.
        boolean hasBody = method.equals("POST");
        HttpURLConnection connection = (HttpURLConnection) new URL(hasBody ? url : url + "?" + query).openConnection();
        try {
            connection.setRequestMethod(method);
            // Timeouts are in milliseconds: 10 s to connect and 15 s of waiting on a read; either
            // expiring throws an IOException.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            if (hasBody) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(query.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Blocks until the server answers; for POST the body has already been written and
            // closed above.
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                // For example, a 404 throws "HTTP 404 for <url>" and the error body is never read.
                throw new IOException("HTTP " + code + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Copies in 4 KB chunks until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                // Decodes only once the whole body is collected, so a multi-byte UTF-8 character
                // split across two chunks still decodes correctly.
                return body.toString("UTF-8");
            }
        } finally {
            // Runs on both success and failure, after the streams above have closed.
            connection.disconnect();
        }
    }

    private String encode() throws IOException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Adds '&' only between pairs: {a=1, b="x y"} gives "a=1&b=x+y", because URLEncoder
            // writes a space as '+'. The pair order follows the map's iteration order.
            if (query.length() > 0) {
                query.append('&');
            }
            // String.valueOf turns a null value into the text "null" and a number into its decimal
            // text.
            query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        return query.toString();
    }

    /**
     * For each request exactly one of the two methods is called, on the main thread, with either
     * the raw UTF-8 body or the exception.
     */
    public interface resCallback {
        void onSuccess(String result);

        void OnFailure(Exception e);
    }
}
