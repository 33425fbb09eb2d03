/*
 * Exercises the right panel on stages of two or three fixtures. It covers the master and group
 * dimmers, the colour wheel with its previews and timeout, the pattern button, and the colour
 * effect's speed, size, fade and phase. Each test opens a stage through LiveStage and plays a pair
 * of effects. It drives the views with drags, taps and wheel presses, advances time with run, and
 * reads per-fixture values with dmx or motion. slide moves a fader's thumb to a given height, and
 * colours prints the first three fixtures as r/g/b so a whole look compares as one string.
 */
package com.gartaro.djapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testing.LiveStage.BLUE;
import static testing.LiveStage.DIMMER;
import static testing.LiveStage.GREEN;
import static testing.LiveStage.RED;
import static testing.LiveStage.centre;
import static testing.LiveStage.dmx;
import static testing.LiveStage.motion;
import static testing.LiveStage.preview;
import static testing.LiveStage.run;

import android.graphics.Color;
import android.graphics.Point;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartaro.djapp.design.Screen;
import com.gartaro.djapp.design.components.DASCircleButton;
import com.gartaro.djapp.design.components.dasColorWheel.DASColorWheel;
import com.gartaro.djapp.design.components.dasControlWheel.DASControlWheel;
import com.gartaro.djapp.design.components.dasRotarySlider.DASRotarySlider;
import com.gartaro.djapp.design.components.dasSlider.DASSlider;
import com.gartaro.mydmxgo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.colorwheel.ColorSelectorView;
import testing.LiveStage;
import testutil.AppLauncher;

/** The right panel of the live screen: dimmers, colours, the pattern and the colour effects. */
@RunWith(RobolectricTestRunner.class)
public class RightFragmentTest {

    @After
    public void tearDown() {
        LiveStage.close();
    }

    /**
     * The fader is drawn before its dragRegion is read, and the drag keeps the thumb's x so only
     * the height changes.
     */
    private static void slide(DASSlider fader, float y) {
        Screen.draw(fader);
        Point thumb = Screen.inside(fader.dragRegion);
        Screen.drag(fader, thumb.x, thumb.y, thumb.x, y);
    }

    /**
     * With the master at half, every dimmer goes from 255 to 127. With the Stage group also at
     * half, both Stage fixtures get 255 × ½ × ½ ≈ 63 while RGBD stays at 127. With the master back
     * at the top, the values return to 127 and 255.
     */
    @Test
    public void theMasterDimmerAndTheGroupDimmerGridScaleTheDimmerChannels() throws Exception {
        MainActivity main = LiveStage.open("Stage", "Stage", "RGBD");
        LiveStage.play(main, "Chase", "Bounce");
        // The third fixture, index 2, is the RGBD one, so it is read at this index rather than at
        // DIMMER.
        int rgbd = 3;                                                 // RGBD's dimmer channel
        assertEquals(255, dmx(0, DIMMER));
        assertEquals(255, dmx(2, rgbd));
        DASSlider master = main.findViewById(R.id.slider_dimmer);
        slide(master, master.getHeight() / 2f);
        run(100);
        // 32512 equals 127 × 256, matching the 127 the channels read.
        assertEquals(32512, master.getValue());
        assertArrayEquals(new int[] {127, 127, 127}, new int[] {dmx(0, DIMMER), dmx(1, DIMMER), dmx(2, rgbd)});

        // Tapping the dimmer rotary at 36, 36 opens the group grid; settle lets the dialog build
        // its rows.
        Screen.tap(main.findViewById(R.id.rotaryButton_dimmer), 36, 36);
        AppLauncher.settle(main);
        RecyclerView groups = main.getSupportFragmentManager().findFragmentByTag("GRID_DIALOG_FRAGMENT").getView()
                .findViewById(R.id.my_recycler_view);
        assertEquals(2, groups.getAdapter().getItemCount());          // Stage and RGBD
        DASSlider stage = groups.getChildAt(0).findViewById(R.id.slider);
        slide(stage, stage.getHeight() / 2f);
        run(100);
        assertArrayEquals(new int[] {63, 63, 127}, new int[] {dmx(0, DIMMER), dmx(1, DIMMER), dmx(2, rgbd)});
        // Sliding the master to y 0, the top, sets it back to full.
        slide(master, 0);
        run(100);
        assertArrayEquals(new int[] {127, 127, 255}, new int[] {dmx(0, DIMMER), dmx(1, DIMMER), dmx(2, rgbd)});
    }

    /**
     * Keeps only blue on the wheel and checks the previews and that red and green stay 0 while
     * blue moves. It then drags blue onto red's old spot and checks the reverse.
     */
    @Test
    public void theColourWheelPicksTheColoursTheEffectPlaysAndThePreviewsShow() throws Exception {
        MainActivity main = LiveStage.open("Stage", "Stage");
        LiveStage.play(main, "Chase", "Bounce");
        main.findViewById(R.id.circleButton_color).performClick();
        AppLauncher.settle(main);
        DASColorWheel wheel = main.findViewById(R.id.colorWheel);
        assertTrue(wheel.isShown());
        assertEquals(6, wheel.getMapSelectedRGBColor().size());      // the six default colours
        ColorSelectorView red = null;
        for (ColorSelectorView selector : wheel.getMapSelectedRGBColor()) {
            if (selector.getColor() == Color.RED) red = selector;
        }
        // Red's centre is saved before keepOnWheel drags it off, so blue can later be dragged
        // there.
        float[] redSpot = centre(red);
        LiveStage.keepOnWheel(wheel, 1);                             // dragged off the wheel, all but blue
        assertEquals(Color.BLUE, preview(main, "color_preview_1").getColor());
        for (int i = 2; i <= 6; i++) {
            assertEquals(Color.BLACK, preview(main, "color_preview_" + i).getColor());
        }
        // Ten samples 80 ms apart cover 800 ms, during which red and green stay 0 on both
        // fixtures.
        for (int i = 0; i < 10; i++) {
            run(80);
            assertEquals(0, dmx(0, RED) + dmx(0, GREEN) + dmx(1, RED) + dmx(1, GREEN));
        }
        assertTrue(motion(0, BLUE, 1000) > 0);

        // With one colour left on the wheel, it is at index 0.
        float[] blue = centre(wheel.getMapSelectedRGBColor().get(0));
        Screen.drag(wheel, blue[0], blue[1], redSpot[0], redSpot[1]);
        int picked = preview(main, "color_preview_1").getColor();
        // The check accepts a colour near red: red above 200, green and blue below 60.
        assertTrue(Color.red(picked) > 200 && Color.blue(picked) < 60 && Color.green(picked) < 60);
        for (int i = 0; i < 10; i++) {
            run(80);
            assertEquals(0, dmx(0, BLUE) + dmx(1, BLUE));
        }
        assertTrue(motion(0, RED, 1000) > 0);
    }

    /**
     * Opens the wheel 4 s after the fixture was added, checks it is still shown at 11 s, and
     * checks it is gone with its button off at 15 s. The timeout therefore counts from the wheel's
     * own opening.
     */
    @Test
    public void theColourWheelOpenedAfterAFixtureWasAddedStaysOpenUntilItsOwnTimeout() throws Exception {
        MainActivity main = LiveStage.open("Stage");             // added on the fixtures screen, which resets the colours
        run(4000);
        DASCircleButton button = main.findViewById(R.id.circleButton_color);
        button.performClick();
        run(7000);                                               // over 10 s since the fixture was added
        assertTrue(main.findViewById(R.id.colorWheel).isShown());
        run(4000);                                               // over 10 s since the wheel opened
        assertFalse(main.findViewById(R.id.colorWheel).isShown() || button.isOn());
    }

    /** The colours of the fixtures now, as r/g/b. */
    private static String colours() {
        // Fixtures 0 to 2 are read, so the stage needs at least three; trim drops the last space.
        StringBuilder look = new StringBuilder();
        for (int f = 0; f < 3; f++) {
            look.append(dmx(f, RED)).append('/').append(dmx(f, GREEN)).append('/').append(dmx(f, BLUE)).append(' ');
        }
        return look.toString().trim();
    }

    /**
     * Blend shows the palette's first colour, blue, as 0/0/255 on all three fixtures; each click
     * toggles the mode within 200 ms.
     */
    @Test
    public void thePatternButtonSwitchesBetweenCycleAndBlend() throws Exception {
        MainActivity main = LiveStage.open("Stage", "Stage", "Stage");
        LiveStage.play(main, "Pattern", "Bounce");
        // cycle: the palette (blue, magenta, red, yellow, green, cyan) dealt out over the fixtures from its second colour
        assertEquals("255/0/255 255/0/0 255/255/0", colours());
        main.findViewById(R.id.circleButton_static_pattern).performClick();
        run(200);
        assertEquals("0/0/255 0/0/255 0/0/255", colours());                 // blend
        main.findViewById(R.id.circleButton_static_pattern).performClick();
        run(200);
        assertEquals("255/0/255 255/0/0 255/255/0", colours());             // and cycle again
    }

    /**
     * Checks that the primary effect at index 5 is current and that a higher speed more than
     * doubles the red motion. It also checks that size, fade and phase each follow the slider
     * value within 0.01, with the text showing the percentage.
     */
    @Test
    public void aColourEffectPickedOnTheWheelRunsAtItsSpeedAndTakesItsSizeFadeAndPhase() throws Exception {
        MainActivity main = LiveStage.open("Stage", "Stage");
        LiveStage.play(main, "Reversed", "Bounce");
        RightFragment right = LiveStage.panel(main, "RIGHT_FRAGMENT");
        DASControlWheel wheel = main.findViewById(R.id.controlWheel_right);
        DASRotarySlider slider = main.findViewById(R.id.rotarySlider_right);
        TextView text = main.findViewById(R.id.right_text);
        assertEquals(app.core.EffectRegistry.primaryEffects[5], right.currentEffect);

        LiveStage.press(wheel, LiveStage.button(wheel, "Speed"));
        assertTrue(slider.isShown());
        LiveStage.turn(slider, 0.05f);
        int slow = motion(0, RED, 2000);
        LiveStage.press(wheel, LiveStage.button(wheel, "Speed"));
        LiveStage.turn(slider, 0.95f);
        run(2200);                                                   // the step begun at the slow speed ends first
        int fast = motion(0, RED, 2000);
        assertTrue(slow + " < " + fast, fast > 2 * slow);

        LiveStage.press(wheel, LiveStage.button(wheel, "Size"));
        LiveStage.turn(slider, 0.3f);
        // The slider's raw value must equal the effect's size, and the label shows it as a
        // percentage.
        assertEquals(slider.getValue(), right.currentEffect.getSize(), 0.01);
        assertEquals(slider.getPercentValue() + "%", text.getText().toString());
        LiveStage.press(wheel, LiveStage.button(wheel, "Fade"));
        LiveStage.turn(slider, 0.5f);
        assertEquals(slider.getValue(), right.currentEffect.getFade(), 0.01);
        LiveStage.press(wheel, LiveStage.section(wheel, "Chase"));         // the chase has a phase
        LiveStage.press(wheel, LiveStage.button(wheel, "Phase"));
        LiveStage.turn(slider, 0.7f);
        assertEquals(slider.getValue(), right.currentEffect.getPhase(), 0.01);
        assertEquals(slider.getPercentValue() + "%", text.getText().toString());
    }
}
