package com.gartaro.djapp.design.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.gartaro.djapp.design.Screen;
import com.gartaro.djapp.design.components.dasControlWheel.DASControlWheel;
import com.gartaro.mydmxgo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashMap;

import app.core.EffectRegistry;
import app.effect.Effect;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DASControlWheelColorTest {

    /** Sets fade, size, phase, fan and duration of an effect (each effect keeps those it uses). */
    static void set(Effect effect, float percent, float duration) {
        effect.setSignalPercent(percent);
        effect.setSignalPercentMax(percent + 1);
        effect.setFadeInPercent(percent + 2);
        effect.setFadeOutPercent(percent + 3);
        effect.seekTo(duration);
    }

    static String of(Effect effect) {
        return effect.getSignalPercent() + " " + effect.getSignalProgressPercent() + " " + effect.getFadeInPercentValue()
                + " " + effect.getFadeOutPercentValue() + " " + effect.getSignalDuration();
    }

    /**
     * A wheel's view state keeps two of its effects' parameters: changed after it was read, they come back when a new
     * wheel of the same layout applies it.
     */
    static void roundTrip(int layout, int id, Effect fade, Effect slide) {
        DASControlWheel wheel = new Screen(layout, 400, 800).show(id);
        HashMap<String, String> before = wheel.getViewState();
        try {
            set(fade, 40, 3);
            set(slide, 10, 1.5f);
            String saved = of(fade) + " / " + of(slide);
            HashMap<String, String> state = wheel.getViewState();
            set(fade, 90, 8);
            set(slide, 90, 8);
            assertNotEquals(saved, of(fade) + " / " + of(slide));

            new Screen(layout, 400, 800).<DASControlWheel>show(id).applyViewState(state);
            assertEquals(saved, of(fade) + " / " + of(slide));
        } finally {
            wheel.applyViewState(before);   // the effects are the app's shared ones
        }
    }

    @Test
    public void theColourEffectsParametersRoundTrip() {
        roundTrip(R.layout.right_fragment, R.id.controlWheel_right, EffectRegistry.getPrimaryEffect(1), EffectRegistry.getPrimaryEffect(7));
    }
}
