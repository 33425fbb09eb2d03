package app.di;

import android.content.Context;

import com.gartaro.djapp.core.api.TokenInterceptor;

import w4.b_2;

/**
 * Builds a new TokenInterceptor from the context on each a() call. Its UserManager is set
 * separately, through AppComponent.injectInterceptor.
 */
public final class InterceptorProvider implements x4.a_2 {
    private final NetworkModule module;
    private final x4.a_2 contextProvider;

    public InterceptorProvider(NetworkModule networkModule, x4.a_2 contextProvider) {
        this.module = networkModule;
        this.contextProvider = contextProvider;
    }

    public static InterceptorProvider create(NetworkModule networkModule, x4.a_2 contextProvider) {
        return new InterceptorProvider(networkModule, contextProvider);
    }

    public static TokenInterceptor provideAuthInterceptor(NetworkModule networkModule, Context context) {
        return (TokenInterceptor) b_2.d(networkModule.provideAuthInterceptor(context));
    }

    @Override // x4.a_2
    public TokenInterceptor a() {
        return provideAuthInterceptor(this.module, (Context) this.contextProvider.a());
    }
}
