package app.login;

import com.gartaro.djapp.core.user.UserManager;
import com.gartaro.djapp.login.LoginWebView;

/**
 * Static setter for LoginWebView's userManager field; must run before its onCreate body loads the
 * login page.
 */
public abstract class LoginWebViewInjector {

    public static void injectUserManager(LoginWebView instance, UserManager userManager) {
        instance.userManager = userManager;
    }
}
