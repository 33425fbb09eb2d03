package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Starts the stand-ins of the outside services on this machine: one HTTP server on 127.0.0.1 and a
 * free port, serving the sign-in service (/oauth2/) and the account API (/V2/) from an accounts
 * folder, and sets the app's one setting, the system property "mydmxgo.services" (read by
 * app.http.ServiceHosts), to it, so every host the code names reaches this server with its path.
 * Other stand-ins join the same host with context(path, handler). close() stops the server and
 * clears the setting.
 */
public final class ServiceStubs implements Closeable {
    public static final String PROPERTY = "mydmxgo.services";

    public final SignInService signIn;
    public final AccountService account;
    private final HttpServer server;

    private ServiceStubs(File accountsDir) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        signIn = new SignInService(accountsDir);
        account = new AccountService(accountsDir, signIn);
        server.createContext("/oauth2/", signIn);
        server.createContext("/V2/", account);
        server.start();
        System.setProperty(PROPERTY, url());
    }

    /** Starts the stand-ins on the accounts folder (one folder per user; see AccountService). */
    public static ServiceStubs start(File accountsDir) throws IOException {
        return new ServiceStubs(accountsDir);
    }

    /** http://127.0.0.1:port, the value of the setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Serves another stand-in under the path on the same host. */
    public void context(String path, HttpHandler handler) {
        server.createContext(path, handler);
    }

    @Override
    public void close() {
        server.stop(0);
        if (url().equals(System.getProperty(PROPERTY))) {
            System.clearProperty(PROPERTY);
        }
    }

    // --- the answers' common parts

    /** An answer of the API: the metadata block under its key and an empty errors list. */
    static Map<String, Object> answer(String metadataKey) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put(metadataKey, new HashMap<>());
        answer.put("errors", new ArrayList<>());
        return answer;
    }

    static void error(HttpExchange exchange, int status, String code, String message) throws IOException {
        Map<String, Object> error = new HashMap<>();
        error.put("code", code);
        error.put("message", message);
        Map<String, Object> answer = answer("$metadata");
        answer.put("data", null);
        answer.put("errors", Collections.singletonList(error));
        json(exchange, status, answer);
    }

    static void json(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return query;
    }

    static String string(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }

    static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String date(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
