package app.di;

import app.core.BpmDetector;
import app.device2.ProjectSource;
import app.midi.MidiDeviceListener;
import com.gartaro.djapp.core.api.TokenAuthenticator;
import com.gartaro.djapp.core.api.TokenAuthenticatorInjector;
import com.gartaro.djapp.core.api.TokenInterceptor;
import com.gartaro.djapp.core.api.TokenInterceptorInjector;
import com.gartaro.djapp.core.ssl.SslManager;
import com.gartaro.djapp.core.user.UserManager;

import w4.b_2;

/**
 * Creates the app-wide graph. Each provider is built once in initialize and kept in a field. The
 * getters below call a() on those fields every time.
 */
public abstract class DaggerAppComponent {
    public static Builder builder() {
        return new Builder();
    }

    private static final class AppComponentImpl implements AppComponent {
        private x4.a_2 apiManagerProvider;
        private final AppComponentImpl self = this;
        private x4.a_2 contextProvider;
        private x4.a_2 loggingInterceptorProvider;
        private x4.a_2 okHttpClientProvider;
        private x4.a_2 repositoryProvider;
        private x4.a_2 retrofitProvider;
        private x4.a_2 sslApiServiceProvider;
        private x4.a_2 sslManagerProvider;
        private x4.a_2 storageProvider;
        private x4.a_2 tokenAuthenticatorProvider;
        private x4.a_2 tokenInterceptorProvider;
        private x4.a_2 userApiServiceProvider;
        private x4.a_2 userManagerProvider;

        private AppComponentImpl(AppModule appModule, NetworkModule networkModule) {
            initialize(appModule, networkModule);
        }

        /**
         * Order matters. Each create call stores the provider objects it is given, so a
         * dependency's field must be assigned before any provider that takes it. The chain is:
         * context, interceptor and authenticator, OkHttp client, Retrofit, user API, UserManager,
         * SSL API, SslManager.
         */
        private void initialize(AppModule appModule, NetworkModule networkModule) {
            this.loggingInterceptorProvider =
                    w4.a_2.b(LoggingInterceptorProvider.create(networkModule));
            this.contextProvider = w4.a_2.b(ContextProvider.create(appModule));
            // The interceptor and the authenticator are built from the context alone. UserManager
            // needs Retrofit, which needs the client that holds them, so they get it later through
            // injectInterceptor and injectStorage.
            this.tokenInterceptorProvider =
                    w4.a_2.b(InterceptorProvider.create(networkModule, this.contextProvider));
            this.tokenAuthenticatorProvider =
                    w4.a_2.b(AuthenticatorProvider.create(networkModule, this.contextProvider));
            this.okHttpClientProvider =
                    w4.a_2.b(
                            OkHttpClientProvider.create(
                                    networkModule,
                                    this.loggingInterceptorProvider,
                                    this.tokenInterceptorProvider,
                                    this.tokenAuthenticatorProvider));
            // retrofit and retrofitProvider hold the same wrapped provider, and the lines below
            // use either one.
            x4.a_2 retrofit = w4.a_2.b(RetrofitProvider.create(networkModule, this.okHttpClientProvider));
            this.retrofitProvider = retrofit;
            this.userApiServiceProvider =
                    w4.a_2.b(UserApiServiceProvider.create(appModule, retrofit));
            this.userManagerProvider =
                    w4.a_2.b(UserManagerProvider.create(appModule, this.retrofitProvider, this.userApiServiceProvider));
            this.sslApiServiceProvider =
                    w4.a_2.b(SslApiServiceProvider.create(appModule, this.retrofitProvider));
            this.sslManagerProvider =
                    w4.a_2.b(SslManagerProvider.create(appModule, this.retrofitProvider, this.sslApiServiceProvider, this.userManagerProvider));
            this.storageProvider =
                    w4.a_2.b(StorageProvider.create(appModule));
            // These field names are swapped against their content. repositoryProvider holds the
            // BpmDetector from HelperProvider, and apiManagerProvider holds the MIDI listener from
            // RepositoryProvider. getHelper and getRepository depend on this pairing.
            this.repositoryProvider =
                    w4.a_2.b(HelperProvider.create(appModule));
            this.apiManagerProvider =
                    w4.a_2.b(RepositoryProvider.create(appModule));
        }

        /**
         * Reads userManagerProvider only when called, so the UserManager is looked up after the
         * interceptor already exists.
         */
        private TokenInterceptor injectTokenInterceptor(TokenInterceptor tokenInterceptor) {
            TokenInterceptorInjector.injectUserManager(
                    tokenInterceptor, (UserManager) this.userManagerProvider.a());
            return tokenInterceptor;
        }

        private TokenAuthenticator injectTokenAuthenticator(TokenAuthenticator tokenAuthenticator) {
            TokenAuthenticatorInjector.injectUserManager(
                    tokenAuthenticator, (UserManager) this.userManagerProvider.a());
            return tokenAuthenticator;
        }

        @Override
        public UserManager getUserManager() {
            return (UserManager) this.userManagerProvider.a();
        }

        @Override
        public BpmDetector getHelper() {
            return (BpmDetector) this.repositoryProvider.a();
        }

        /**
         * Fills a TokenAuthenticator, not storage.
         */
        @Override
        public void injectStorage(TokenAuthenticator tokenAuthenticator) {
            injectTokenAuthenticator(tokenAuthenticator);
        }

        @Override
        public void injectInterceptor(TokenInterceptor tokenInterceptor) {
            injectTokenInterceptor(tokenInterceptor);
        }

        @Override
        public ProjectSource getStorage() {
            return (ProjectSource) this.storageProvider.a();
        }

        @Override
        public SslManager getSslManager() {
            return (SslManager) this.sslManagerProvider.a();
        }

        @Override
        public MidiDeviceListener getRepository() {
            return (MidiDeviceListener) this.apiManagerProvider.a();
        }
    }

    /**
     * Needs both modules; NetworkModule carries the API base URL.
     */
    public static final class Builder {
        private AppModule appModule;
        private NetworkModule networkModule;

        private Builder() {
        }

        public AppComponent build() {
            b_2.a(this.appModule, AppModule.class);
            b_2.a(this.networkModule, NetworkModule.class);
            return new AppComponentImpl(this.appModule, this.networkModule);
        }

        public Builder appModule(AppModule appModule) {
            this.appModule = (AppModule) b_2.b(appModule);
            return this;
        }

        public Builder networkModule(NetworkModule networkModule) {
            this.networkModule = (NetworkModule) b_2.b(networkModule);
            return this;
        }
    }
}
