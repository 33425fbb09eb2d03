package app.splash;

import app.device2.ProjectSource;
import com.gartaro.djapp.core.user.UserManager;
import com.gartaro.djapp.splashScreen.SplashScreenActivity;

/**
 * Static setters for SplashScreenActivity's injected fields. Both must run before its onCreate
 * body, which uses publicSSLManager.
 */
public abstract class SplashScreenActivityInjector {

    public static void injectUserManager(SplashScreenActivity instance, UserManager userManager) {
        instance.userManager = userManager;
    }

    public static void injectProjectSource(SplashScreenActivity instance, ProjectSource projectSource) {
        instance.publicSSLManager = projectSource;
    }
}
