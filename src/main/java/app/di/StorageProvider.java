package app.di;

import app.device2.ProjectSource;

import w4.b_2;

/**
 * Yields a new LibraryLoader, typed as ProjectSource, on every a() call. It is built from the
 * Application held by AppModule.
 */
public final class StorageProvider implements x4.a_2 {
    private final AppModule module;

    public StorageProvider(AppModule appModule) {
        this.module = appModule;
    }

    public static StorageProvider create(AppModule appModule) {
        return new StorageProvider(appModule);
    }

    public static ProjectSource provideStorage(AppModule appModule) {
        return (ProjectSource) b_2.d(appModule.provideStorage());
    }

    @Override // x4.a_2
    public ProjectSource a() {
        return provideStorage(this.module);
    }
}
