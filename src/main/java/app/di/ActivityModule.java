package app.di;

import android.app.Activity;

import k5.k_2;

/**
 * Holds the Activity that one per-screen component is built for. ComponentFactory creates a new
 * one on every call.
 */
public final class ActivityModule {
    private final Activity activity;

    public ActivityModule(Activity activity) {
        k_2.e(activity, "activity");
        this.activity = activity;
    }

    public final Activity getActivity() {
        return activity;
    }
}
