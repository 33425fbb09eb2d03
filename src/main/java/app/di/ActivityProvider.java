package app.di;

import android.app.Activity;

import w4.b_2;

/**
 * Creates nothing. Each a() call reads the Activity field of the module given at construction.
 */
public final class ActivityProvider implements x4.a_2 {
    private final ActivityModule module;

    public ActivityProvider(ActivityModule activityModule) {
        this.module = activityModule;
    }

    public static ActivityProvider create(ActivityModule activityModule) {
        return new ActivityProvider(activityModule);
    }

    public static Activity provideActivity(ActivityModule activityModule) {
        return (Activity) b_2.d(activityModule.getActivity());
    }

    @Override // x4.a_2
    public Activity a() {
        return provideActivity(this.module);
    }
}
