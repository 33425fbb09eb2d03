package com.gartaro.djapp.core.api;

import com.gartaro.djapp.core.user.UserManager;

/**
 * Static setter for TokenInterceptor's userManager field, called through
 * AppComponent.injectTokenInterceptor.
 */
public abstract class TokenInterceptorInjector {

    public static void injectUserManager(TokenInterceptor instance, UserManager userManager) {
        instance.userManager = userManager;
    }
}
