package app.http;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;

/**
 * The one setting that points the outside services the app names (sign-in, account API, library
 * server) at another host, e.g. a replacement on this machine: the system property
 * "mydmxgo.services" (scheme://host[:port]). Unset, every URL goes out as written. Every place that
 * opens an outside URL passes it through resolve(); OkHttp clients through INTERCEPTOR.
 */
public final class ServiceHosts {
    public static final String PROPERTY = "mydmxgo.services";

    /**
     * Rewrites the URL of every request of the client to resolve(url).
     */
    public static final Interceptor INTERCEPTOR = new Interceptor() {
        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String url = request.url().toString();
            String resolved = resolve(url);
            if (!resolved.equals(url)) {
                request = request.newBuilder().url(HttpUrl.get(resolved)).build();
            }
            return chain.proceed(request);
        }
    };

    private ServiceHosts() {
    }

    /**
     * Keeps the path, query and fragment of an absolute URL and swaps its scheme://host[:port] for
     * the setting; returns the URL as is when the setting is unset or the URL has no host.
     */
    public static String resolve(String url) {
        String hosts = System.getProperty(PROPERTY);
        if (url == null || hosts == null || hosts.isEmpty()) {
            return url;
        }
        int scheme = url.indexOf("://");
        if (scheme <= 0) {
            return url;
        }
        int end = url.length();
        for (char c : new char[] {'/', '?', '#'}) {
            int i = url.indexOf(c, scheme + 3);
            if (i >= 0 && i < end) {
                end = i;
            }
        }
        while (hosts.endsWith("/")) {
            hosts = hosts.substring(0, hosts.length() - 1);
        }
        return hosts + url.substring(end);
    }
}
