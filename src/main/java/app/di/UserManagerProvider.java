package app.di;

import com.gartaro.djapp.core.user.UserApiService;
import com.gartaro.djapp.core.user.UserManager;

import retrofit2.Retrofit;
import w4.b_2;

/**
 * a() resolves Retrofit before UserApiService. Both providers are fixed at construction, so
 * swapping a dependency means creating a new UserManagerProvider.
 */
public final class UserManagerProvider implements x4.a_2 {
    private final AppModule module;
    private final x4.a_2 retrofitProvider;
    private final x4.a_2 userApiServiceProvider;

    public UserManagerProvider(AppModule appModule, x4.a_2 retrofitProvider, x4.a_2 userApiServiceProvider) {
        this.module = appModule;
        this.retrofitProvider = retrofitProvider;
        this.userApiServiceProvider = userApiServiceProvider;
    }

    public static UserManagerProvider create(AppModule appModule, x4.a_2 retrofitProvider, x4.a_2 userApiServiceProvider) {
        return new UserManagerProvider(appModule, retrofitProvider, userApiServiceProvider);
    }

    public static UserManager provideUserManager(AppModule appModule, Retrofit retrofit, UserApiService userApiService) {
        return (UserManager) b_2.d(appModule.provideUserManager(retrofit, userApiService));
    }

    @Override // x4.a_2
    public UserManager a() {
        return provideUserManager(this.module, (Retrofit) this.retrofitProvider.a(), (UserApiService) this.userApiServiceProvider.a());
    }
}
