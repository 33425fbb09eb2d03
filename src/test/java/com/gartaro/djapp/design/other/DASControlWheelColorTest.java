package com.gartaro.djapp.design.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.gartaro.djapp.design.Screen;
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

    @Test
    public void theColourEffectsParametersRoundTrip() {
        DASControlWheelColor wheel = new Screen(R.layout.right_fragment, 400, 800).show(R.id.controlWheel_right);
        Effect fade = EffectRegistry.getPrimaryEffect(1), slide = EffectRegistry.getPrimaryEffect(7);
        HashMap<String, String> before = wheel.getViewState();
        try {
            set(fade, 40, 3);
            set(slide, 10, 1.5f);
            String saved = of(fade) + " / " + of(slide);
            HashMap<String, String> state = wheel.getViewState();
            set(fade, 90, 8);
            set(slide, 90, 8);
            assertNotEquals(saved, of(fade) + " / " + of(slide));

            new Screen(R.layout.right_fragment, 400, 800).<DASControlWheelColor>show(R.id.controlWheel_right).applyViewState(state);
            assertEquals(saved, of(fade) + " / " + of(slide));
        } finally {
            wheel.applyViewState(before);   // the effects are the app's shared ones
        }
    }
}
