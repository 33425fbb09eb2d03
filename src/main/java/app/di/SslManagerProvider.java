/*
 * Provider of the SslManager, built by AppModule.provideSslManager from Retrofit, the SSL API
 * service and the UserManager.
 */
package app.di;

import javax.inject.Provider;
import com.gartaro.djapp.core.ssl.SslApiService;
import com.gartaro.djapp.core.ssl.SslManager;
import com.gartaro.djapp.core.user.UserManager;

import retrofit2.Retrofit;
import dagger.internal.Preconditions;

/**
 * Depends on three providers. get() resolves them left to right, as Java evaluates arguments in
 * order: Retrofit, then SslApiService, then UserManager. The SslApiService provider asks
 * retrofitProvider again on its own.
 */
public final class SslManagerProvider implements Provider {
    private final AppModule module;
    /**
     * All three dependency providers are stored as given and read only in get().
     */
    private final Provider retrofitProvider;
    private final Provider sslApiServiceProvider;
    private final Provider userManagerProvider;

    public SslManagerProvider(AppModule appModule, Provider retrofitProvider, Provider sslApiServiceProvider, Provider userManagerProvider) {
        this.module = appModule;
        this.retrofitProvider = retrofitProvider;
        this.sslApiServiceProvider = sslApiServiceProvider;
        this.userManagerProvider = userManagerProvider;
    }

    public static SslManagerProvider create(AppModule appModule, Provider retrofitProvider, Provider sslApiServiceProvider, Provider userManagerProvider) {
        return new SslManagerProvider(appModule, retrofitProvider, sslApiServiceProvider, userManagerProvider);
    }

    /**
     * Throws a NullPointerException if AppModule returns null.
     */
    public static SslManager provideSslManager(AppModule appModule, Retrofit retrofit, SslApiService sslApiService, UserManager userManager) {
        return Preconditions.checkNotNullFromProvides(appModule.provideSslManager(retrofit, sslApiService, userManager));
    }

    @Override // Provider
    public SslManager get() {
        // Without memoization, each get() would create a new SslManager and resolve its
        // dependencies afresh. In DaggerAppComponent this provider and its three dependencies are
        // DoubleCheck-wrapped, so the body runs once and the same Retrofit reaches all of them.
        return provideSslManager(this.module, (Retrofit) this.retrofitProvider.get(), (SslApiService) this.sslApiServiceProvider.get(), (UserManager) this.userManagerProvider.get());
    }
}
