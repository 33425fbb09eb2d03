/*
 * Exercises the middle panel's hold-to-use effect buttons, the zoom and iris rotaries and the gobo
 * and prism pickers. setUp builds a two-fixture stage playing Chase and Circle before each test.
 * Buttons are pressed and released with raw touch events at their centre, so hold behaviour is
 * tested rather than clicks. look joins red, green, blue and pan of both fixtures into one string,
 * so comparing two snapshots taken some time apart shows whether the colours or the move changed.
 */
package com.gartaro.djapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static testing.LiveStage.BLUE;
import static testing.LiveStage.DIMMER;
import static testing.LiveStage.GOBO;
import static testing.LiveStage.GREEN;
import static testing.LiveStage.IRIS;
import static testing.LiveStage.PAN;
import static testing.LiveStage.PRISM;
import static testing.LiveStage.RED;
import static testing.LiveStage.SHUTTER;
import static testing.LiveStage.SMOKE;
import static testing.LiveStage.ZOOM;
import static testing.LiveStage.channel;
import static testing.LiveStage.run;

import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartaro.djapp.design.Screen;
import com.gartaro.djapp.design.components.DASCircleButton;
import com.gartaro.djapp.design.components.dasRotaryButton.DASRotaryButton;
import com.gartaro.mydmxgo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.LiveStage;
import testutil.AppLauncher;

/** The middle panel of the live screen: special-effect buttons, zoom and iris rotaries, gobo and prism pickers. */
@RunWith(RobolectricTestRunner.class)
public class MiddleFragmentTest {
    /**
     * Set anew before each test by setUp and used by press to find buttons.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = LiveStage.open("Stage", "Stage");
        LiveStage.play(main, "Chase", "Circle");
    }

    @After
    public void tearDown() {
        LiveStage.close();
    }

    /**
     * Sends only ACTION_DOWN at the centre, so the button stays held until release sends the
     * matching ACTION_UP; the view is returned for that.
     */
    private View press(int button) {
        View view = main.findViewById(button);
        Screen.touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f);
        return view;
    }

    private static void release(View button) {
        Screen.touch(button, MotionEvent.ACTION_UP, button.getWidth() / 2f, button.getHeight() / 2f);
    }

    /** The colour and the position of every fixture now. */
    private static String look() {
        return java.util.Arrays.toString(channel(RED)) + java.util.Arrays.toString(channel(GREEN))
                + java.util.Arrays.toString(channel(BLUE)) + java.util.Arrays.toString(channel(PAN));
    }

    /**
     * Smoke goes from its idle 10 to 250 while held and back to 10 after release, each checked 200
     * ms after the touch.
     */
    @Test
    public void smokeFogsWhileHeld() {
        assertArrayEquals(new int[] {10, 10}, channel(SMOKE));
        View smoke = press(R.id.circleButton_smoke);
        run(200);
        assertArrayEquals(new int[] {250, 250}, channel(SMOKE));
        release(smoke);
        run(200);
        assertArrayEquals(new int[] {10, 10}, channel(SMOKE));
    }

    @Test
    public void blackoutDarkensWhileHeldAndStaysDarkWhenSwipedOff() {
        // While held, the dimmer, shutter and all three colour channels read 0 on both fixtures.
        View blackout = press(R.id.circleButton_blackout);
        run(200);
        String dark = look();
        for (int ch : new int[] {DIMMER, SHUTTER, RED, GREEN, BLUE}) {
            assertArrayEquals(new int[] {0, 0}, channel(ch));
        }
        // The look taken after 200 ms must still match 400 ms later.
        run(400);
        assertEquals(dark, look());                                   // the move is paused too
        release(blackout);
        run(400);
        // After release, dimmer returns to 255 and shutter to 8, its open value.
        assertArrayEquals(new int[] {255, 255}, channel(DIMMER));
        assertArrayEquals(new int[] {8, 8}, channel(SHUTTER));
        String back = look();
        run(400);
        assertNotEquals(back, look());                                // colours and move run again

        // a release away from the button locks it on
        Screen.touch(blackout, MotionEvent.ACTION_DOWN, 10, 10);
        // The up lands at y 500, away from the down at 10, 10; 800 ms later the button reports
        // itself locked, with dimmer and blue still at 0.
        Screen.touch(blackout, MotionEvent.ACTION_UP, 10, 500);
        run(800);
        assertTrue(((DASCircleButton) blackout).isLocked());
        assertArrayEquals(new int[] {0, 0}, channel(DIMMER));
        assertArrayEquals(new int[] {0, 0}, channel(BLUE));
    }

    @Test
    public void blinderFlashesWhiteAndTheReleaseFadesBackToTheEffects() {
        // Full white means dimmer, red, green and blue at 255, and the look stays the same while
        // held.
        View blinder = press(R.id.circleButton_blinder);
        run(200);
        for (int ch : new int[] {DIMMER, RED, GREEN, BLUE}) {
            assertArrayEquals(new int[] {255, 255}, channel(ch));
        }
        String white = look();
        run(300);
        assertEquals(white, look());
        release(blinder);
        // for the transition's second the colour channels cross-fade (step by step) into the colour effect
        int[] red = new int[20];
        // Twenty samples 40 ms apart cover 800 ms; none may be white, whose sum is 3 × 255 = 765.
        for (int i = 0; i < red.length; i++) {
            run(40);
            red[i] = channel(RED)[0];
            assertNotEquals(765, red[i] + channel(GREEN)[0] + channel(BLUE)[0]);
        }
        // More than 10 changes among the 19 neighbouring pairs shows a fade in many small steps
        // rather than one jump.
        int steps = 0;
        for (int i = 1; i < red.length; i++) {
            if (red[i] != red[i - 1]) steps++;
        }
        assertTrue(steps > 10);
        run(600);                                                     // then the move joins again
        String after = look();
        run(300);
        assertNotEquals(after, look());
    }

    @Test
    public void wowFlashesAndItsReleaseFadesBack() {
        View wow = press(R.id.circleButton_wow);
        run(300);
        assertArrayEquals(new int[] {255, 255}, channel(GREEN));
        assertNotEquals(channel(PAN)[0], channel(PAN)[1]);           // the heads fan out
        release(wow);
        int last = 255, fading = 0;
        for (int i = 0; i < 30; i++) {
            run(40);
            int green = channel(GREEN)[0];
            assertTrue(green <= last);
            if (green > 0 && green < 255) fading++;
            last = green;
        }
        assertTrue(fading > 10);
        assertEquals(0, last);
    }

    @Test
    public void freezeHoldsTheLookUntilReleased() {
        View freeze = press(R.id.circleButton_freeze);
        run(100);
        String frozen = look();
        run(800);
        assertEquals(frozen, look());
        release(freeze);
        run(400);
        String running = look();
        run(300);
        assertNotEquals(running, look());
    }

    @Test
    public void zoomAndIrisRotariesSetTheirChannels() {
        DASRotaryButton zoom = main.findViewById(R.id.rotaryButton_zoom);
        DASRotaryButton iris = main.findViewById(R.id.rotaryButton_iris);
        assertArrayEquals(new int[] {0, 0}, channel(ZOOM));
        // Both drags start at y 70; zoom goes up to 0 and iris only to 30, so zoom must end
        // higher, and each channel pair must equal its rotary's value.
        Screen.drag(zoom, 40, 70, 40, 0);
        Screen.drag(iris, 40, 70, 40, 30);
        run(100);
        assertTrue(zoom.getValue() > iris.getValue() && iris.getValue() > 0);
        assertArrayEquals(new int[] {zoom.getValue(), zoom.getValue()}, channel(ZOOM));
        assertArrayEquals(new int[] {iris.getValue(), iris.getValue()}, channel(IRIS));
    }

    @Test
    public void goboPickerSetsTheGoboAndItsIconPrismButtonTogglesThePrism() {
        DASRotaryButton gobo = main.findViewById(R.id.rotaryButton_gobo);
        Screen.tap(gobo, gobo.getWidth() / 2f, gobo.getHeight() / 2f);
        AppLauncher.settle(main);
        RecyclerView columns = main.getSupportFragmentManager().findFragmentByTag("GRID_DIALOG_FRAGMENT").getView()
                .findViewById(R.id.my_recycler_view);
        // getChildAt(2) is the third entry of the first column, which must be labelled Gobo 2.
        TextView gobo2 = (TextView) ((ViewGroup) columns.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.channelList)).getChildAt(2);
        assertEquals("Gobo 2", gobo2.getText().toString());
        Screen.tap(gobo2, gobo2.getWidth() / 2f, gobo2.getHeight() / 2f);
        run(100);
        // Picking Gobo 2 sets both gobo channels to 70 and gives the rotary a bitmap icon.
        assertArrayEquals(new int[] {70, 70}, channel(GOBO));
        assertTrue(gobo.getIconOff() instanceof BitmapDrawable);     // raw/gobo2, not the grey default

        DASRotaryButton prism = main.findViewById(R.id.rotaryButton_prism);
        assertArrayEquals(new int[] {0, 0}, channel(PRISM));
        // Each tap toggles the prism: on, both prism channels reach at least 10; off, they go back
        // to 0.
        Screen.tap(prism, prism.getWidth() / 2f, prism.getHeight() / 2f);
        run(100);
        assertTrue(prism.isActive());
        assertTrue(channel(PRISM)[0] >= 10 && channel(PRISM)[1] >= 10);  // the 3-facet prism
        Screen.tap(prism, prism.getWidth() / 2f, prism.getHeight() / 2f);
        run(100);
        assertFalse(prism.isActive());
        assertArrayEquals(new int[] {0, 0}, channel(PRISM));
    }
}
