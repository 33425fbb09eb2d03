/*
 * Checks channel overrides on the channels screen's DASArea, inflated at 1280 by 800 through
 * Screen. Native graphics mode makes drawing produce real pixels, so a non-blank picture shows
 * that the area paints. Two overrides are set and one is removed. The area's view state is then
 * applied to a fresh area that held an override of its own. The fresh area ends with exactly the
 * first area's single override, so applying a state replaces the old overrides instead of merging
 * with them.
 */
package com.gartaro.djapp.design.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.gartaro.djapp.design.Screen;
import com.gartaro.mydmxgo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DASAreaTest {

    @Test
    public void channelOverridesRoundTripAndReplaceTheOldOnes() {
        DASArea area = new Screen(R.layout.channels_fragment, 1280, 800).show(R.id.das_area_main);
        assertFalse(Screen.blank(Screen.draw(area)));
        // as ChannelsFragment holds a fader: <fixture>_<address>_CHANNEL_<channel>
        area.setChannelOverride("PAR 64_1_CHANNEL_1", "128");
        area.setChannelOverride("PAR 64_1_CHANNEL_2", "7");
        // Removing the second override leaves one entry, PAR 64_1_CHANNEL_1 set to 128.
        area.removeChannelOverride("PAR 64_1_CHANNEL_2");

        DASArea fresh = new Screen(R.layout.channels_fragment, 1280, 800).show(R.id.das_area_main);
        fresh.setChannelOverride("RGB_9_CHANNEL_3", "1");
        // Applying the state drops RGB_9_CHANNEL_3, so the size below is 1, not 2.
        fresh.applyViewState(area.getViewState());
        assertEquals(area.getChannelsOverride(), fresh.getChannelsOverride());
        assertEquals(1, fresh.getChannelsOverride().size());
    }
}
