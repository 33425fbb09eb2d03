package app.di;

import javax.inject.Provider;
import com.gartaro.djapp.core.ssl.SslApiService;

import retrofit2.Retrofit;
import dagger.internal.Preconditions;

/**
 * Resolves Retrofit from retrofitProvider on every get() call, then has AppModule create the
 * SslApiService from it. The provider is stored as given, so get() fails if it was null.
 */
public final class SslApiServiceProvider implements Provider {
    private final AppModule module;
    private final Provider retrofitProvider;

    public SslApiServiceProvider(AppModule appModule, Provider retrofitProvider) {
        this.module = appModule;
        this.retrofitProvider = retrofitProvider;
    }

    public static SslApiServiceProvider create(AppModule appModule, Provider retrofitProvider) {
        return new SslApiServiceProvider(appModule, retrofitProvider);
    }

    public static SslApiService provideSslApiService(AppModule appModule, Retrofit retrofit) {
        return Preconditions.checkNotNullFromProvides(appModule.provideSslApiService(retrofit));
    }

    @Override // Provider
    public SslApiService get() {
        return provideSslApiService(this.module, (Retrofit) this.retrofitProvider.get());
    }
}
