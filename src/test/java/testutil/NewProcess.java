package testutil;

import butterknife.internal.DebouncingOnClickListener;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.core.BpmDetector;
import app.core.EffectRegistry;
import app.effect.Effect;
import app.livecontrol.ColorEffect;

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
        // the effects as their classes first build them (an earlier test's speed, size, fade or phase gone), none running
        ((List<?>) ReflectionHelpers.getStaticField(Effect.class, "activeEffects")).clear();
        for (Object[] effects : new Object[][] {EffectRegistry.primaryEffects, EffectRegistry.secondaryEffects,
                EffectRegistry.filters, ColorEffect.getEffects()}) {
            for (int i = 0; i < effects.length; i++) {
                if (effects[i] != null) {
                    effects[i] = renew(effects[i]);
                }
            }
        }
    }

    /** A new instance of a singleton effect, put in its class's instance field. */
    private static Object renew(Object effect) {
        Class<?> type = effect.getClass();
        Object fresh = ReflectionHelpers.callConstructor(type);
        List<Class<?>> holders = new ArrayList<>(Arrays.asList(type.getDeclaredClasses()));
        holders.add(type);
        int set = 0;
        for (Class<?> holder : holders) {
            for (Field field : holder.getDeclaredFields()) {
                if (field.getType() == type && Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    ReflectionHelpers.setStaticField(field, fresh);
                    set++;
                }
            }
        }
        if (set == 0) {
            throw new AssertionError("no instance field in " + type);
        }
        return fresh;
    }
}
