package app.di;

import com.gartaro.djapp.core.user.UserApiService;

import retrofit2.Retrofit;
import w4.b_2;

/**
 * Builds the UserApiService from whatever Retrofit retrofitProvider yields at call time.
 * UserManagerProvider takes this provider and the same retrofitProvider.
 */
public final class UserApiServiceProvider implements x4.a_2 {
    private final AppModule module;
    private final x4.a_2 retrofitProvider;

    public UserApiServiceProvider(AppModule appModule, x4.a_2 retrofitProvider) {
        this.module = appModule;
        this.retrofitProvider = retrofitProvider;
    }

    public static UserApiServiceProvider create(AppModule appModule, x4.a_2 retrofitProvider) {
        return new UserApiServiceProvider(appModule, retrofitProvider);
    }

    public static UserApiService provideUserApiService(AppModule appModule, Retrofit retrofit) {
        return (UserApiService) b_2.d(appModule.provideUserApiService(retrofit));
    }

    @Override // x4.a_2
    public UserApiService a() {
        return provideUserApiService(this.module, (Retrofit) this.retrofitProvider.a());
    }
}
