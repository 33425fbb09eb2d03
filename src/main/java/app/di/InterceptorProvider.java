/*
 * Factory for the TokenInterceptor that the OkHttp client needs. get() reads the Context from
 * contextProvider and passes it to NetworkModule.provideAuthInterceptor, which returns a new
 * interceptor each time. DaggerAppComponent wraps this provider in DoubleCheck, so there it runs
 * once.
 */
package app.di;

import javax.inject.Provider;
import android.content.Context;

import com.gartaro.djapp.core.api.TokenInterceptor;

import dagger.internal.Preconditions;

/**
 * Builds a new TokenInterceptor from the context on each get() call. Its UserManager is set
 * separately, through AppComponent.injectTokenInterceptor.
 */
public final class InterceptorProvider implements Provider {
    private final NetworkModule module;
    private final Provider contextProvider;

    public InterceptorProvider(NetworkModule networkModule, Provider contextProvider) {
        this.module = networkModule;
        this.contextProvider = contextProvider;
    }

    public static InterceptorProvider create(NetworkModule networkModule, Provider contextProvider) {
        return new InterceptorProvider(networkModule, contextProvider);
    }

    /**
     * Throws a NullPointerException if the module returns null.
     */
    public static TokenInterceptor provideAuthInterceptor(NetworkModule networkModule, Context context) {
        return Preconditions.checkNotNullFromProvides(networkModule.provideAuthInterceptor(context));
    }

    @Override // Provider
    public TokenInterceptor get() {
        return provideAuthInterceptor(this.module, (Context) this.contextProvider.get());
    }
}
