/*
 * Contract between screens and their injector. Thirteen methods each take one screen or fragment
 * type and set its dependencies; the default inject overloads give eight of those types a shared
 * method name. MainActivity, LoginWebView, PresetsFragment, SplashScreenActivity and
 * BottomFragment have no overload and are reached only through their named methods.
 */
package app.di;

import app.device.LiveFragment;
import com.gartaro.djapp.LeftFragment;
import com.gartaro.djapp.MainActivity;
import com.gartaro.djapp.MiddleFragment;
import com.gartaro.djapp.RightFragment;
import com.gartaro.djapp.SettingsFragment;
import com.gartaro.djapp.TopFragment;
import com.gartaro.djapp.dialogs.DialogListFragment;
import com.gartaro.djapp.fixtures.FixturesFragment;
import com.gartaro.djapp.login.LoginWebView;
import com.gartaro.djapp.presets.BottomFragment;
import com.gartaro.djapp.presets.PresetsFragment;
import com.gartaro.djapp.splashScreen.SplashScreenActivity;

/**
 * Implemented by ActivityComponents. Each method fills one screen type's dependencies from the app
 * component.
 */
public interface UiInjector {
    /**
     * Implementations return nothing; the instance is changed in place.
     */
    void injectSettings(SettingsFragment instance);

    void injectLeft(LeftFragment instance);

    void injectMain(MainActivity instance);

    void injectDialogList(DialogListFragment instance);

    void injectFixtures(FixturesFragment instance);

    void injectRight(RightFragment instance);

    void injectLiveFragment(LiveFragment instance);

    void injectLoginWebView(LoginWebView instance);

    void injectTop(TopFragment instance);

    void injectMiddle(MiddleFragment instance);

    void injectPresets(PresetsFragment instance);

    void injectSplash(SplashScreenActivity instance);

    void injectBottom(BottomFragment instance);

    /**
     * The form the screens call: one inject per screen type, each going to its method above.
     */
    default void inject(SettingsFragment instance) { injectSettings(instance); }

    /**
     * Java picks the overload by the argument's compile-time type. A variable declared as some
     * other common supertype of these fragments would therefore not compile against inject.
     */
    default void inject(LeftFragment instance) { injectLeft(instance); }

    default void inject(DialogListFragment instance) { injectDialogList(instance); }

    default void inject(FixturesFragment instance) { injectFixtures(instance); }

    default void inject(RightFragment instance) { injectRight(instance); }

    default void inject(LiveFragment instance) { injectLiveFragment(instance); }

    default void inject(TopFragment instance) { injectTop(instance); }

    default void inject(MiddleFragment instance) { injectMiddle(instance); }
}
