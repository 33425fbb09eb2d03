/*
 * Tests the slider as a channel fader and as the master dimmer. The fader is dragged by its thumb
 * to the top and the bottom of a 0..255 range, and then its knob is tapped. The dimmer, on a
 * 0..65025 range, saves 200 × 255 in its view state, and a fresh dimmer with the same maximum must
 * restore exactly that value.
 */
package com.gartaro.djapp.design.components.dasSlider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;

import com.gartaro.djapp.design.Screen;
import com.gartaro.mydmxgo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import slider.SliderListener;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DASSliderTest {

    /** Records the listener's calls as "start/changed/end/clicked value". */
    static class Calls implements SliderListener {
        final List<String> calls = new ArrayList<>();
        int last = -1;
        public void onViewStart(View v, int value, int min, int max) { calls.add("start " + value); }
        public void onViewChanged(View v, int value, int min, int max) { calls.add("changed " + value); last = value; }
        public void onViewEnd(View v, int value, int min, int max) { calls.add("end " + value); }
        public void onSliderClicked(DASSlider slider) { calls.add("clicked"); }
    }

    @Test
    public void channelFaderDrawsAndDragsOverTheDmxRange() {
        Screen column = new Screen(R.layout.channels_col_view, 200, 600);
        DASSlider fader = column.show(R.id.slider);
        fader.setMaxValue(255);          // as ChannelsFragment's holder sets it
        fader.setMinValue(0);
        Calls listener = new Calls();
        fader.setListener(listener);
        Bitmap bottom = Screen.draw(fader);
        assertFalse(Screen.blank(bottom));

        // The drag starts inside the thumb's dragRegion so the touch grabs it, and ending at y = 0
        // takes the value to the top of the range.
        Point thumb = Screen.inside(fader.dragRegion);
        Screen.drag(fader, thumb.x, thumb.y, thumb.x, 0);
        assertEquals(255, listener.last);
        assertEquals(255, fader.getValue());
        // The drag's last call is an end call carrying 255.
        assertEquals("end 255", listener.calls.get(listener.calls.size() - 1));
        assertFalse(bottom.sameAs(Screen.draw(fader)));     // the thumb is drawn at the top now

        // The thumb region is read again because the thumb has moved to the top.
        thumb = Screen.inside(fader.dragRegion);
        // Dragging to the full height pulls the thumb to the bottom, which gives the value 0.
        Screen.drag(fader, thumb.x, thumb.y, thumb.x, fader.getHeight());
        assertEquals(0, listener.last);

        Point reset = Screen.inside(fader.knobRegion);  // the reset button of a RESET fader
        Screen.tap(fader, reset.x, reset.y);
        assertTrue(listener.calls.contains("clicked"));
    }

    @Test
    public void dimmerStateRoundTripsInDmxSteps() {
        DASSlider dimmer = new Screen(R.layout.right_fragment, 400, 800).show(R.id.slider_dimmer);
        // 65025 is 255 × 255, so 200 × 255 = 51000 corresponds to step 200 of a 0..255 scale.
        dimmer.setMaxValue(65025);       // as RightFragment sets its master dimmer
        dimmer.setValue(200 * 255);
        HashMap<String, String> state = dimmer.getViewState();

        DASSlider fresh = new Screen(R.layout.right_fragment, 400, 800).show(R.id.slider_dimmer);
        // The fresh dimmer gets the same maximum before the state is applied, so both sliders use
        // 0..65025.
        fresh.setMaxValue(65025);
        Calls listener = new Calls();
        fresh.setListener(listener);
        fresh.applyViewState(state);
        assertEquals(200 * 255, fresh.getValue());
        // Restoring reports a single change carrying the exact value, with no start or end call.
        assertEquals(List.of("changed " + 200 * 255), listener.calls);
    }
}
