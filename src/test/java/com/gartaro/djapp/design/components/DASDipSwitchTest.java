/*
 * Checks that the DIP switch on the channels layout draws different lever pictures for the values
 * 0, 1 and 2, and that 1025 draws the same picture as 1.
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
public class DASDipSwitchTest {

    @Test
    public void theLeversShowTheTenLowBitsOfTheAddress() {
        DASDipSwitch dip = new Screen(R.layout.channels_fragment, 1280, 800).show(R.id.dip_switch);
        dip.setValue(0);
        Bitmap zero = Screen.draw(dip);
        assertFalse(Screen.blank(zero));
        dip.setValue(1);
        Bitmap one = Screen.draw(dip);
        dip.setValue(2);
        Bitmap two = Screen.draw(dip);
        assertFalse(zero.sameAs(one));
        assertFalse(one.sameAs(two));
        // 1024 + 1 sets bit 10 and bit 0. Bit 10 lies past the ten levers, so only bit 0 shows and
        // the picture must match the one for 1.
        dip.setValue(1024 + 1);          // an eleventh bit has no lever
        assertTrue(one.sameAs(Screen.draw(dip)));
    }
}
