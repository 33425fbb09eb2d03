package app.di;

import javax.inject.Provider;
import android.app.Activity;

import dagger.internal.Preconditions;

/**
 * Creates nothing. Each get() call reads the Activity field of the module given at construction.
 */
public final class ActivityProvider implements Provider {
    private final ActivityModule module;

    public ActivityProvider(ActivityModule activityModule) {
        this.module = activityModule;
    }

    public static ActivityProvider create(ActivityModule activityModule) {
        return new ActivityProvider(activityModule);
    }

    public static Activity provideActivity(ActivityModule activityModule) {
        return Preconditions.checkNotNullFromProvides(activityModule.getActivity());
    }

    @Override // Provider
    public Activity get() {
        return provideActivity(this.module);
    }
}
