/*
 * Exercises the circle button from the middle and right layouts under Robolectric with native
 * graphics, checking both its drawing and its behaviour. One test sends a tap and then a sideways
 * drag through the button, collecting click-listener calls in a list and EventBus posts in a Bus
 * subscriber. The other stores preset values on one button, hands its view state to a freshly
 * inflated button, and compares the two drawings and the resulting preset map.
 */
package com.gartaro.djapp.design.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.gartaro.djapp.design.Screen;
import com.gartaro.mydmxgo.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import event.ButtonClickEvent;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DASCircleButtonTest {

    /**
     * Registered on the default EventBus only around the drag, so it collects the button ids of
     * the ButtonClickEvents posted during that gesture.
     */
    public static class Bus {
        final List<Integer> ids = new ArrayList<>();
        @Subscribe
        public void on(ButtonClickEvent event) { ids.add(event.getButtonId()); }
    }

    @Test
    public void aTapClicksAndASwipeLocksAndNotifies() {
        Screen screen = new Screen(R.layout.middle_fragment, 800, 600);
        DASCircleButton blinder = screen.show(R.id.circleButton_blinder);
        List<String> clicks = new ArrayList<>();
        blinder.setOnClickListener(v -> clicks.add("click"));   // as MiddleFragment listens
        Bitmap unlocked = Screen.draw(blinder);
        assertFalse(Screen.blank(unlocked));
        // Comparing with another circle button from the same layout shows that the drawing depends
        // on this button's own label, not only on the shared ring.
        assertFalse(unlocked.sameAs(Screen.draw(screen.show(R.id.circleButton_freeze))));   // its label shows
        float x = blinder.getWidth() / 2f, y = blinder.getHeight() / 2f;

        Screen.tap(blinder, x, y);
        assertEquals(List.of("click"), clicks);

        Bus bus = new Bus();
        EventBus.getDefault().register(bus);
        // Unregistering in finally keeps the subscriber off the process-wide default bus even if
        // the drag throws, so later tests don't receive events through it.
        try {
            // A 300-pixel drag to the right from the centre is the swipe that locks the button and
            // posts its id.
            Screen.drag(blinder, x, y, x + 300, y);
        } finally {
            EventBus.getDefault().unregister(bus);
        }
        assertTrue(blinder.isLocked());
        assertEquals(List.of(R.id.circleButton_blinder), bus.ids);
        assertFalse(unlocked.sameAs(Screen.draw(blinder)));   // the locked ring glows
    }

    @Test
    public void presetValuesAndTheClickRoundTrip() {
        DASCircleButton pattern = new Screen(R.layout.right_fragment, 400, 800).show(R.id.circleButton_static_pattern);
        pattern.putPresetValue("PATTERN NUMBER", "3");   // as RightFragment records the pattern
        pattern.putPresetValue("BUTTON_CLICKED", "true");

        // A second screen inflates an independent button, so the round trip can only go through
        // the view-state map.
        DASCircleButton fresh = new Screen(R.layout.right_fragment, 400, 800).show(R.id.circleButton_static_pattern);
        fresh.applyViewState(pattern.getViewState());
        assertTrue(fresh.isOn());
        assertFalse(Screen.draw(pattern).sameAs(Screen.draw(fresh)));   // the on icon shows
        // The key written as "PATTERN NUMBER" comes back as "PATTERN_NUMBER", and "BUTTON_CLICKED"
        // is absent from the preset while the button reports on. The copy into a HashMap makes the
        // equality independent of the returned map's type.
        assertEquals(Map.of("PATTERN_NUMBER", "3"), new HashMap<>(fresh.getSelectedPreset()));
    }
}
