package app.di;

import app.core.BpmDetector;

import w4.b_2;

/**
 * Each a() call reaches AppModule.provideHelper, which makes a new BpmDetector. Sharing one
 * detector depends on how the caller stores this provider.
 */
public final class HelperProvider implements x4.a_2 {
    private final AppModule module;

    public HelperProvider(AppModule appModule) {
        this.module = appModule;
    }

    public static HelperProvider create(AppModule appModule) {
        return new HelperProvider(appModule);
    }

    public static BpmDetector provideHelper(AppModule appModule) {
        return (BpmDetector) b_2.d(appModule.provideHelper());
    }

    @Override // x4.a_2
    public BpmDetector a() {
        return provideHelper(this.module);
    }
}
