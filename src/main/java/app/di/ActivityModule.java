/*
 * Wraps one non-null Activity, checked in the constructor, for ActivityProvider to read back
 * through getActivity.
 */
package app.di;

import android.app.Activity;

import kotlin.jvm.internal.Intrinsics;

public final class ActivityModule {
    private final Activity activity;

    public ActivityModule(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.activity = activity;
    }

    public final Activity getActivity() {
        return activity;
    }
}
