package app.di;

import okhttp3.logging.HttpLoggingInterceptor;

import w4.b_2;

/**
 * Each a() call makes a new HttpLoggingInterceptor at BODY level. DaggerAppComponent creates this
 * provider before the OkHttp client provider, which takes it.
 */
public final class LoggingInterceptorProvider implements x4.a_2 {
    private final NetworkModule module;

    public LoggingInterceptorProvider(NetworkModule networkModule) {
        this.module = networkModule;
    }

    public static LoggingInterceptorProvider create(NetworkModule networkModule) {
        return new LoggingInterceptorProvider(networkModule);
    }

    public static HttpLoggingInterceptor provideLoggingInterceptor(NetworkModule networkModule) {
        return (HttpLoggingInterceptor) b_2.d(networkModule.provideLoggingInterceptor());
    }

    @Override // x4.a_2
    public HttpLoggingInterceptor a() {
        return provideLoggingInterceptor(this.module);
    }
}
