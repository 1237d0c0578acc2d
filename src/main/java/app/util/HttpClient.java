/*
 * Turns a url, params and a method into one HttpURLConnection exchange. request normalizes the
 * params, sends GETs through execute with the params appended to the url, and sends POSTs through
 * send with the params as a form body; it throws on any non-2xx status. send validates the url,
 * applies the timeouts, writes the body, and reads the success or error stream into an
 * HttpResponse.
 */
package app.util;

import android.content.Context;
import android.webkit.URLUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.data.SdkSettings;
import app.error.NetworkException;
import app.net.task.HttpMethod;
import app.net.task.HttpResponse;

/**
 * Plain HttpURLConnection requests with the SDK's network timeout.
 */
public class HttpClient {

    /**
     * Sends the request and returns the body. GET appends params (made by UrlBuilder, starting
     * with "?" or "&") to the url; POST sends them as a form body. Non-2xx or IO failure throws.
     */
    public static String request(String url, String params, HttpMethod method, Context context) throws NetworkException {
        // A null becomes "", so both branches treat missing params the same way.
        params = params == null ? "" : params.trim();
        // For POST, one leading "?" or "&" is stripped, so "?a=1&b=2" is sent as the body
        // "a=1&b=2".
        HttpResponse response = method == HttpMethod.POST
                ? send(url, HttpMethod.POST, params.replaceFirst("^[?&]", ""), context)
                : execute(appendParams(url, params), context);
        // A 404 that carries a body still throws here, and that body is dropped.
        if (!response.success) {
            throw new NetworkException("request failed with status " + response.code + ": " + url);
        }
        return response.body;
    }

    /** GET of the url; a non-2xx status comes back with success false, IO failure throws. */
    public static HttpResponse execute(String url, Context context) throws NetworkException {
        // A null body means no output stream is opened, so a GET sends no content.
        return send(url, HttpMethod.GET, null, context);
    }

    /** url + params, with the params' leading "?"/"&" matched to whether the url has a query. */
    public static String appendParams(String url, String params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + params.replaceFirst("^[?&]", "");
    }

    public static HttpResponse send(String url, HttpMethod method, String body, Context context) throws NetworkException {
        // The url is checked before any connection is opened.
        if (!isValidUrl(url)) {
            throw new NetworkException("invalid url: " + url);
        }
        HttpURLConnection connection = null;
        try {
            // A null context or a timeout of 0 or less falls back to 30000 ms for both connect and
            // read.
            int timeout = context != null ? SdkSettings.getInstance(context).getNetworkTimeout() : 0;
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeout > 0 ? timeout : 30000);
            connection.setReadTimeout(timeout > 0 ? timeout : 30000);
            connection.setRequestMethod(method.getMethodName());
            // HttpURLConnection still does not follow redirects that change protocol, such as http
            // to https.
            connection.setInstanceFollowRedirects(true);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // try-with-resources closes the output stream before getResponseCode reads the
                // reply.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // Error replies are read from the error stream so the server's error body reaches
            // HttpResponse; a null error stream is read as "".
            InputStream in = isSuccess(code) ? connection.getInputStream() : connection.getErrorStream();
            return new HttpResponse(isSuccess(code), read(in), code);
        } catch (IOException e) {
            // Timeouts, DNS failures and resets all become a NetworkException that keeps only the
            // message text.
            throw new NetworkException("request failed: " + url + " (" + e.getMessage() + ")");
        } finally {
            if (connection != null) {
                // Runs after the body has been read fully into a String.
                connection.disconnect();
            }
        }
    }

    public static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            while ((length = stream.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            // Decodes the body as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        }
    }

    public static boolean isRedirect(int code) {
        return code == HttpURLConnection.HTTP_MOVED_PERM || code == HttpURLConnection.HTTP_MOVED_TEMP
                || code == HttpURLConnection.HTTP_SEE_OTHER || code == 307 || code == 308;
    }

    public static boolean isSuccess(int code) {
        // Only 2xx counts, so a 3xx that reaches this point is treated as a failure.
        return code >= 200 && code < 300;
    }

    /** True for an http or https url. */
    public static boolean isValidUrl(String url) {
        return url != null && URLUtil.isNetworkUrl(url.trim()) && URLUtil.isValidUrl(url.trim());
    }
}
