package app.di;

import com.gartaro.djapp.core.ssl.SslApiService;

import retrofit2.Retrofit;
import w4.b_2;

/**
 * Resolves Retrofit from retrofitProvider on every a() call, then has AppModule create the
 * SslApiService from it. The provider is stored as given, so a() fails if it was null.
 */
public final class SslApiServiceProvider implements x4.a_2 {
    private final AppModule module;
    private final x4.a_2 retrofitProvider;

    public SslApiServiceProvider(AppModule appModule, x4.a_2 retrofitProvider) {
        this.module = appModule;
        this.retrofitProvider = retrofitProvider;
    }

    public static SslApiServiceProvider create(AppModule appModule, x4.a_2 retrofitProvider) {
        return new SslApiServiceProvider(appModule, retrofitProvider);
    }

    public static SslApiService provideSslApiService(AppModule appModule, Retrofit retrofit) {
        return (SslApiService) b_2.d(appModule.provideSslApiService(retrofit));
    }

    @Override // x4.a_2
    public SslApiService a() {
        return provideSslApiService(this.module, (Retrofit) this.retrofitProvider.a());
    }
}
