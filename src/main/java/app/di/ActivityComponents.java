package app.di;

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

import w4.b_2;

/**
 * Builds the per-screen injector. Every inject method calls the app component's getters at the
 * moment it runs. A screen therefore gets whatever the app component returns then.
 */
public abstract class ActivityComponents {
    public static Builder builder() {
        return new Builder();
    }

    /**
     * One instance per Builder.build() call. Apart from the activity provider, it holds no objects
     * of its own; every service comes from appComponentProvider.
     */
    private static final class ActivityComponentImpl implements UiInjector {
        private final ActivityComponentImpl self = this;
        private final AppComponent appComponentProvider;
        private x4.a_2 activityProvider;

        private ActivityComponentImpl(ActivityModule activityModule, AppComponent appComponent) {
            this.appComponentProvider = appComponent;
            initialize(activityModule, appComponent);
        }

        /**
         * The constructor has already stored the app component before this runs. Only the activity
         * provider is set up here.
         */
        private void initialize(ActivityModule activityModule, AppComponent appComponent) {
            this.activityProvider = w4.a_2.b(ActivityProvider.create(activityModule));
        }

        /**
         * DialogListFragment only needs the SslManager.
         */
        private DialogListFragment injectDialogListFragment(DialogListFragment dialogListFragment) {
            DialogSslInjector.setSslManager(
                    dialogListFragment, (SslManager) b_2.c(this.appComponentProvider.getSslManager()));
            return dialogListFragment;
        }

        /**
         * Sets the UserManager, then the SslManager. Each one is fetched by its own getter call.
         */
        private FixturesFragment injectFixturesFragment(FixturesFragment fixturesFragment) {
            FixturesFragmentSetters.setUserManager(
                    fixturesFragment, (UserManager) b_2.c(this.appComponentProvider.getUserManager()));
            FixturesFragmentSetters.setSslManager(
                    fixturesFragment, (SslManager) b_2.c(this.appComponentProvider.getSslManager()));
            return fixturesFragment;
        }

        /**
         * The Left, Middle, Right and Top fragments each receive the MIDI listener through
         * injectController.
         */
        private LeftFragment injectLeftFragment(LeftFragment leftFragment) {
            LeftFragmentInjector.injectController(
                    leftFragment, (MidiDeviceListener) b_2.c(this.appComponentProvider.getRepository()));
            return leftFragment;
        }

        private LoginWebView injectLoginWebView2(LoginWebView loginWebView) {
            LoginWebViewInjector.injectUserManager(
                    loginWebView, (UserManager) b_2.c(this.appComponentProvider.getUserManager()));
            return loginWebView;
        }

        /**
         * The setter names do not match the values passed: setDmxController receives the
         * BpmDetector, and setMidiHandler receives the MIDI listener.
         */
        private LiveFragment injectInfoHostFragment(LiveFragment helperFragment) {
            FragmentBinder.setDmxController(
                    helperFragment, (BpmDetector) b_2.c(this.appComponentProvider.getHelper()));
            FragmentBinder.setMidiHandler(
                    helperFragment, (MidiDeviceListener) b_2.c(this.appComponentProvider.getRepository()));
            return helperFragment;
        }

        /**
         * MainActivity receives the ProjectSource through injectService, then the UserManager.
         */
        private MainActivity injectMainActivity(MainActivity mainActivity) {
            MainActivityInjector.injectService(
                    mainActivity, (ProjectSource) b_2.c(this.appComponentProvider.getStorage()));
            MainActivityInjector.injectUserManager(
                    mainActivity, (UserManager) b_2.c(this.appComponentProvider.getUserManager()));
            return mainActivity;
        }

        private MiddleFragment injectMiddleFragment(MiddleFragment middleFragment) {
            MiddleFragmentInjector.injectController(
                    middleFragment, (MidiDeviceListener) b_2.c(this.appComponentProvider.getRepository()));
            return middleFragment;
        }

        /**
         * PresetsFragment and BottomFragment receive the MIDI listener through
         * setAnalyticsTracker.
         */
        private PresetsFragment injectPresetsFragment(PresetsFragment presetsFragment) {
            PresetsFragmentSetters.setAnalyticsTracker(
                    presetsFragment, (MidiDeviceListener) b_2.c(this.appComponentProvider.getRepository()));
            return presetsFragment;
        }

        private RightFragment injectRightFragment(RightFragment rightFragment) {
            RightFragmentInjector.injectController(
                    rightFragment, (MidiDeviceListener) b_2.c(this.appComponentProvider.getRepository()));
            return rightFragment;
        }

        private SettingsFragment injectSettingsFragment(SettingsFragment settingsFragment) {
            SettingsFragmentInjector.injectUserManager(
                    settingsFragment, (UserManager) b_2.c(this.appComponentProvider.getUserManager()));
            return settingsFragment;
        }

        /**
         * SplashScreenActivity is given the UserManager before the ProjectSource.
         */
        private SplashScreenActivity injectSplashScreen(SplashScreenActivity splashScreenActivity) {
            SplashScreenActivityInjector.injectUserManager(
                    splashScreenActivity, (UserManager) b_2.c(this.appComponentProvider.getUserManager()));
            SplashScreenActivityInjector.injectProjectSource(
                    splashScreenActivity, (ProjectSource) b_2.c(this.appComponentProvider.getStorage()));
            return splashScreenActivity;
        }

        private TopFragment injectTopFragment(TopFragment topFragment) {
            TopFragmentInjector.injectController(
                    topFragment, (MidiDeviceListener) b_2.c(this.appComponentProvider.getRepository()));
            return topFragment;
        }

        private BottomFragment injectBottomFragment(BottomFragment bottomFragment) {
            BottomFragmentSetters.setAnalyticsTracker(
                    bottomFragment, (MidiDeviceListener) b_2.c(this.appComponentProvider.getRepository()));
            return bottomFragment;
        }

        /**
         * The public methods below only delegate. The private methods return their argument, but
         * the result is dropped.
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
        public void injectHelper(LiveFragment helperFragment) {
            injectInfoHostFragment(helperFragment);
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
     * Both the activity module and the app component are passed to the component as set here.
     * Neither has a default, since both fields start as null.
     */
    public static final class Builder {
        private ActivityModule activityModule;
        private AppComponent appComponent;

        private Builder() {
        }

        public UiInjector build() {
            b_2.a(this.activityModule, ActivityModule.class);
            b_2.a(this.appComponent, AppComponent.class);
            return new ActivityComponentImpl(this.activityModule, this.appComponent);
        }

        public Builder activityModule(ActivityModule activityModule) {
            this.activityModule = (ActivityModule) b_2.b(activityModule);
            return this;
        }

        public Builder appComponent(AppComponent appComponent) {
            this.appComponent = (AppComponent) b_2.b(appComponent);
            return this;
        }
    }
}
