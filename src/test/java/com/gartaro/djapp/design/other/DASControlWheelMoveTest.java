/*
 * Checks that the left control wheel of the left fragment layout carries its parameters through a
 * saved view state and back, using the shared round-trip helper with two registry filters.
 */
package com.gartaro.djapp.design.other;

import static com.gartaro.djapp.design.other.DASControlWheelColorTest.roundTrip;

import com.gartaro.mydmxgo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.core.EffectRegistry;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DASControlWheelMoveTest {

    @Test
    public void theMovesParametersRoundTrip() {
        roundTrip(R.layout.left_fragment, R.id.controlWheel_left, EffectRegistry.getFilter(1), EffectRegistry.getFilter(7));
    }
}
