package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the vendor's OAuth 2.0 sign-in service (https://connect.vendor.example/oauth2/...),
 * which the app's login page and UserApiService.loginUser / refreshToken call. Its accounts are the
 * user folders of the accounts folder (see AccountService). GET authorize/ signs in the account
 * named by login_hint (uid or e-mail), else the first one by name, and answers a redirect to
 * redirect_uri carrying a fresh one-time code and the state; POST token/ exchanges a code it issued
 * for the same redirect_uri into an access and a refresh token; POST token/refresh/ swaps a refresh
 * token it issued for a new pair and revokes the old one. Access tokens expire after
 * accessTokenLifetimeMillis (or at once through expireAccessTokens).
 */
public final class SignInService implements HttpHandler {
    private final File accountsDir;
    private final Gson gson = new Gson();
    private final Map<String, String[]> codes = new HashMap<>();     // code -> {uid, redirect_uri}
    private final Map<String, String> refreshTokens = new HashMap<>(); // refresh token -> uid
    private final Map<String, String> accessOfRefresh = new HashMap<>();
    private final Map<String, String> accessUsers = new HashMap<>();   // access token -> uid
    private final Map<String, Long> accessExpiry = new HashMap<>();
    public long accessTokenLifetimeMillis = 3600_000L;

    public SignInService(File accountsDir) {
        this.accountsDir = accountsDir;
    }

    /** The uid the access token was issued to, or null when it is unknown, revoked or expired. */
    public synchronized String userOf(String accessToken) {
        Long expiry = accessExpiry.get(accessToken);
        return expiry != null && expiry > System.currentTimeMillis() ? accessUsers.get(accessToken) : null;
    }

    /** Lets every access token issued so far run out, as time would. */
    public synchronized void expireAccessTokens() {
        accessExpiry.replaceAll((token, expiry) -> 0L);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (path.matches("/oauth2/authorize/?") && method.equals("GET")) {
            authorize(exchange, ServiceStubs.query(exchange));
        } else if (path.matches("/oauth2/token/?") && method.equals("POST")) {
            JsonObject body = readBody(exchange);
            synchronized (this) {
                String[] issued = codes.remove(ServiceStubs.string(body, "code"));
                if (!"authorization_code".equals(ServiceStubs.string(body, "grant_type")) || issued == null
                        || !issued[1].equals(ServiceStubs.string(body, "redirect_uri"))) {
                    ServiceStubs.error(exchange, 400, "invalid_grant", "Unknown, used or mismatched authorization code");
                    return;
                }
                ServiceStubs.json(exchange, 200, tokens(issued[0]));
            }
        } else if (path.matches("/oauth2/token/refresh/?") && method.equals("POST")) {
            JsonObject body = readBody(exchange);
            synchronized (this) {
                String refreshToken = ServiceStubs.string(body, "refresh_token");
                String uid = refreshToken == null ? null : refreshTokens.remove(refreshToken);
                if (!"refresh_token".equals(ServiceStubs.string(body, "grant_type")) || uid == null) {
                    ServiceStubs.error(exchange, 400, "invalid_grant", "Unknown or revoked refresh token");
                    return;
                }
                String oldAccess = accessOfRefresh.remove(refreshToken);
                accessUsers.remove(oldAccess);
                accessExpiry.remove(oldAccess);
                ServiceStubs.json(exchange, 200, tokens(uid));
            }
        } else {
            ServiceStubs.error(exchange, 404, "not_found", method + " " + path);
        }
    }

    private void authorize(HttpExchange exchange, Map<String, String> query) throws IOException {
        String redirectUri = query.get("redirect_uri");
        if (!"code".equals(query.get("response_type")) || query.get("client_id") == null || redirectUri == null) {
            ServiceStubs.error(exchange, 400, "invalid_request", "response_type=code, client_id and redirect_uri are required");
            return;
        }
        String uid = account(query.get("login_hint"));
        StringBuilder location = new StringBuilder(redirectUri).append(redirectUri.contains("?") ? '&' : '?');
        if (uid == null) {
            location.append("error=access_denied");
        } else {
            String code = UUID.randomUUID().toString();
            synchronized (this) {
                codes.put(code, new String[] {uid, redirectUri});
            }
            location.append("code=").append(code);
        }
        if (query.get("state") != null) {
            location.append("&state=").append(ServiceStubs.encode(query.get("state")));
        }
        exchange.getResponseHeaders().set("Location", location.toString());
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    /** The user folder named by the hint (uid or e-mail), else the first by name; null if none. */
    private String account(String hint) {
        File[] users = accountsDir.listFiles(File::isDirectory);
        if (users == null) {
            return null;
        }
        Arrays.sort(users);
        for (File user : users) {
            if (hint == null || hint.equals(user.getName()) || hint.equalsIgnoreCase(AccountService.profile(user).getProperty("email"))) {
                return user.getName();
            }
        }
        return null;
    }

    private Map<String, Object> tokens(String uid) {
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        long now = System.currentTimeMillis();
        accessUsers.put(access, uid);
        accessExpiry.put(access, now + accessTokenLifetimeMillis);
        refreshTokens.put(refresh, uid);
        accessOfRefresh.put(refresh, access);
        Map<String, Object> data = new HashMap<>();
        data.put("_id", UUID.randomUUID().toString());
        data.put("uid", data.get("_id"));
        data.put("userUid", uid);
        data.put("type", "Bearer");
        data.put("at", access);
        data.put("rt", refresh);
        data.put("exp", accessTokenLifetimeMillis / 1000);
        data.put("releaseDate", ServiceStubs.date(now));
        Map<String, Object> answer = ServiceStubs.answer("$metadata");
        answer.put("data", data);
        return answer;
    }

    private JsonObject readBody(HttpExchange exchange) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonObject body = gson.fromJson(reader, JsonObject.class);
            return body != null ? body : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }
}
