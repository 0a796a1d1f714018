/*
 * Network helpers outside Retrofit: a connectivity check, a raw JSON POST over HttpURLConnection,
 * and readers for response headers. postRequest copies the status line and headers into an Apache
 * HttpResponse. Callers then pull values such as sessionId or authToken through readSessionId and
 * readAuthToken, falling back to the value they already hold. The access token is read from
 * AppConfig on every call, so it must be set before posting to the authentication/ paths.
 */
package app.bridarix.com.e4e.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.bridarix.com.e4e.config.AppConfig;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpResponse;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection at all, and isConnected is true only once a
        // link is established, not while it is still connecting.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * POSTs the body as JSON and returns the status and headers as an Apache HttpResponse (the
     * body is not read), or null when the server cannot be reached. HttpURLConnection carries the
     * request: HttpClient 4.5's client classes clash with the org.apache.http classes of android.
     */
    public static HttpResponse postRequest(String url, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            // Allows writing a request body, and must come before getOutputStream.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The authentication/ paths want the access token, as the REST calls send it.
            if (!StringUtils.isBlank(AppConfig.accessToken)) {
                connection.setRequestProperty("Authorization", AppConfig.accessToken);
            }
            // getOutputStream opens the connection, so every request property must already be set
            // by this point.
            OutputStream out = connection.getOutputStream();
            // Encoded as UTF-8 to match the charset declared in Content-Type.
            out.write(body.getBytes("UTF-8"));
            out.close();
            // getResponseCode sends the request and reads the status. It returns 4xx and 5xx codes
            // without throwing, so server errors come back as a response, not as null.
            HttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, connection.getResponseCode(), connection.getResponseMessage());
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                for (String value : header.getValue()) {
                    // HttpURLConnection lists the status line under a null key, and skipping it
                    // keeps only real headers.
                    if (header.getKey() != null)
                        response.addHeader(header.getKey(), value);
                }
            }
            // The body is never read, so disconnecting loses nothing the returned object holds.
            connection.disconnect();
            return response;
        } catch (IOException e) {
            e.printStackTrace();
            // Any I/O failure, such as a refused connection or a timeout, ends as null. readHeader
            // already handles that, but other callers must check for it.
            return null;
        }
    }

    /**
     * JSONObject.toString gives compact JSON text for the string overload.
     */
    public static HttpResponse postRequest(String url, JSONObject body) {
        return postRequest(url, body.toString());
    }

    // The sessionId header of the response, else the given id.
    public static String readSessionId(HttpResponse response, String sessionId) {
        return readHeader(response, "sessionId", sessionId);
    }

    // The authToken header of the response, else the given token.
    public static String readAuthToken(HttpResponse response, String authToken) {
        return readHeader(response, "authToken", authToken);
    }

    private static String readHeader(HttpResponse response, String name, String value) {
        // A null response or a missing header returns the fallback. When a name repeats,
        // getFirstHeader takes the first one and matches the name ignoring case.
        Header header = response == null ? null : response.getFirstHeader(name);
        return header == null ? value : header.getValue();
    }

    // Header names are case-insensitive, so the keys are upper case ("ERR").
    public static HashMap<String, String> headersToMap(Header[] headers) {
        HashMap<String, String> map = new HashMap<>();
        for (Header header : headers) {
            // put overwrites, so for a repeated name the last value wins: two "Err" headers leave
            // the second value. Locale.US keeps upper-casing stable, since under a Turkish locale
            // "i" would become a dotted capital.
            map.put(header.getName().toUpperCase(Locale.US), header.getValue());
        }
        return map;
    }
}
