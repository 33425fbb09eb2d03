/*
 * Provider that returns the Application held by AppModule, typed as Context.
 * checkNotNullFromProvides throws a NullPointerException if it is null. DaggerAppComponent wraps
 * this provider in DoubleCheck before the token classes read it.
 */
package app.di;

import javax.inject.Provider;
import android.content.Context;

import dagger.internal.Preconditions;

public final class ContextProvider implements Provider {
    private final AppModule module;

    public ContextProvider(AppModule appModule) {
        this.module = appModule;
    }

    public static ContextProvider create(AppModule appModule) {
        return new ContextProvider(appModule);
    }

    public static Context provideContext(AppModule appModule) {
        return Preconditions.checkNotNullFromProvides(appModule.getContext());
    }

    @Override // Provider
    public Context get() {
        return provideContext(this.module);
    }
}
