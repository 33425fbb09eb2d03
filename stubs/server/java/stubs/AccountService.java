/*
 * Each request's bearer token is checked first, so every route, unknown ones included, answers 401
 * before any 403 or 404, and the uid from the token picks the user's folder. Profile library ids
 * are name-based UUIDs of uid/brand/file, so a file keeps its id across runs and the listing and
 * the download agree. Card registrations live in one map guarded by the service's monitor.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the vendor's account API (https://services.example/V2/ and
 * https://core.vendor.example/V2/) that UserApiService and SslApiService call. Every call needs a
 * bearer access token the SignInService issued and has not expired (else 401 invalid_token).
 * The accounts folder holds one folder per user, named by its uid: user.properties (email,
 * firstName, lastName) and the user's profile libraries as <brand>/<name>.ssl2.
 * GET Users/{uid} answers the user's own record; GET ProfileLibraries lists the .ssl2 files of the
 * caller's folder (uid derived from owner, brand and name); GET ProfileLibraries/{uid}/Download?
 * format=base64 answers one of them base64-encoded; GET ThirdParty/Partner/Card/{serial} tells
 * whether a card is registered to an account, PUT .../Move registers it to the caller's (moving
 * it from any other); registrations live as long as the service.
 */
public final class AccountService implements HttpHandler {
    private static final Pattern USER = Pattern.compile("/V2/Users/([^/]+)/?");
    private static final Pattern LIBRARIES = Pattern.compile("/V2/ProfileLibraries/?");
    private static final Pattern DOWNLOAD = Pattern.compile("/V2/ProfileLibraries/([^/]+)/Download/?");
    private static final Pattern CARD = Pattern.compile("/V2/ThirdParty/Partner/Card/([^/]+)(/Move)?/?");

    private final File accountsDir;
    private final SignInService signIn;
    private final Map<String, String> cardOwners = new HashMap<>(); // serial -> uid

    public AccountService(File accountsDir, SignInService signIn) {
        this.accountsDir = accountsDir;
        this.signIn = signIn;
    }

    /** The account the card is registered to, or null. */
    public synchronized String ownerOf(String serial) {
        return cardOwners.get(serial);
    }

    static Properties profile(File userDir) {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(new File(userDir, "user.properties"))) {
            properties.load(in);
        } catch (IOException e) {
            // an account without a profile has no e-mail or names
        }
        return properties;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String uid = authorization != null && authorization.startsWith("Bearer ")
                ? signIn.userOf(authorization.substring(7)) : null;
        if (uid == null) {
            ServiceStubs.error(exchange, 401, "invalid_token", "The access token is missing, unknown or expired");
            return;
        }
        File userDir = new File(accountsDir, uid);
        Matcher m;
        if ((m = USER.matcher(path)).matches() && method.equals("GET")) {
            if (!m.group(1).equals(uid)) {
                ServiceStubs.error(exchange, 403, "forbidden", "Only the signed-in user's record can be read");
                return;
            }
            Properties profile = profile(userDir);
            Map<String, Object> user = new HashMap<>();
            user.put("uid", uid);
            user.put("email", profile.getProperty("email"));
            user.put("firstName", profile.getProperty("firstName"));
            user.put("lastName", profile.getProperty("lastName"));
            user.put("displayName", (profile.getProperty("firstName", "") + " " + profile.getProperty("lastName", "")).trim());
            user.put("isEnabled", true);
            Map<String, Object> answer = ServiceStubs.answer("_metadata");
            answer.put("data", user);
            ServiceStubs.json(exchange, 200, answer);
        } else if (LIBRARIES.matcher(path).matches() && method.equals("GET")) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (File file : profileFiles(userDir)) {
                Map<String, Object> entry = new HashMap<>();
                String name = file.getName().substring(0, file.getName().length() - ".ssl2".length());
                entry.put("uid", profileUid(uid, file));
                entry.put("_id", entry.get("uid"));
                entry.put("name", name);
                entry.put("brand", file.getParentFile().getName());
                entry.put("ownerUid", uid);
                entry.put("isMine", true);
                entry.put("updatedDate", ServiceStubs.date(file.lastModified()));
                list.add(entry);
            }
            Map<String, Object> context = new HashMap<>();
            context.put("limit", list.size());
            context.put("offset", 0);
            context.put("page", 1);
            context.put("count", list.size());
            context.put("sortOrder", "asc");
            Map<String, Object> answer = ServiceStubs.answer("$metadata");
            answer.put("data", list);
            answer.put("$context", context);
            answer.put("$links", new HashMap<>());
            ServiceStubs.json(exchange, 200, answer);
        } else if ((m = DOWNLOAD.matcher(path)).matches() && method.equals("GET")) {
            if (!"base64".equals(ServiceStubs.query(exchange).get("format"))) {
                ServiceStubs.error(exchange, 400, "invalid_format", "Only format=base64 is served");
                return;
            }
            for (File file : profileFiles(userDir)) {
                if (profileUid(uid, file).equals(m.group(1))) {
                    Map<String, Object> answer = ServiceStubs.answer("metadata");
                    answer.put("data", Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath())));
                    ServiceStubs.json(exchange, 200, answer);
                    return;
                }
            }
            ServiceStubs.error(exchange, 404, "not_found", "No profile library " + m.group(1) + " of this user");
        } else if ((m = CARD.matcher(path)).matches() && method.equals(m.group(2) == null ? "GET" : "PUT")) {
            Map<String, Object> answer = ServiceStubs.answer("$metadata");
            synchronized (this) {
                if (m.group(2) == null) {
                    answer.put("data", cardOwners.containsKey(m.group(1)));
                } else {
                    cardOwners.put(m.group(1), uid);
                }
            }
            ServiceStubs.json(exchange, 200, answer);
        } else {
            ServiceStubs.error(exchange, 404, "not_found", method + " " + path);
        }
    }

    /** The user's <brand>/<name>.ssl2 files, in name order. */
    private static List<File> profileFiles(File userDir) {
        List<File> files = new ArrayList<>();
        File[] brands = userDir.listFiles(File::isDirectory);
        if (brands != null) {
            Arrays.sort(brands);
            for (File brand : brands) {
                File[] profiles = brand.listFiles((dir, name) -> name.endsWith(".ssl2"));
                if (profiles != null) {
                    Arrays.sort(profiles);
                    files.addAll(Arrays.asList(profiles));
                }
            }
        }
        return files;
    }

    private static String profileUid(String uid, File file) {
        String key = uid + "/" + file.getParentFile().getName() + "/" + file.getName();
        return UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
