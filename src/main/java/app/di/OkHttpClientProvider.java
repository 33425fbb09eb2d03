/*
 * Feeds three upstream providers into NetworkModule.provideOkHttpClient and exposes the result as
 * a javax.inject Provider. Nothing is cached here, so each get call builds a new client and pulls
 * a new value from each upstream provider, whatever scoping those providers apply themselves.
 */
package app.di;

import javax.inject.Provider;

import com.gartaro.djapp.core.api.TokenAuthenticator;
import com.gartaro.djapp.core.api.TokenInterceptor;

import dagger.internal.Preconditions;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Builds the OkHttp client from the logging interceptor, the token interceptor and the
 * authenticator, resolved in that order on each get() call.
 */
public final class OkHttpClientProvider implements Provider {
    private final NetworkModule module;
    /**
     * The three dependencies are held as unresolved providers, so none of them is built until get
     * is called.
     */
    private final Provider loggingInterceptorProvider;
    private final Provider tokenInterceptorProvider;
    private final Provider tokenAuthenticatorProvider;

    public OkHttpClientProvider(NetworkModule networkModule, Provider loggingInterceptorProvider, Provider tokenInterceptorProvider, Provider tokenAuthenticatorProvider) {
        this.module = networkModule;
        this.loggingInterceptorProvider = loggingInterceptorProvider;
        this.tokenInterceptorProvider = tokenInterceptorProvider;
        this.tokenAuthenticatorProvider = tokenAuthenticatorProvider;
    }

    public static OkHttpClientProvider create(NetworkModule networkModule, Provider loggingInterceptorProvider, Provider tokenInterceptorProvider, Provider tokenAuthenticatorProvider) {
        return new OkHttpClientProvider(networkModule, loggingInterceptorProvider, tokenInterceptorProvider, tokenAuthenticatorProvider);
    }

    /**
     * Usable without an instance when the three dependencies are already at hand;
     * checkNotNullFromProvides turns a null client from the module into a NullPointerException.
     */
    public static OkHttpClient provideOkHttpClient(NetworkModule networkModule, HttpLoggingInterceptor httpLoggingInterceptor, TokenInterceptor tokenInterceptor, TokenAuthenticator tokenAuthenticator) {
        return Preconditions.checkNotNullFromProvides(networkModule.provideOkHttpClient(httpLoggingInterceptor, tokenInterceptor, tokenAuthenticator));
    }

    @Override // Provider
    public OkHttpClient get() {
        // Java evaluates arguments left to right, which is what produces the resolution order.
        // Each raw get result is cast, so a provider yielding the wrong type fails with a
        // ClassCastException before the module is called.
        return provideOkHttpClient(this.module, (HttpLoggingInterceptor) this.loggingInterceptorProvider.get(), (TokenInterceptor) this.tokenInterceptorProvider.get(), (TokenAuthenticator) this.tokenAuthenticatorProvider.get());
    }
}
