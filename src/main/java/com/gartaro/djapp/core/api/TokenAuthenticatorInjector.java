package com.gartaro.djapp.core.api;

import com.gartaro.djapp.core.user.UserManager;

/**
 * Static setter for TokenAuthenticator's userManager field, called through
 * AppComponent.injectTokenAuthenticator.
 */
public abstract class TokenAuthenticatorInjector {

    public static void injectUserManager(TokenAuthenticator instance, UserManager userManager) {
        instance.userManager = userManager;
    }
}
