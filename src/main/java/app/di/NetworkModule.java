/*
 * Builds the HTTP stack for the given API base URL. provideOkHttpClient combines a host-mapping
 * interceptor, the optional logging and token interceptors and an optional authenticator with
 * 20-second timeouts. It then passes the builder through enableTls12 before building.
 * provideRetrofit puts that client under the base URL with Gson conversion. The token classes are
 * made here from a Context, and the app component sets their UserManager later.
 */
package app.di;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import app.device3.Tls12SocketFactory;
import app.http.ServiceHosts;
import com.gartaro.djapp.core.api.TokenAuthenticator;
import com.gartaro.djapp.core.api.TokenInterceptor;
import kotlin.jvm.internal.Intrinsics;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class NetworkModule {
    /**
     * Used only by provideRetrofit. Retrofit rejects a base URL whose path does not end in a
     * slash, so the value must carry one.
     */
    private final String baseUrl;

    public NetworkModule(String apiBaseUrl) {
        Intrinsics.checkNotNullParameter(apiBaseUrl, "apiBaseUrl");
        this.baseUrl = apiBaseUrl;
    }

    // On API levels 16 to 21 TLS 1.2 has to be switched on explicitly.
    public final OkHttpClient.Builder enableTls12(OkHttpClient.Builder builder) {
        Intrinsics.checkNotNullParameter(builder, "client");
        // For example, SDK 19 or 21 enters the branch. SDK 22 and above, and anything below 16,
        // return the builder untouched.
        int sdk = Build.VERSION.SDK_INT;
        if (16 <= sdk && sdk < 22) {
            try {
                SSLContext instance = SSLContext.getInstance("TLSv1.2");
                Intrinsics.checkNotNullExpressionValue(instance, "getInstance(\"TLSv1.2\")");
                // Null key managers, trust managers and random source make the context use the
                // platform defaults.
                instance.init(null, null, null);
                builder.sslSocketFactory(new Tls12SocketFactory(instance.getSocketFactory()));
                ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2).build();
                // The list order is the fallback order OkHttp follows: TLS 1.2 first, then the
                // compatible spec. CLEARTEXT comes last so plain http URLs are still allowed.
                List<ConnectionSpec> arrayList = new ArrayList<>();
                Intrinsics.checkNotNullExpressionValue(spec, "cs");
                arrayList.add(spec);
                ConnectionSpec connectionSpec = ConnectionSpec.COMPATIBLE_TLS;
                Intrinsics.checkNotNullExpressionValue(connectionSpec, "COMPATIBLE_TLS");
                arrayList.add(connectionSpec);
                ConnectionSpec connectionSpec2 = ConnectionSpec.CLEARTEXT;
                Intrinsics.checkNotNullExpressionValue(connectionSpec2, "CLEARTEXT");
                arrayList.add(connectionSpec2);
                builder.connectionSpecs(arrayList);
            } catch (Exception e) {
                Log.e("OkHttpTLSCompat", "Error while setting TLS 1.2", e);
            }
        }
        return builder;
    }

    public final TokenInterceptor provideAuthInterceptor(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return new TokenInterceptor(context);
    }

    public final HttpLoggingInterceptor provideLoggingInterceptor() {
        // Level BASIC logs only the request line and response status of every call, no headers or bodies.
        HttpLoggingInterceptor level = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC);
        Intrinsics.checkNotNullExpressionValue(level, "HttpLoggingInterceptor()\u2026gInterceptor.Level.BASIC)");
        return level;
    }

    public final OkHttpClient provideOkHttpClient(HttpLoggingInterceptor httpLoggingInterceptor, TokenInterceptor tokenInterceptor, TokenAuthenticator tokenAuthenticator) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        TimeUnit timeUnit = TimeUnit.SECONDS;
        builder.connectTimeout(20L, timeUnit).writeTimeout(20L, timeUnit).readTimeout(20L, timeUnit);
        // Points the hosts the code names at the ones the setting gives (app.http.ServiceHosts).
        builder.addInterceptor(ServiceHosts.INTERCEPTOR);
        // All three arguments are optional; a null one is skipped. The logging interceptor is
        // added next, so it sees requests before the token interceptor changes them.
        if (httpLoggingInterceptor != null) {
            builder.addInterceptor(httpLoggingInterceptor);
        }
        if (tokenInterceptor != null) {
            builder.addInterceptor(tokenInterceptor);
        }
        if (tokenAuthenticator != null) {
            builder.authenticator(tokenAuthenticator);
        }
        // TLS setup runs last, after every interceptor and the authenticator are in place;
        // enableTls12 returns the same builder.
        OkHttpClient build = enableTls12(builder).build();
        Intrinsics.checkNotNullExpressionValue(build, "enableTLS12OnPreLollipop\u2026tpClientBuilder ).build()");
        return build;
    }

    /**
     * Throws if the client is null. GsonConverterFactory.create() uses a default Gson for request
     * and response bodies.
     */
    public final Retrofit provideRetrofit(OkHttpClient okHttpClient) {
        Intrinsics.checkNotNullParameter(okHttpClient, "okHttpClient");
        Retrofit build = new Retrofit.Builder().client(okHttpClient).baseUrl(this.baseUrl).addConverterFactory(
                GsonConverterFactory.create()).build();
        Intrinsics.checkNotNullExpressionValue(build, "retrofitBuilder.build()");
        return build;
    }

    /**
     * Like provideAuthInterceptor, this makes a new TokenAuthenticator per call; OkHttp asks it
     * for a retried request when a response is 401.
     */
    public final TokenAuthenticator provideAuthenticator(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return new TokenAuthenticator(context);
    }
}
