/*
 * Checks the top bar's power DASButton, inflated from top_fragment at 800 by 200 with native
 * graphics so drawings have real pixels. The unclicked button paints something, and setting it
 * clicked changes the picture. Its view state carries the clicked flag to a fresh button. The
 * state of another brand-new, unclicked button then clears that flag again.
 */
package com.gartaro.djapp.design.components;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.gartaro.djapp.design.Screen;
import com.gartaro.mydmxgo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DASButtonTest {

    @Test
    public void theClickedStateShowsAndRoundTrips() {
        DASButton power = new Screen(R.layout.top_fragment, 800, 200).show(R.id.button_power);
        Bitmap off = Screen.draw(power);
        assertFalse(Screen.blank(off));
        power.setButtonClicked(true);
        // sameAs compares the two bitmaps pixel by pixel, so any visible change in the clicked
        // drawing makes them differ.
        assertFalse(off.sameAs(Screen.draw(power)));

        DASButton fresh = new Screen(R.layout.top_fragment, 800, 200).show(R.id.button_power);
        fresh.applyViewState(power.getViewState());
        assertTrue(fresh.isButtonClicked());
        // A button from a new Screen starts unclicked, so applying its state must turn the flag
        // off.
        fresh.applyViewState(new Screen(R.layout.top_fragment, 800, 200).<DASButton>show(R.id.button_power).getViewState());
        assertFalse(fresh.isButtonClicked());
    }
}
