package com.gartaro.djapp.core.api;

import android.content.Context;

import com.gartaro.djapp.core.models.User;
import com.gartaro.djapp.core.user.UserApiService;
import com.gartaro.djapp.core.user.UserManager;

import java.io.IOException;

import app.di.ComponentFactory;
import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * Answers a 401 of the API: refreshes the signed-in user's tokens once and retries the request
 * with the new bearer token. Gives up (the 401 stands) when nobody is signed in, when the request
 * was already retried, when the refresh fails, and for the refresh call itself. The UserManager is
 * fetched from the app component on first use, as in TokenInterceptor.
 */
public final class TokenAuthenticator implements Authenticator {
    private final Context context;
    UserManager userManager;
    private final ThreadLocal<Boolean> refreshing = new ThreadLocal<>();

    public TokenAuthenticator(Context context) {
        this.context = context;
    }

    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        if (response.priorResponse() != null || Boolean.TRUE.equals(refreshing.get())) {
            return null;
        }
        if (userManager == null) {
            ComponentFactory.INSTANCE.appComponent(context).injectTokenAuthenticator(this);
        }
        User user = userManager != null ? userManager.getCurrentUser() : null;
        if (user == null) {
            return null;
        }
        String token;
        refreshing.set(Boolean.TRUE);
        try {
            token = userManager.refreshToken();
        } finally {
            refreshing.remove();
        }
        if (token == null || token.isEmpty()) {
            return null;
        }
        return response.request().newBuilder()
                .header(UserApiService.AUTHORIZATION_HEADER, UserApiService.Companion.getAuthHeaderValue(token))
                .build();
    }
}
