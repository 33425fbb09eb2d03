package app.di;

import com.gartaro.djapp.core.ssl.SslApiService;
import com.gartaro.djapp.core.ssl.SslManager;
import com.gartaro.djapp.core.user.UserManager;

import retrofit2.Retrofit;
import w4.b_2;

/**
 * Depends on three providers. a() resolves them left to right, as Java evaluates arguments in
 * order: Retrofit, then SslApiService, then UserManager. The SslApiService provider asks
 * retrofitProvider again on its own.
 */
public final class SslManagerProvider implements x4.a_2 {
    private final AppModule module;
    private final x4.a_2 retrofitProvider;
    private final x4.a_2 sslApiServiceProvider;
    private final x4.a_2 userManagerProvider;

    public SslManagerProvider(AppModule appModule, x4.a_2 retrofitProvider, x4.a_2 sslApiServiceProvider, x4.a_2 userManagerProvider) {
        this.module = appModule;
        this.retrofitProvider = retrofitProvider;
        this.sslApiServiceProvider = sslApiServiceProvider;
        this.userManagerProvider = userManagerProvider;
    }

    public static SslManagerProvider create(AppModule appModule, x4.a_2 retrofitProvider, x4.a_2 sslApiServiceProvider, x4.a_2 userManagerProvider) {
        return new SslManagerProvider(appModule, retrofitProvider, sslApiServiceProvider, userManagerProvider);
    }

    /**
     * Static form for callers that already hold all three dependencies, so no provider is
     * consulted.
     */
    public static SslManager provideSslManager(AppModule appModule, Retrofit retrofit, SslApiService sslApiService, UserManager userManager) {
        return (SslManager) b_2.d(appModule.provideSslManager(retrofit, sslApiService, userManager));
    }

    @Override // x4.a_2
    public SslManager a() {
        return provideSslManager(this.module, (Retrofit) this.retrofitProvider.a(), (SslApiService) this.sslApiServiceProvider.a(), (UserManager) this.userManagerProvider.a());
    }
}
