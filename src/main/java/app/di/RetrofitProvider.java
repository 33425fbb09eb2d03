/*
 * Wraps NetworkModule.provideRetrofit as a Provider. Each get call first asks okHttpClientProvider
 * for a client, then has the module build a new Retrofit around it.
 */
package app.di;

import javax.inject.Provider;

import dagger.internal.Preconditions;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * Builds the Retrofit on the module's base URL around the client from okHttpClientProvider.
 */
public final class RetrofitProvider implements Provider {
    private final NetworkModule module;
    private final Provider okHttpClientProvider;

    public RetrofitProvider(NetworkModule networkModule, Provider okHttpClientProvider) {
        this.module = networkModule;
        this.okHttpClientProvider = okHttpClientProvider;
    }

    public static RetrofitProvider create(NetworkModule networkModule, Provider okHttpClientProvider) {
        return new RetrofitProvider(networkModule, okHttpClientProvider);
    }

    /**
     * A null Retrofit from the module is rejected with a NullPointerException by
     * checkNotNullFromProvides.
     */
    public static Retrofit provideRetrofit(NetworkModule networkModule, OkHttpClient okHttpClient) {
        return Preconditions.checkNotNullFromProvides(networkModule.provideRetrofit(okHttpClient));
    }

    @Override // Provider
    public Retrofit get() {
        return provideRetrofit(this.module, (OkHttpClient) this.okHttpClientProvider.get());
    }
}
