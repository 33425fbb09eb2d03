/*
 * Tests the rotary buttons of the middle layout with the 0..255 range that the middle helper sets
 * on them. A vertical drag on zoom changes the value by one step per pixel and stops at 255, and a
 * tap reports a click. The prism's view state stores its value as a percent together with a click
 * flag. A fresh button restores the flag through its listener's click callback, or, with no
 * listener set, ends up active.
 */
package com.gartaro.djapp.design.components.dasRotaryButton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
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

import rotary.RotaryButtonListener;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DASRotaryButtonTest {

    static class Calls implements RotaryButtonListener {
        final List<String> calls = new ArrayList<>();
        int last = -1;
        public void onRotaryButtonClicked(DASRotaryButton b) { calls.add("clicked"); }
        public void onViewStart(View v, int value, int min, int max) { calls.add("start " + value); }
        public void onViewChanged(View v, int value, int min, int max) { calls.add("changed " + value); last = value; }
        public void onViewEnd(View v, int value, int min, int max) { calls.add("end " + value); }
    }

    /**
     * Each button under test gets its range here, so the percent conversions below work on 0..255.
     */
    private static DASRotaryButton middle(Screen screen, int id) {
        DASRotaryButton button = screen.show(id);
        button.setMinValue(0);           // as MiddleFragment sets zoom, gobo, prism and iris
        button.setMaxValue(255);
        return button;
    }

    @Test
    public void zoomDrawsItsValueArcAndDragsUpInSteps() {
        Screen screen = new Screen(R.layout.middle_fragment, 800, 600);
        DASRotaryButton zoom = middle(screen, R.id.rotaryButton_zoom);
        Calls listener = new Calls();
        zoom.setRotaryButtonListener(listener);
        Bitmap empty = Screen.draw(zoom);
        assertFalse(Screen.blank(empty));

        float x = zoom.getWidth() / 2f, y = zoom.getHeight() / 2f;
        // The drag starts at the centre and moves 100 pixels up.
        Screen.drag(zoom, x, y, x, y - 100);     // one pixel up is one step
        assertEquals(100, listener.last);
        // 100 of 255 is 39.2 percent, which is reported as 40.
        assertEquals(40, zoom.getPercentValue()); // 100 of 255, rounded up
        // The last call recorded for the drag is a start call carrying the final value of 100.
        assertEquals("start 100", listener.calls.get(listener.calls.size() - 1));
        assertFalse(empty.sameAs(Screen.draw(zoom)));

        // 400 steps up from 100 would pass 255, so the value stops at the top of the range.
        Screen.drag(zoom, x, y, x, y - 400);
        assertEquals(255, listener.last);        // held at the top of the range

        // A tap with no movement is reported as a click.
        Screen.tap(zoom, x, y);
        assertTrue(listener.calls.contains("clicked"));
    }

    @Test
    public void prismStateRoundTripsAsPercentAndClick() {
        DASRotaryButton prism = middle(new Screen(R.layout.middle_fragment, 800, 600), R.id.rotaryButton_prism);
        // 102 of 255 is exactly 40 percent, so the saved VALUE is "40", and 40 percent of 255
        // gives back exactly 102.
        prism.setValue(102);
        prism.addExtraState("BUTTON_CLICKED", "true"); // as MiddleFragment records a click on the prism
        HashMap<String, String> state = prism.getViewState();
        assertEquals("40", state.get("VALUE"));

        DASRotaryButton fresh = middle(new Screen(R.layout.middle_fragment, 800, 600), R.id.rotaryButton_prism);
        Calls listener = new Calls();
        fresh.setRotaryButtonListener(listener);
        fresh.applyViewState(state);
        assertEquals(102, fresh.getValue());
        assertFalse(fresh.isActive());           // the listener's click turns it on again
        // Restoring reports the click first and then the change to 102.
        assertEquals(List.of("clicked", "changed 102"), listener.calls);

        // A third button gets the same state with no listener set.
        DASRotaryButton unheard = middle(new Screen(R.layout.middle_fragment, 800, 600), R.id.rotaryButton_prism);
        unheard.applyViewState(state);
        // With no listener to take the click, the saved click flag leaves the button active.
        assertTrue(unheard.isActive());
    }
}
