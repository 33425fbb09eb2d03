package app.di;

import android.content.Context;

import w4.b_2;

/**
 * Yields the Application held by AppModule. The token interceptor and the authenticator are built
 * from this context.
 */
public final class ContextProvider implements x4.a_2 {
    private final AppModule module;

    public ContextProvider(AppModule appModule) {
        this.module = appModule;
    }

    public static ContextProvider create(AppModule appModule) {
        return new ContextProvider(appModule);
    }

    public static Context provideContext(AppModule appModule) {
        return (Context) b_2.d(appModule.getContext());
    }

    @Override // x4.a_2
    public Context a() {
        return provideContext(this.module);
    }
}
