/*
 * Builds the per-activity injector that fills screens with objects from the app-wide AppComponent.
 * A caller gets a Builder from builder(), supplies an ActivityModule and an AppComponent, and
 * build() returns an ActivityComponentImpl typed as UiInjector. Each public inject method of that
 * class passes its screen to a private helper. The helper reads the needed objects from the stored
 * AppComponent, checks each for null and hands it to a static setter or injector from the screen's
 * own package. The component keeps no per-screen state, so one instance can fill any number of
 * screens.
 */
package app.di;

import dagger.internal.DoubleCheck;
import javax.inject.Provider;
import app.core.BpmDetector;
import app.device.FragmentBinder;
import app.device.LiveFragment;
import app.device2.ProjectSource;
import app.login.LoginWebViewInjector;
import app.midi.MidiDeviceListener;
import app.splash.SplashScreenActivityInjector;
import com.gartaro.djapp.LeftFragment;
import com.gartaro.djapp.LeftFragmentInjector;
import com.gartaro.djapp.MainActivity;
import com.gartaro.djapp.MainActivityInjector;
import com.gartaro.djapp.MiddleFragment;
import com.gartaro.djapp.MiddleFragmentInjector;
import com.gartaro.djapp.RightFragment;
import com.gartaro.djapp.RightFragmentInjector;
import com.gartaro.djapp.SettingsFragment;
import com.gartaro.djapp.SettingsFragmentInjector;
import com.gartaro.djapp.TopFragment;
import com.gartaro.djapp.TopFragmentInjector;
import com.gartaro.djapp.core.ssl.SslManager;
import com.gartaro.djapp.core.user.UserManager;
import com.gartaro.djapp.dialogs.DialogListFragment;
import com.gartaro.djapp.dialogs.DialogSslInjector;
import com.gartaro.djapp.fixtures.FixturesFragment;
import com.gartaro.djapp.fixtures.FixturesFragmentSetters;
import com.gartaro.djapp.login.LoginWebView;
import com.gartaro.djapp.presets.BottomFragment;
import com.gartaro.djapp.presets.BottomFragmentSetters;
import com.gartaro.djapp.presets.PresetsFragment;
import com.gartaro.djapp.presets.PresetsFragmentSetters;
import com.gartaro.djapp.splashScreen.SplashScreenActivity;

import dagger.internal.Preconditions;

/**
 * Serves as a holder for builder() and the two nested classes; its own body has no state.
 */
public abstract class ActivityComponents {
    public static Builder builder() {
        return new Builder();
    }

    /**
     * The concrete UiInjector. Every object it hands out is read from appComponentProvider at the
     * moment of injection. Whether two screens share an object depends on what the app component
     * returns on each call.
     */
    private static final class ActivityComponentImpl implements UiInjector {
        private final ActivityComponentImpl self = this;
        /**
         * Despite its name this is the AppComponent itself, not a Provider; every private inject
         * helper calls one of its getters.
         */
        private final AppComponent appComponentProvider;
        /**
         * A memoized Provider of the module's Activity, set in initialize. Through DoubleCheck,
         * the first get() reads the Activity and later calls return that same object.
         */
        private Provider activityProvider;

        /**
         * Stores the app component before initialize runs; initialize only builds the activity
         * provider from the module.
         */
        private ActivityComponentImpl(ActivityModule activityModule, AppComponent appComponent) {
            this.appComponentProvider = appComponent;
            initialize(activityModule, appComponent);
        }

        private void initialize(ActivityModule activityModule, AppComponent appComponent) {
            this.activityProvider = DoubleCheck.provider(ActivityProvider.create(activityModule));
        }

        /**
         * checkNotNullFromComponent throws a NullPointerException if getSslManager returns null,
         * so the fragment never receives a null SslManager.
         */
        private DialogListFragment injectDialogListFragment(DialogListFragment dialogListFragment) {
            DialogSslInjector.setSslManager(
                    dialogListFragment, Preconditions.checkNotNullFromComponent(this.appComponentProvider.getSslManager()));
            return dialogListFragment;
        }

        /**
         * Both objects come from the app component. In DaggerAppComponent the SslManager is built
         * with the same memoized UserManager that this first setter receives.
         */
        private FixturesFragment injectFixturesFragment(FixturesFragment fixturesFragment) {
            FixturesFragmentSetters.setUserManager(
                    fixturesFragment, Preconditions.checkNotNullFromComponent(this.appComponentProvider.getUserManager()));
            FixturesFragmentSetters.setSslManager(
                    fixturesFragment, Preconditions.checkNotNullFromComponent(this.appComponentProvider.getSslManager()));
            return fixturesFragment;
        }

        /**
         * The Left, Middle, Right and Top fragments each receive the MIDI listener through
         * injectMidiListener.
         */
        private LeftFragment injectLeftFragment(LeftFragment leftFragment) {
            LeftFragmentInjector.injectMidiListener(
                    leftFragment, Preconditions.checkNotNullFromComponent(this.appComponentProvider.getMidiListener()));
            return leftFragment;
        }

        /**
         * Suffixed 2 so it does not clash with the public injectLoginWebView override, which only
         * forwards here.
         */
        private LoginWebView injectLoginWebView2(LoginWebView loginWebView) {
            LoginWebViewInjector.injectUserManager(
                    loginWebView, Preconditions.checkNotNullFromComponent(this.appComponentProvider.getUserManager()));
            return loginWebView;
        }

        /**
         * The live fragment takes two objects through FragmentBinder: first the BpmDetector, then
         * the MIDI listener under the name setMidiHandler. The listener is whatever
         * getMidiListener returns, as for the Left, Middle, Right and Top fragments.
         */
        private LiveFragment injectLiveFragment2(LiveFragment liveFragment) {
            FragmentBinder.setBpmDetector(
                    liveFragment, Preconditions.checkNotNullFromComponent(this.appComponentProvider.getBpmDetector()));
            FragmentBinder.setMidiHandler(
                    liveFragment, Preconditions.checkNotNullFromComponent(this.appComponentProvider.getMidiListener()));
            return liveFragment;
        }

        /**
         * MainActivity gets the ProjectSource through injectService, then the UserManager; both
         * getters are read anew on each injection.
         */
        private MainActivity injectMainActivity(MainActivity mainActivity) {
            MainActivityInjector.injectService(
                    mainActivity, Preconditions.checkNotNullFromComponent(this.appComponentProvider.getProjectSource()));
            MainActivityInjector.injectUserManager(
                    mainActivity, Preconditions.checkNotNullFromComponent(this.appComponentProvider.getUserManager()));
            return mainActivity;
        }

        private MiddleFragment injectMiddleFragment(MiddleFragment middleFragment) {
            MiddleFragmentInjector.injectMidiListener(
                    middleFragment, Preconditions.checkNotNullFromComponent(this.appComponentProvider.getMidiListener()));
            return middleFragment;
        }

        /**
         * PresetsFragment and BottomFragment receive the MIDI listener through
         * setMidiListener.
         */
        private PresetsFragment injectPresetsFragment(PresetsFragment presetsFragment) {
            PresetsFragmentSetters.setMidiListener(
                    presetsFragment, Preconditions.checkNotNullFromComponent(this.appComponentProvider.getMidiListener()));
            return presetsFragment;
        }

        private RightFragment injectRightFragment(RightFragment rightFragment) {
            RightFragmentInjector.injectMidiListener(
                    rightFragment, Preconditions.checkNotNullFromComponent(this.appComponentProvider.getMidiListener()));
            return rightFragment;
        }

        /**
         * Settings, like the login web view, gets only the UserManager.
         */
        private SettingsFragment injectSettingsFragment(SettingsFragment settingsFragment) {
            SettingsFragmentInjector.injectUserManager(
                    settingsFragment, Preconditions.checkNotNullFromComponent(this.appComponentProvider.getUserManager()));
            return settingsFragment;
        }

        /**
         * The splash screen receives the UserManager first and the ProjectSource second, the
         * reverse of MainActivity's order.
         */
        private SplashScreenActivity injectSplashScreen(SplashScreenActivity splashScreenActivity) {
            SplashScreenActivityInjector.injectUserManager(
                    splashScreenActivity, Preconditions.checkNotNullFromComponent(this.appComponentProvider.getUserManager()));
            SplashScreenActivityInjector.injectProjectSource(
                    splashScreenActivity, Preconditions.checkNotNullFromComponent(this.appComponentProvider.getProjectSource()));
            return splashScreenActivity;
        }

        private TopFragment injectTopFragment(TopFragment topFragment) {
            TopFragmentInjector.injectMidiListener(
                    topFragment, Preconditions.checkNotNullFromComponent(this.appComponentProvider.getMidiListener()));
            return topFragment;
        }

        private BottomFragment injectBottomFragment(BottomFragment bottomFragment) {
            BottomFragmentSetters.setMidiListener(
                    bottomFragment, Preconditions.checkNotNullFromComponent(this.appComponentProvider.getMidiListener()));
            return bottomFragment;
        }

        /**
         * The overrides from here down only forward to the matching private helper and drop its
         * return value, which is just the argument passed in.
         */
        @Override
        public void injectSettings(SettingsFragment settingsFragment) {
            injectSettingsFragment(settingsFragment);
        }

        @Override
        public void injectLeft(LeftFragment leftFragment) {
            injectLeftFragment(leftFragment);
        }

        @Override
        public void injectMain(MainActivity mainActivity) {
            injectMainActivity(mainActivity);
        }

        @Override
        public void injectDialogList(DialogListFragment dialogListFragment) {
            injectDialogListFragment(dialogListFragment);
        }

        @Override
        public void injectFixtures(FixturesFragment fixturesFragment) {
            injectFixturesFragment(fixturesFragment);
        }

        @Override
        public void injectRight(RightFragment rightFragment) {
            injectRightFragment(rightFragment);
        }

        @Override
        public void injectLiveFragment(LiveFragment liveFragment) {
            injectLiveFragment2(liveFragment);
        }

        @Override
        public void injectLoginWebView(LoginWebView loginWebView) {
            injectLoginWebView2(loginWebView);
        }

        @Override
        public void injectTop(TopFragment topFragment) {
            injectTopFragment(topFragment);
        }

        @Override
        public void injectMiddle(MiddleFragment middleFragment) {
            injectMiddleFragment(middleFragment);
        }

        @Override
        public void injectPresets(PresetsFragment presetsFragment) {
            injectPresetsFragment(presetsFragment);
        }

        @Override
        public void injectSplash(SplashScreenActivity splashScreenActivity) {
            injectSplashScreen(splashScreenActivity);
        }

        @Override
        public void injectBottom(BottomFragment bottomFragment) {
            injectBottomFragment(bottomFragment);
        }
    }

    /**
     * Collects the two required inputs. Setters may be called in any order, and again to replace a
     * value; build() checks that both were set.
     */
    public static final class Builder {
        private ActivityModule activityModule;
        private AppComponent appComponent;

        private Builder() {
        }

        /**
         * checkBuilderRequirement throws an IllegalStateException naming the missing class if a
         * setter was never called. Each build() returns a new ActivityComponentImpl.
         */
        public UiInjector build() {
            Preconditions.checkBuilderRequirement(this.activityModule, ActivityModule.class);
            Preconditions.checkBuilderRequirement(this.appComponent, AppComponent.class);
            return new ActivityComponentImpl(this.activityModule, this.appComponent);
        }

        public Builder activityModule(ActivityModule activityModule) {
            // A null argument throws a NullPointerException here, at the setter, rather than later
            // at build().
            this.activityModule = (ActivityModule) Preconditions.checkNotNull(activityModule);
            return this;
        }

        public Builder appComponent(AppComponent appComponent) {
            this.appComponent = (AppComponent) Preconditions.checkNotNull(appComponent);
            return this;
        }
    }
}
