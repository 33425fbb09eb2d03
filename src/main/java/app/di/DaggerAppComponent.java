/*
 * Assembles the app-scoped graph behind AppComponent. Builder takes an AppModule and a
 * NetworkModule; build() checks both and constructs AppComponentImpl. Its initialize wraps each
 * factory provider in DoubleCheck, so the first get() builds the object and every later get()
 * returns that one instance. Data flows from the context to the token interceptor and
 * authenticator, into the OkHttp client, then Retrofit, the two API services and the two managers.
 * BpmDetector, the MIDI listener and the project source stand apart. The inject methods set the
 * UserManager on token objects after construction.
 */
package app.di;

import dagger.internal.DoubleCheck;
import javax.inject.Provider;
import app.core.BpmDetector;
import app.device2.ProjectSource;
import app.midi.MidiDeviceListener;
import com.gartaro.djapp.core.api.TokenAuthenticator;
import com.gartaro.djapp.core.api.TokenAuthenticatorInjector;
import com.gartaro.djapp.core.api.TokenInterceptor;
import com.gartaro.djapp.core.api.TokenInterceptorInjector;
import com.gartaro.djapp.core.ssl.SslManager;
import com.gartaro.djapp.core.user.UserManager;

import dagger.internal.Preconditions;

/**
 * Creates the app-wide graph. Each provider is built once in initialize and kept in a field. The
 * getters below call get() on those fields every time.
 */
public abstract class DaggerAppComponent {
    public static Builder builder() {
        return new Builder();
    }

    private static final class AppComponentImpl implements AppComponent {
        /**
         * Holds the MidiController from RepositoryProvider; declared first but created last in
         * initialize.
         */
        private Provider midiListenerProvider;
        private final AppComponentImpl self = this;
        private Provider contextProvider;
        private Provider loggingInterceptorProvider;
        private Provider okHttpClientProvider;
        private Provider bpmDetectorProvider;
        private Provider retrofitProvider;
        private Provider sslApiServiceProvider;
        private Provider sslManagerProvider;
        private Provider storageProvider;
        private Provider tokenAuthenticatorProvider;
        private Provider tokenInterceptorProvider;
        private Provider userApiServiceProvider;
        private Provider userManagerProvider;

        private AppComponentImpl(AppModule appModule, NetworkModule networkModule) {
            initialize(appModule, networkModule);
        }

        /**
         * Order matters: each create call captures the current value of the fields it is given. A
         * provider made before its dependency would keep a null and fail with a
         * NullPointerException on its first get().
         */
        private void initialize(AppModule appModule, NetworkModule networkModule) {
            this.loggingInterceptorProvider =
                    DoubleCheck.provider(LoggingInterceptorProvider.create(networkModule));
            this.contextProvider = DoubleCheck.provider(ContextProvider.create(appModule));
            // The interceptor and the authenticator are built from the context alone. UserManager
            // needs Retrofit, which needs the client that holds them, so they get it later through
            // injectTokenInterceptor and injectTokenAuthenticator.
            this.tokenInterceptorProvider =
                    DoubleCheck.provider(InterceptorProvider.create(networkModule, this.contextProvider));
            this.tokenAuthenticatorProvider =
                    DoubleCheck.provider(AuthenticatorProvider.create(networkModule, this.contextProvider));
            this.okHttpClientProvider =
                    DoubleCheck.provider(
                            OkHttpClientProvider.create(
                                    networkModule,
                                    this.loggingInterceptorProvider,
                                    this.tokenInterceptorProvider,
                                    this.tokenAuthenticatorProvider));
            // The same DoubleCheck is kept both in a local and in retrofitProvider. The user API
            // service receives the local and the rest receive the field, so all share one
            // Retrofit.
            Provider retrofit = DoubleCheck.provider(RetrofitProvider.create(networkModule, this.okHttpClientProvider));
            this.retrofitProvider = retrofit;
            this.userApiServiceProvider =
                    DoubleCheck.provider(UserApiServiceProvider.create(appModule, retrofit));
            // UserManager depends on Retrofit and on the user API service, which itself rests on
            // Retrofit; with memoization both receive the one Retrofit instance.
            this.userManagerProvider =
                    DoubleCheck.provider(UserManagerProvider.create(appModule, this.retrofitProvider, this.userApiServiceProvider));
            this.sslApiServiceProvider =
                    DoubleCheck.provider(SslApiServiceProvider.create(appModule, this.retrofitProvider));
            // The SslManager reuses the memoized UserManager, so getUserManager and the SslManager
            // refer to the same manager.
            this.sslManagerProvider =
                    DoubleCheck.provider(SslManagerProvider.create(appModule, this.retrofitProvider, this.sslApiServiceProvider, this.userManagerProvider));
            // storageProvider yields the LibraryLoader that getProjectSource returns; being
            // memoized, every call returns the same loader.
            this.storageProvider =
                    DoubleCheck.provider(StorageProvider.create(appModule));
            // bpmDetectorProvider holds the BpmDetector from HelperProvider, and midiListenerProvider
            // the MIDI listener from RepositoryProvider.
            this.bpmDetectorProvider =
                    DoubleCheck.provider(HelperProvider.create(appModule));
            this.midiListenerProvider =
                    DoubleCheck.provider(RepositoryProvider.create(appModule));
        }

        /**
         * On first use, userManagerProvider.get() triggers creation of Retrofit and the user API
         * service before the UserManager; later calls return the stored manager.
         */
        private TokenInterceptor injectTokenInterceptor2(TokenInterceptor tokenInterceptor) {
            TokenInterceptorInjector.injectUserManager(
                    tokenInterceptor, (UserManager) this.userManagerProvider.get());
            return tokenInterceptor;
        }

        /**
         * Same as the interceptor case; both token objects receive one UserManager instance.
         */
        private TokenAuthenticator injectTokenAuthenticator2(TokenAuthenticator tokenAuthenticator) {
            TokenAuthenticatorInjector.injectUserManager(
                    tokenAuthenticator, (UserManager) this.userManagerProvider.get());
            return tokenAuthenticator;
        }

        /**
         * Each getter casts the raw Provider result. The cast holds as long as each field keeps
         * the provider that initialize set for it.
         */
        @Override
        public UserManager getUserManager() {
            return (UserManager) this.userManagerProvider.get();
        }

        @Override
        public BpmDetector getBpmDetector() {
            return (BpmDetector) this.bpmDetectorProvider.get();
        }

        @Override
        public void injectTokenAuthenticator(TokenAuthenticator tokenAuthenticator) {
            injectTokenAuthenticator2(tokenAuthenticator);
        }

        @Override
        public void injectTokenInterceptor(TokenInterceptor tokenInterceptor) {
            injectTokenInterceptor2(tokenInterceptor);
        }

        @Override
        public ProjectSource getProjectSource() {
            return (ProjectSource) this.storageProvider.get();
        }

        @Override
        public SslManager getSslManager() {
            return (SslManager) this.sslManagerProvider.get();
        }

        @Override
        public MidiDeviceListener getMidiListener() {
            return (MidiDeviceListener) this.midiListenerProvider.get();
        }
    }

    public static final class Builder {
        private AppModule appModule;
        private NetworkModule networkModule;

        private Builder() {
        }

        /**
         * Throws an IllegalStateException if either module was never set. Each call builds a
         * separate AppComponentImpl with its own singletons.
         */
        public AppComponent build() {
            Preconditions.checkBuilderRequirement(this.appModule, AppModule.class);
            Preconditions.checkBuilderRequirement(this.networkModule, NetworkModule.class);
            return new AppComponentImpl(this.appModule, this.networkModule);
        }

        public Builder appModule(AppModule appModule) {
            this.appModule = (AppModule) Preconditions.checkNotNull(appModule);
            return this;
        }

        public Builder networkModule(NetworkModule networkModule) {
            this.networkModule = (NetworkModule) Preconditions.checkNotNull(networkModule);
            return this;
        }
    }
}
