/*
 * Tests the control wheel from the left layout. Presses on its sections and on its buttons reach a
 * WheelListener, and the speed-factor wheel restores its chosen section and preset from saved view
 * state. While it is registered, the Calls class is both the wheel listener and an EventBus
 * subscriber, so one list shows the order in which a PresetResetEvent and the wheel callback
 * arrive.
 */
package com.gartaro.djapp.design.components.dasControlWheel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.gartaro.djapp.design.Screen;
import com.gartaro.mydmxgo.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import app.design.wheel.WheelItem;
import app.design.wheel.WheelListener;
import events.PresetResetEvent;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DASControlWheelTest {

    /**
     * Sections report through onItemPressed and buttons through onItemReleased, recorded as
     * "section n" and "button n". The reset subscriber adds "reset" to the same list.
     */
    public static class Calls implements WheelListener {
        final List<String> calls = new ArrayList<>();
        public void onItemPressed(DASControlWheel wheel, WheelItem item) { calls.add("section " + item.getIndex()); }
        public void onItemReleased(DASControlWheel wheel, WheelItem item) { calls.add("button " + item.getIndex()); }
        @Subscribe
        public void on(PresetResetEvent event) { calls.add("reset"); }
    }

    @Test
    public void aPressOnASectionOrAButtonIsReported() {
        Screen screen = new Screen(R.layout.left_fragment, 400, 800);
        DASControlWheel wheel = screen.show(R.id.controlWheel_left);   // LeftFragment's move wheel
        Calls listener = new Calls();
        wheel.setListener(listener);
        Bitmap picture = Screen.draw(wheel);
        assertFalse(Screen.blank(picture));

        EventBus.getDefault().register(listener);
        try {
            // Touch points come from each item's clipRegion, so they land inside section 5 and
            // button 1 whatever size the wheel is laid out at.
            Point section = Screen.inside(wheel.getSectionItemsList().get(5).clipRegion);
            Screen.tap(wheel, section.x, section.y);
            Point button = Screen.inside(wheel.getButtonItemsList().get(1).clipRegion);
            Screen.tap(wheel, button.x, button.y);
        } finally {
            EventBus.getDefault().unregister(listener);
        }
        // Each tap posts a reset event before the wheel's callback, for a section and a button
        // alike.
        assertEquals(List.of("reset", "section 5", "reset", "button 1"), listener.calls);
    }

    @Test
    public void theSpeedFactorRoundTripsAsTheChosenSection() {
        Screen screen = new Screen(R.layout.left_fragment, 400, 800);
        DASControlWheel speed = screen.show(R.id.controlWheel_speedFactor_left);
        // Marking section 3 as pressed directly, without a touch, is enough for the view state to
        // record it.
        speed.getSectionItemsList().get(3).setPressed(true);
        speed.putViewState("speed factor 2", "x2");         // as LeftFragment keeps the factor per effect

        DASControlWheel fresh = new Screen(R.layout.left_fragment, 400, 800).show(R.id.controlWheel_speedFactor_left);
        Calls listener = new Calls();
        fresh.setListener(listener);
        fresh.applyViewState(speed.getViewState());
        // Restoring reports the saved section through the same callback that a tap on it uses.
        assertEquals(List.of("section 3"), listener.calls);
        // The key stored as "speed factor 2" comes back as "speed_factor_2" in the selected
        // preset.
        assertEquals("x2", fresh.getSelectedPreset().get("speed_factor_2"));
    }
}
