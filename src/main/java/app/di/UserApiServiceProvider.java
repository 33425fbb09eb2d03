/*
 * Provider of the UserApiService: get() resolves Retrofit from retrofitProvider and has AppModule
 * create the service interface from it. A new service object comes back on each call unless the
 * caller memoizes this provider, as DaggerAppComponent does.
 */
package app.di;

import javax.inject.Provider;
import com.gartaro.djapp.core.user.UserApiService;

import retrofit2.Retrofit;
import dagger.internal.Preconditions;

public final class UserApiServiceProvider implements Provider {
    private final AppModule module;
    private final Provider retrofitProvider;

    public UserApiServiceProvider(AppModule appModule, Provider retrofitProvider) {
        this.module = appModule;
        this.retrofitProvider = retrofitProvider;
    }

    public static UserApiServiceProvider create(AppModule appModule, Provider retrofitProvider) {
        return new UserApiServiceProvider(appModule, retrofitProvider);
    }

    public static UserApiService provideUserApiService(AppModule appModule, Retrofit retrofit) {
        // Throws if AppModule returns null.
        return Preconditions.checkNotNullFromProvides(appModule.provideUserApiService(retrofit));
    }

    @Override // Provider
    public UserApiService get() {
        return provideUserApiService(this.module, (Retrofit) this.retrofitProvider.get());
    }
}
