package com.gartaro.djapp.core.api;

import android.content.Context;

import com.gartaro.djapp.core.models.User;
import com.gartaro.djapp.core.user.UserApiService;
import com.gartaro.djapp.core.user.UserManager;

import java.io.IOException;

import app.di.ComponentFactory;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds "Authorization: Bearer <token>" of the signed-in user to every request that does not carry
 * an Authorization header of its own. The UserManager is fetched from the app component on the
 * first request: it needs Retrofit, whose client holds this interceptor, so it cannot be had while
 * the interceptor is built.
 */
public final class TokenInterceptor implements Interceptor {
    private final Context context;
    UserManager userManager;

    public TokenInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (userManager == null) {
            ComponentFactory.INSTANCE.appComponent(context).injectTokenInterceptor(this);
        }
        User user = userManager != null ? userManager.getCurrentUser() : null;
        if (user != null && user.getToken() != null && !user.getToken().isEmpty()
                && request.header(UserApiService.AUTHORIZATION_HEADER) == null) {
            request = request.newBuilder()
                    .header(UserApiService.AUTHORIZATION_HEADER, UserApiService.Companion.getAuthHeaderValue(user.getToken()))
                    .build();
        }
        return chain.proceed(request);
    }
}
