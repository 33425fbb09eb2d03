package app.di;

import javax.inject.Provider;
import okhttp3.logging.HttpLoggingInterceptor;

import dagger.internal.Preconditions;

/**
 * Each get() call makes a new HttpLoggingInterceptor at BASIC level. DaggerAppComponent creates this
 * provider before the OkHttp client provider, which takes it.
 */
public final class LoggingInterceptorProvider implements Provider {
    private final NetworkModule module;

    public LoggingInterceptorProvider(NetworkModule networkModule) {
        this.module = networkModule;
    }

    public static LoggingInterceptorProvider create(NetworkModule networkModule) {
        return new LoggingInterceptorProvider(networkModule);
    }

    public static HttpLoggingInterceptor provideLoggingInterceptor(NetworkModule networkModule) {
        return Preconditions.checkNotNullFromProvides(networkModule.provideLoggingInterceptor());
    }

    @Override // Provider
    public HttpLoggingInterceptor get() {
        return provideLoggingInterceptor(this.module);
    }
}
