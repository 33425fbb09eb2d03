package app.di;

import app.midi.MidiDeviceListener;

import w4.b_2;

/**
 * Despite the name, this yields a MidiController typed as MidiDeviceListener. DaggerAppComponent
 * stores it in apiManagerProvider, not in repositoryProvider.
 */
public final class RepositoryProvider implements x4.a_2 {
    private final AppModule module;

    public RepositoryProvider(AppModule appModule) {
        this.module = appModule;
    }

    public static RepositoryProvider create(AppModule appModule) {
        return new RepositoryProvider(appModule);
    }

    public static MidiDeviceListener provideRepository(AppModule appModule) {
        return (MidiDeviceListener) b_2.d(appModule.provideRepository());
    }

    @Override // x4.a_2
    public MidiDeviceListener a() {
        return provideRepository(this.module);
    }
}
