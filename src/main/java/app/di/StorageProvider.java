package app.di;

import javax.inject.Provider;
import app.device2.ProjectSource;

import dagger.internal.Preconditions;

/**
 * Yields a new LibraryLoader, typed as ProjectSource, on every get() call. It is built from the
 * Application held by AppModule.
 */
public final class StorageProvider implements Provider {
    private final AppModule module;

    public StorageProvider(AppModule appModule) {
        this.module = appModule;
    }

    public static StorageProvider create(AppModule appModule) {
        return new StorageProvider(appModule);
    }

    public static ProjectSource provideProjectSource(AppModule appModule) {
        return Preconditions.checkNotNullFromProvides(appModule.provideProjectSource());
    }

    @Override // Provider
    public ProjectSource get() {
        return provideProjectSource(this.module);
    }
}
