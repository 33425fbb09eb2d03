/*
 * Tests the rotary slider from the left and right layouts. A touch that moves round the ring from
 * 45 to 180 degrees must end at the middle of a 0..100 range, and a value with its own range must
 * come back through another slider's view state. The ring helper turns an angle into a touch
 * point, and the Calls listener records start, change (with the range) and end calls.
 */
package com.gartaro.djapp.design.components.dasRotarySlider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import com.gartaro.djapp.design.Screen;
import com.gartaro.mydmxgo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import app.view.ViewEventListener;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DASRotarySliderTest {

    static class Calls implements ViewEventListener {
        final List<String> calls = new ArrayList<>();
        public void onViewStart(View v, int value, int min, int max) { calls.add("start " + value); }
        public void onViewChanged(View v, int value, int min, int max) { calls.add("changed " + value + " " + min + ".." + max); }
        public void onViewEnd(View v, int value, int min, int max) { calls.add("end " + value); }
    }

    /** Touches the ring at an angle measured clockwise from its bottom, midway across the track. */
    private static void ring(DASRotarySlider slider, int action, double degrees) {
        // r is 0.37 of the width, taken as the middle of the track. Angles run clockwise from the
        // bottom in screen coordinates, where y grows downward: 0 degrees gives (cx, cy + r) and
        // 90 degrees gives (cx − r, cy), the left side.
        float r = slider.getWidth() * 0.37f, a = (float) Math.toRadians(degrees);
        Screen.touch(slider, action, slider.getWidth() / 2f - (float) Math.sin(a) * r,
                slider.getHeight() / 2f + (float) Math.cos(a) * r);
    }

    @Test
    public void speedRingDrawsAndFollowsACircularDrag() {
        Screen screen = new Screen(R.layout.left_fragment, 400, 800);
        DASRotarySlider slider = screen.show(R.id.rotarySlider_left);
        slider.setMinValue(0);           // as LeftFragment sets it for a percent parameter
        slider.setMaxValue(100);
        slider.setValue(10);
        Calls listener = new Calls();
        slider.setListener(listener);
        Bitmap before = Screen.draw(slider);
        assertFalse(Screen.blank(before));

        // The value 10 of 0..100 covers 10% of the 300-degree span, that is 30 degrees, drawn from
        // 30 to 60, so a down at 45 lands on the drawn track.
        ring(slider, MotionEvent.ACTION_DOWN, 45);   // on the drawn track (30 to 60 degrees)
        // The moves go in 15-degree steps from 60 to 180, ending at the top of the ring.
        for (int degrees = 60; degrees <= 180; degrees += 15) ring(slider, MotionEvent.ACTION_MOVE, degrees);
        ring(slider, MotionEvent.ACTION_UP, 180);
        // The ring spans 300 degrees from its 30-degree gap: the top is half way.
        assertEquals("start 10", listener.calls.get(0));
        // 180 degrees is 150 past the start of the span at 30, half of 300, which gives 50 on
        // 0..100.
        assertEquals("changed 50 0..100", listener.calls.get(listener.calls.size() - 2));
        assertEquals("end 50", listener.calls.get(listener.calls.size() - 1));
        assertEquals(50, slider.getValue());
        assertFalse(before.sameAs(Screen.draw(slider)));
    }

    @Test
    public void stateRoundTripsValueAndRange() {
        DASRotarySlider slider = new Screen(R.layout.right_fragment, 400, 800).show(R.id.rotarySlider_right);
        // A minimum other than zero shows that the range itself is saved, not only the value.
        slider.setMinValue(10);
        slider.setMaxValue(200);
        slider.setValue(60);

        DASRotarySlider fresh = new Screen(R.layout.right_fragment, 400, 800).show(R.id.rotarySlider_right);
        Calls listener = new Calls();
        fresh.setListener(listener);
        fresh.applyViewState(slider.getViewState());
        // Restoring reports a single change carrying the value and both limits, with no start or
        // end call.
        assertEquals(List.of("changed 60 10..200"), listener.calls);
    }
}
