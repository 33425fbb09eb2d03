package app.di;

import javax.inject.Provider;
import app.midi.MidiDeviceListener;

import dagger.internal.Preconditions;

/**
 * Despite the name, this yields a MidiController typed as MidiDeviceListener. DaggerAppComponent
 * stores it in midiListenerProvider.
 */
public final class RepositoryProvider implements Provider {
    private final AppModule module;

    public RepositoryProvider(AppModule appModule) {
        this.module = appModule;
    }

    public static RepositoryProvider create(AppModule appModule) {
        return new RepositoryProvider(appModule);
    }

    public static MidiDeviceListener provideMidiListener(AppModule appModule) {
        return Preconditions.checkNotNullFromProvides(appModule.provideMidiListener());
    }

    @Override // Provider
    public MidiDeviceListener get() {
        return provideMidiListener(this.module);
    }
}
