package com.gartaro.djapp.design.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static com.gartaro.djapp.design.other.DASControlWheelColorTest.of;
import static com.gartaro.djapp.design.other.DASControlWheelColorTest.set;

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
public class DASControlWheelMoveTest {

    @Test
    public void theMovesParametersRoundTrip() {
        DASControlWheelMove wheel = new Screen(R.layout.left_fragment, 400, 800).show(R.id.controlWheel_left);
        Effect fade = EffectRegistry.getFilter(1), slide = EffectRegistry.getFilter(7);
        HashMap<String, String> before = wheel.getViewState();
        try {
            set(fade, 40, 3);
            set(slide, 10, 1.5f);
            String saved = of(fade) + " / " + of(slide);
            HashMap<String, String> state = wheel.getViewState();
            set(fade, 90, 8);
            set(slide, 90, 8);
            assertNotEquals(saved, of(fade) + " / " + of(slide));

            new Screen(R.layout.left_fragment, 400, 800).<DASControlWheelMove>show(R.id.controlWheel_left).applyViewState(state);
            assertEquals(saved, of(fade) + " / " + of(slide));
        } finally {
            wheel.applyViewState(before);   // the effects are the app's shared ones
        }
    }
}
