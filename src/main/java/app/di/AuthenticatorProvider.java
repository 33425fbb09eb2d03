/*
 * Adapts NetworkModule.provideAuthenticator to the javax.inject Provider interface. get first
 * resolves a Context from contextProvider, then passes it to the static provideAuthenticator,
 * which calls the module and rejects a null result.
 */
package app.di;

import javax.inject.Provider;
import android.content.Context;

import com.gartaro.djapp.core.api.TokenAuthenticator;

import dagger.internal.Preconditions;

/**
 * Builds a new TokenAuthenticator from the context on each get() call. Its UserManager is set
 * separately, through AppComponent.injectTokenAuthenticator.
 */
public final class AuthenticatorProvider implements Provider {
    private final NetworkModule module;
    private final Provider contextProvider;

    public AuthenticatorProvider(NetworkModule networkModule, Provider contextProvider) {
        this.module = networkModule;
        this.contextProvider = contextProvider;
    }

    public static AuthenticatorProvider create(NetworkModule networkModule, Provider contextProvider) {
        return new AuthenticatorProvider(networkModule, contextProvider);
    }

    /**
     * checkNotNullFromProvides throws a NullPointerException if the module returns null, so this
     * method never returns null.
     */
    public static TokenAuthenticator provideAuthenticator(NetworkModule networkModule, Context context) {
        return Preconditions.checkNotNullFromProvides(networkModule.provideAuthenticator(context));
    }

    @Override // Provider
    public TokenAuthenticator get() {
        // The raw Provider returns Object, hence the cast; a contextProvider yielding anything
        // other than a Context fails here with a ClassCastException.
        return provideAuthenticator(this.module, (Context) this.contextProvider.get());
    }
}
