package app.di;

import javax.inject.Provider;
import app.core.BpmDetector;

import dagger.internal.Preconditions;

/**
 * Each get() call reaches AppModule.provideBpmDetector, which makes a new BpmDetector. Sharing one
 * detector depends on how the caller stores this provider.
 */
public final class HelperProvider implements Provider {
    private final AppModule module;

    public HelperProvider(AppModule appModule) {
        this.module = appModule;
    }

    public static HelperProvider create(AppModule appModule) {
        return new HelperProvider(appModule);
    }

    public static BpmDetector provideBpmDetector(AppModule appModule) {
        return Preconditions.checkNotNullFromProvides(appModule.provideBpmDetector());
    }

    @Override // Provider
    public BpmDetector get() {
        return provideBpmDetector(this.module);
    }
}
