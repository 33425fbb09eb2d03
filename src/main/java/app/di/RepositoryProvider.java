package app.di;

import javax.inject.Provider;
import app.midi.MidiDeviceListener;

import dagger.internal.Preconditions;

/**
 * Despite the name, this yields a MidiController typed as MidiDeviceListener. DaggerAppComponent
 * stores it in apiManagerProvider, not in repositoryProvider.
 */
public final class RepositoryProvider implements Provider {
    private final AppModule module;

    public RepositoryProvider(AppModule appModule) {
        this.module = appModule;
    }

    public static RepositoryProvider create(AppModule appModule) {
        return new RepositoryProvider(appModule);
    }

    public static MidiDeviceListener provideRepository(AppModule appModule) {
        return (MidiDeviceListener) Preconditions.checkNotNullFromProvides(appModule.provideRepository());
    }

    @Override // Provider
    public MidiDeviceListener get() {
        return provideRepository(this.module);
    }
}
