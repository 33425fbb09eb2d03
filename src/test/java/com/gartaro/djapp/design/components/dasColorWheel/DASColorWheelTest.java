/*
 * Tests the colour wheel's two discs, which it reaches as children of the wheel. Child 0 picks
 * dynamic colours from any tap on the disc; child 1 is a ring of wedges that toggle static
 * colours. Taps go to the wheel container, and a Calls listener records which callbacks fire and
 * in what order. The first test checks the picked colour against the hue and saturation expected
 * at that position and against the pixel drawn there. The second selects and then deselects the
 * blue wedge.
 */
package com.gartaro.djapp.design.components.dasColorWheel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

import com.gartaro.djapp.design.Screen;
import com.gartaro.mydmxgo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import app.colorwheel.ColorSelectorView;
import app.colorwheel.ColorWheelListener;
import app.colorwheel.ColorWheelView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DASColorWheelTest {

    /**
     * Each callback only appends a tag. The tests compare the whole list, so both the order and
     * the count of calls matter.
     */
    static class Calls implements ColorWheelListener {
        final List<String> calls = new ArrayList<>();
        public void onStaticColorsChanged(DASColorWheel wheel) { calls.add("static"); }
        public void onDynamicColorsChanged(DASColorWheel wheel) { calls.add("dynamic"); }
        public void onSelectorAdded(DASColorWheel wheel, ColorSelectorView view) { calls.add("added"); }
        public void onSelectorReleased() { calls.add("released"); }
    }

    @Test
    public void aTapOnTheDiscPicksTheColourShownThere() {
        Screen screen = new Screen(R.layout.right_fragment, 400, 800);
        DASColorWheel wheel = screen.show(R.id.colorWheel);
        Calls listener = new Calls();
        wheel.setListener(listener);
        ColorWheelView disc = (ColorWheelView) wheel.getChildAt(0);  // the dynamic colours' wheel
        Bitmap picture = Screen.draw(disc);
        assertFalse(Screen.blank(picture));

        // The point (1,1) lies outside the disc's radius, so the tap must fire no callback.
        Screen.tap(wheel, 1, 1);                 // a corner, off the disc: no new colour
        assertEquals(List.of(), listener.calls);
        // x is 0.9 of the wheel radius to the right of the disc's centre and y is the centre row.
        // The tap is sent to the wheel at the same coordinates, which relies on the disc and the
        // wheel sharing an origin.
        int x = (int) (disc.getWidth() / 2f + disc.getColorWheelRadius() * 0.9f), y = disc.getHeight() / 2;
        Screen.tap(wheel, x, y);
        assertEquals(List.of("added", "dynamic"), listener.calls);
        // The picked colour is the first entry of the selected RGB colours; shown is the disc's
        // pixel at the tapped point in the drawing made earlier.
        int picked = wheel.getSelectedRGBColor()[0], shown = picture.getPixel(x, y);
        float[] hsv = new float[3];
        Color.colorToHSV(picked, hsv);
        assertEquals(180, hsv[0], 1);             // right of centre: cyan, 0.9 of the radius out
        assertEquals(0.9, hsv[1], 0.02);
        // Each channel only has to lie within 30 of the drawn pixel, so the picking and the
        // painting of the disc must agree closely but not exactly.
        assertTrue(Math.abs(Color.red(picked) - Color.red(shown)) < 30
                && Math.abs(Color.green(picked) - Color.green(shown)) < 30
                && Math.abs(Color.blue(picked) - Color.blue(shown)) < 30);
    }

    @Test
    public void aTapOnAWedgeTogglesThatStaticColour() {
        Screen screen = new Screen(R.layout.right_fragment, 400, 800);
        DASColorWheel wheel = screen.show(R.id.colorWheel);
        // After the colours are restored, screen.layout() lays out the changed wheel again before
        // the ring is drawn and its hit regions are read.
        wheel.restoreColors(false, true, new ArrayList<>());   // the wheel with the ring of wedges
        screen.layout();
        Calls listener = new Calls();
        wheel.setListener(listener);
        ColorWheelView ring = (ColorWheelView) wheel.getChildAt(1);
        Bitmap before = Screen.draw(ring);
        // The blue selector is found by its colour rather than by its position on the ring, and
        // the tap point comes from inside its hitRegion.
        Point blue = Screen.inside(ring.findSelector(Color.BLUE).hitRegion);

        Screen.tap(wheel, blue.x, blue.y);
        assertArrayEquals(new int[] {Color.BLUE}, wheel.getSelectedStaticColor());
        assertEquals(List.of("static"), listener.calls);
        assertFalse(before.sameAs(Screen.draw(ring)));            // the chosen wedge glows

        // Tapping the same wedge again removes blue and leaves an empty array, not null.
        Screen.tap(wheel, blue.x, blue.y);
        assertEquals(0, wheel.getSelectedStaticColor().length);
    }
}
