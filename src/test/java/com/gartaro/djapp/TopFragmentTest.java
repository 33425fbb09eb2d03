/*
 * Exercises the live screen's top bar in Robolectric. The power button stops and restarts the DMX
 * clock and the effect thread. Tap tempo sets the BPM and flashes the LED on each beat. An
 * automood steps through its preset pairs until a preset or a wheel pick returns it to OFF. The
 * tips toggle shows the tips of every panel and stores the choice. Each test opens a stage through
 * LiveStage and moves the main looper's clock with Screen.elapse. It judges output by a snapshot
 * of the RED, BLUE and TILT channels.
 */
package com.gartaro.djapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static testing.LiveStage.BLUE;
import static testing.LiveStage.RED;
import static testing.LiveStage.TILT;
import static testing.LiveStage.channel;
import static testing.LiveStage.run;

import android.graphics.RectF;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.gartaro.djapp.design.Screen;
import com.gartaro.djapp.design.components.DASButton;
import com.gartaro.djapp.design.components.dasButtonGroup.DASButtonGroup;
import com.gartaro.djapp.design.components.dasControlWheel.DASControlWheel;
import com.gartaro.mydmxgo.R;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.calibration.DmxTimer;
import app.core.BeatSyncer;
import app.effect.Effect;
import testing.LiveStage;
import testutil.AppLauncher;

/** The top bar of the live screen: power, tap tempo, automood, tips. */
@RunWith(RobolectricTestRunner.class)
public class TopFragmentTest {

    @After
    public void tearDown() {
        // BeatSyncer is a singleton reached through getInstance, so a mode left by the automood
        // test would carry into the next test unless it is reset here.
        BeatSyncer.getInstance().setMode(BeatSyncer.SyncMode.OFF);
        LiveStage.close();
    }

    /**
     * Joins the three channels' array strings into one text, so two equal snapshots mean none of
     * the three channels changed in between.
     */
    private static String look() {
        return Arrays.toString(channel(RED)) + Arrays.toString(channel(BLUE)) + Arrays.toString(channel(TILT));
    }

    /**
     * Taps the centre of the item's drawn bounds through Screen.tap, which sends DOWN then UP and
     * advances the looper 20 ms after each event.
     */
    private static void tap(DASButtonGroup group, int item) {
        RectF bounds = group.getItems().get(item).bounds;
        Screen.tap(group, bounds.centerX(), bounds.centerY());
    }

    /**
     * Index of the wheel's first selected section; get(0) throws if nothing is selected.
     */
    private static int selected(DASControlWheel wheel) {
        return wheel.getSectionItemsSelected().get(0).getIndex();
    }

    @Test
    public void thePowerButtonStopsTheDmxClockAndTheEffectsAndStartsThemAgain() throws Exception {
        MainActivity main = LiveStage.open("Stage", "Stage");
        LiveStage.play(main, "Chase", "Bounce");
        DASButton power = main.findViewById(R.id.button_power);
        assertTrue(power.isButtonClicked());
        assertTrue(DmxTimer.isRunning());

        power.performClick();
        assertFalse(power.isButtonClicked());
        assertFalse(DmxTimer.isRunning());
        assertTrue(Effect.isThreadStopped());
        // Snapshot taken once the clock and the effect thread are stopped, to compare against
        // after the pause and after the restart.
        String off = look();
        Screen.elapse(2050);                                       // nothing moves; the button pulses red
        assertEquals(off, look());
        assertEquals(ContextCompat.getColor(main, R.color.redTopGradient), power.getTopColorOff());
        assertTrue(AppLauncher.await(() -> !Effect.getEffectThread().isAlive()));   // the loop has ended its last wait

        power.performClick();
        assertTrue(power.isButtonClicked());
        assertTrue(DmxTimer.isRunning());
        run(400);
        // With the clock running again, at least one of the three channels must have moved away
        // from the stopped snapshot.
        assertNotEquals(off, look());
    }

    @Test
    public void tapTempoShowsTheBpmAndTheLedFlashesOnTheBeat() throws Exception {
        MainActivity main = LiveStage.open("Stage");
        View tap = main.findViewById(R.id.button_tap);
        DASButton led = main.findViewById(R.id.led_button_tap);
        // Six taps 400 ms apart on the looper clock give 60000 / 400 = 150 BPM, the value asserted
        // below with a tolerance of 3.
        for (int i = 0; i < 6; i++) {
            tap.performClick();
            Screen.elapse(400);
        }
        // a view that the beat thread redraws between taps moves the host's clock on by a frame (Robolectric's vsync)
        assertEquals(150, Integer.parseInt(((TextView) main.findViewById(R.id.bpm_value)).getText().toString()), 3);
        // Checks three beats in a row, each expected within one 400 ms period of the last.
        for (int beat = 0; beat < 3; beat++) {
            assertTrue(AppLauncher.await(led::isButtonClicked));
            int lit = 0;
            // the beat thread lights the LED, then schedules its end: let it run between the clock's steps
            for (; led.isButtonClicked() && lit < 400; lit += 20) {
                // The 5 ms of real sleep lets the beat thread act before the looper clock moves on
                // by 20 ms, so the LED can be seen going dark within the loop.
                Thread.sleep(5);
                Screen.elapse(20);
            }
            // The loop stops at 400 ms at most, but the flash must end within 120 ms of looper
            // time.
            assertTrue("lit " + lit + " ms", lit <= 120);
            // Advances the clock by the rest of the 400 ms beat period, so the next wait starts
            // near the next beat; for example, lit = 60 elapses 340 ms.
            Screen.elapse(400 - lit);
        }
    }

    @Test
    public void anAutomoodPlaysItsMoodPresetsInTurnUntilAPresetOrAWheelTakesOver() throws Exception {
        MainActivity main = LiveStage.open("Stage", "Stage");
        View tap = main.findViewById(R.id.button_tap);
        for (int i = 0; i < 6; i++) {                              // 600 BPM: 16 beats in 1.6 s
            tap.performClick();
            Screen.elapse(100);
        }
        DASButtonGroup automoods = main.findViewById(R.id.automoods);
        DASControlWheel colours = main.findViewById(R.id.controlWheel_right);
        DASControlWheel moves = main.findViewById(R.id.controlWheel_left);
        List<String> hot = Arrays.asList("0/4", "2/5", "6/7", "5/3");   // hotMoodPresets.xml: colour effect/move
        tap(automoods, 3);                                          // Hot
        assertEquals(BeatSyncer.SyncMode.HOT, BeatSyncer.getInstance().getMode());
        // Waits until the pair of selected colour and move sections is one of the Hot pairs.
        assertTrue(AppLauncher.await(() -> hot.contains(selected(colours) + "/" + selected(moves))));
        String first = selected(colours) + "/" + selected(moves);
        // The first pair is kept and the test waits for a different pair; the assertion after it
        // checks that the new pair is also a Hot preset.
        assertTrue(AppLauncher.await(() -> !first.equals(selected(colours) + "/" + selected(moves))));
        assertTrue(hot.contains(selected(colours) + "/" + selected(moves)));

        DASButtonGroup presets = (DASButtonGroup) main.findViewById(R.id.preset_vp_bottom_fragment)
                .findViewById(R.id.presets_das_button_group);
        tap(presets, 1);                                            // a preset: automood off
        assertEquals(BeatSyncer.SyncMode.OFF, BeatSyncer.getInstance().getMode());
        // Item 0 of the automood group is checked again, matching mode OFF.
        assertTrue(automoods.getItems().get(0).isChecked());

        tap(automoods, 1);                                          // Low, then a colour effect picked
        assertEquals(BeatSyncer.SyncMode.SLOW, BeatSyncer.getInstance().getMode());
        // Picks the wheel's Shuffle section as a user would; the mode must drop from SLOW to OFF.
        LiveStage.press(colours, LiveStage.section(colours, "Shuffle"));
        assertEquals(BeatSyncer.SyncMode.OFF, BeatSyncer.getInstance().getMode());
        assertTrue(automoods.getItems().get(0).isChecked());
    }

    @Test
    public void theTipsToggleShowsTheTipsOfEveryPanelAndIsRemembered() throws Exception {
        MainActivity main = LiveStage.open("Stage");
        // Tip views from the top, left, middle, right and bottom panels; all five start hidden.
        int[] tips = {R.id.top_fragment_tv_tips, R.id.left_fragment_tv_strobe_tips, R.id.middle_fragment_tv_gobo_prism_tips,
                R.id.right_fragment_tv_dimmer_tips, R.id.bottom_fragment_tv_presets_tips};
        for (int tip : tips) {
            assertFalse(main.findViewById(tip).isShown());
        }
        main.findViewById(R.id.tips).performClick();
        for (int tip : tips) {
            assertTrue(main.findViewById(tip).isShown());
        }
        // The toggle persists its state under showTipsKey in the default shared preferences, read
        // here with false as the fallback.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean(DJApplication.showTipsKey, false));
        // Runs 100 ms of the main looper, so work posted by the first click is done before the
        // second click hides the tips again.
        Screen.elapse(100);
        main.findViewById(R.id.tips).performClick();
        for (int tip : tips) {
            assertFalse(main.findViewById(tip).isShown());
        }
    }
}
