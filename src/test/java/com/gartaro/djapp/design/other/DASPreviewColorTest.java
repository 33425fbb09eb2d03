/*
 * Checks which listener call a colour preview makes when a saved view state is applied to it.
 * Previews from the right fragment layout get a colour type, a recording listener and a colour.
 * Their states are then applied to fresh previews set up with the opposite type. The recorded
 * calls show that the type carried in the restored state picks the call, not the receiving
 * preview's own type, and that a black state makes no call.
 */
package com.gartaro.djapp.design.other;

import static org.junit.Assert.assertEquals;

import com.gartaro.djapp.design.Screen;
import com.gartaro.mydmxgo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import app.show.FixtureChangeListener;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DASPreviewColorTest {

    /**
     * Records each call as its kind plus the colour in lowercase hex without padding, so
     * 0xFF00FF80 is logged as "dynamic ff00ff80" or "static ff00ff80".
     */
    static class Calls implements FixtureChangeListener {
        final List<String> calls = new ArrayList<>();
        public void onFixtureChanged(String uid, int color) { calls.add("static " + Integer.toHexString(color)); }
        public void onFixtureSelected(String uid, int color) { calls.add("dynamic " + Integer.toHexString(color)); }
    }

    private static DASPreviewColor preview(int id, DASPreviewColor.ColorType type, Calls listener) {
        // A new Screen is built on each call, so every preview returned is its own view even when
        // the id repeats.
        DASPreviewColor preview = new Screen(R.layout.right_fragment, 400, 800).show(id);
        preview.setColorType(type).setListener(listener);      // as RightFragment sets up its previews
        return preview;
    }

    @Test
    public void aRestoredColourIsHandedToTheColourPanelByItsType() {
        Calls listener = new Calls();
        DASPreviewColor dynamic = preview(R.id.color_preview_1, DASPreviewColor.ColorType.COLOR_TYPE_DYNAMIC, listener);
        dynamic.setColor(0xFF00FF80);
        DASPreviewColor fixed = preview(R.id.static_color_preview_1, DASPreviewColor.ColorType.COLOR_TYPE_STATIC, listener);
        fixed.setColor(0xFFFF0000);

        preview(R.id.color_preview_1, DASPreviewColor.ColorType.COLOR_TYPE_STATIC, listener).applyViewState(dynamic.getViewState());
        preview(R.id.static_color_preview_1, DASPreviewColor.ColorType.COLOR_TYPE_DYNAMIC, listener).applyViewState(fixed.getViewState());
        dynamic.setColor(0xFF000000);    // black is no colour: nothing is handed on
        preview(R.id.color_preview_2, DASPreviewColor.ColorType.COLOR_TYPE_DYNAMIC, listener).applyViewState(dynamic.getViewState());
        // Exactly two calls: setColor on the original previews records nothing, and the black
        // state adds nothing.
        assertEquals(List.of("dynamic ff00ff80", "static ffff0000"), listener.calls);
    }
}
