package testutil;

import butterknife.internal.DebouncingOnClickListener;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.util.ReflectionHelpers;

import app.core.BpmDetector;

/**
 * What a new process of the app starts with, for the static state an earlier test may have left behind: Robolectric
 * runs every test in one process and resets only the framework's state.
 */
public final class NewProcess {
    private NewProcess() {
    }

    public static void start() {
        // no tempo worker still waiting for an earlier live screen (BpmDetector keeps one static worker)
        ReflectionHelpers.setStaticField(BpmDetector.class, "worker", null);
        // no subscribers of earlier tests' screens (the default bus is static)
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // ButterKnife's click debounce: its re-enable, posted on the main looper, is dropped when a test ends
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }
}
