/*
 * Drives the microphone meter on the top layout through 0, 50 and 100 on a 0..100 range. It
 * samples pixels in the middle column of each drawing to show that the bars fill from the bottom
 * up.
 */
package com.gartaro.djapp.design.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;

import com.gartaro.djapp.design.Screen;
import com.gartaro.mydmxgo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DASLevelTest {

    @Test
    public void theMicrophoneLevelLightsBarsFromTheBottom() {
        DASLevel level = new Screen(R.layout.top_fragment, 800, 200).show(R.id.das_level_micro);
        level.setMinValue(0);            // as TopFragment sets the microphone meter
        level.setMaxValue(100);
        level.setValue(0);
        Bitmap silent = Screen.draw(level);
        assertFalse(Screen.blank(silent));
        level.setValue(50);
        Bitmap half = Screen.draw(level);
        // The sample points sit two pixels inside the bottom and top edges at the horizontal
        // centre. At 50 the bottom pixel changes and the top one doesn't; at 100 the top one
        // changes as well.
        int x = level.getWidth() / 2, bottom = level.getHeight() - 2, top = 2;
        assertNotEquals(silent.getPixel(x, bottom), half.getPixel(x, bottom));
        assertEquals(silent.getPixel(x, top), half.getPixel(x, top));
        level.setValue(100);
        assertNotEquals(silent.getPixel(x, top), Screen.draw(level).getPixel(x, top));
    }
}
