/*
 * Builds and sends one HTTPS GET request. The params map becomes a query string appended to the
 * URL, and headers gathered through addHeader are set on the connection. The body is read as UTF-8
 * text and returned with the status code in an HttpResponse. Headers must be added before send,
 * which opens and closes its own connection on each call.
 */
package app.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import app.logging.AppLogger;

public class HttpRequest {

    private final String url;
    private final Map params;
    private final Map headers;

    public HttpRequest(String url, Map params) {
        this.url = url;
        this.params = params;
        this.headers = new HashMap();
    }

    /**
     * Joins entries as key=value with '&' in the map's iteration order, without encoding; a null
     * value gives "key=", values must be Strings to pass the cast, and a null map throws. Example:
     * {a:"1", b:null} gives "a=1&b=".
     */
    private String buildQuery(Map map) {
        StringBuilder stringBuilder = new StringBuilder();
        Iterator it = map.entrySet().iterator();
        if (!it.hasNext()) {
            return "";
        }

        Map.Entry entry = (Map.Entry) it.next();
        stringBuilder.append(entry.getKey() + "=" +
                (entry.getValue() != null ? (String) entry.getValue() : ""));
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            stringBuilder.append("&" + pair.getKey() + "=" +
                    (pair.getValue() != null ? (String) pair.getValue() : ""));
        }
        return stringBuilder.toString();
    }

    private String appendQuery(String url, Map map) {
        String query = buildQuery(map);
        if (query.isEmpty()) {
            return url;
        }

        if (url.contains("?")) {
            if (!url.endsWith("&")) {
                url += "&";
            }

            url = url + query;
        } else {
            url = url + "?" + query;
        }

        return url;
    }

    /**
     * Reads 8192-char chunks until read returns -1; the reader is not closed here because send
     * closes the underlying stream.
     */
    private String readStream(InputStream inputStream) throws IOException {
        Reader in = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        int num;
        char[] buf = new char[8192];
        StringBuilder response = new StringBuilder();
        while ((num = in.read(buf)) != -1) {
            response.append(buf, 0, num);
        }
        return response.toString();
    }

    public HttpResponse send() throws IOException {
        InputStream is = null;
        String responseString = null;
        int responseCode = -1;
        HttpsURLConnection urlConnection = null;

        try {
            String url = appendQuery(this.url, params);
            AppLogger.getInstance().i("GET Request URL: " + url);
            URL requestUrl = new URL(url);
            // The cast requires an https URL; a plain http URL fails here with a
            // ClassCastException.
            urlConnection = (HttpsURLConnection) requestUrl.openConnection();
            urlConnection.setReadTimeout(10000 /* milliseconds */);
            urlConnection.setConnectTimeout(10000 /* milliseconds */);
            urlConnection.setRequestMethod("GET");
            Iterator it = headers.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                String k = (String) pair.getKey();
                String v = (String) pair.getValue();
                urlConnection.addRequestProperty(k, v);
            }
            urlConnection.connect();
            // For error statuses getInputStream throws an IOException, so send propagates it
            // rather than returning the status code.
            responseCode = urlConnection.getResponseCode();
            is = urlConnection.getInputStream();

            if (is != null) {
                responseString = readStream(is);
            }
        } finally {
            // Runs on both success and exception, closing the stream before disconnecting.
            if (is != null) {
                is.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return new HttpResponse(responseCode, responseString);
    }

    /**
     * Returns this for chaining; a repeated key replaces the earlier value.
     */
    public HttpRequest addHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }
}
