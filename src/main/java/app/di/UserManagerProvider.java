/*
 * Provider of the UserManager, the object that the token classes and several screens get from the
 * app component and that the SslManager is built with. get() resolves both dependencies and passes
 * them to AppModule.provideUserManager, which constructs a UserManagerImpl on the application.
 */
package app.di;

import javax.inject.Provider;
import com.gartaro.djapp.core.user.UserApiService;
import com.gartaro.djapp.core.user.UserManager;

import retrofit2.Retrofit;
import dagger.internal.Preconditions;

/**
 * get() resolves Retrofit before UserApiService. Both providers are fixed at construction, so
 * swapping a dependency means creating a new UserManagerProvider.
 */
public final class UserManagerProvider implements Provider {
    private final AppModule module;
    private final Provider retrofitProvider;
    private final Provider userApiServiceProvider;

    public UserManagerProvider(AppModule appModule, Provider retrofitProvider, Provider userApiServiceProvider) {
        this.module = appModule;
        this.retrofitProvider = retrofitProvider;
        this.userApiServiceProvider = userApiServiceProvider;
    }

    public static UserManagerProvider create(AppModule appModule, Provider retrofitProvider, Provider userApiServiceProvider) {
        return new UserManagerProvider(appModule, retrofitProvider, userApiServiceProvider);
    }

    public static UserManager provideUserManager(AppModule appModule, Retrofit retrofit, UserApiService userApiService) {
        // Throws a NullPointerException if AppModule returns null; AppModule itself throws first
        // if either argument is null.
        return Preconditions.checkNotNullFromProvides(appModule.provideUserManager(retrofit, userApiService));
    }

    @Override // Provider
    public UserManager get() {
        // Called on its own, this builds a new manager each time; DaggerAppComponent's DoubleCheck
        // keeps one.
        return provideUserManager(this.module, (Retrofit) this.retrofitProvider.get(), (UserApiService) this.userApiServiceProvider.get());
    }
}
