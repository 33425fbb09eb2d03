/*
 * Drives the live screen's left panel on a simulated stage and checks the DMX values the fixtures
 * receive. Each test opens a stage and plays an effect pair. It then acts on the views with
 * clicks, drags and wheel turns, advances time with run, and reads values back with dmx, channel
 * or motion. After each test, tearDown clears the shadowed audio source and closes the stage.
 */
package com.gartaro.djapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testing.LiveStage.PAN;
import static testing.LiveStage.SHUTTER;
import static testing.LiveStage.TILT;
import static testing.LiveStage.channel;
import static testing.LiveStage.dmx;
import static testing.LiveStage.motion;
import static testing.LiveStage.run;

import android.view.View;

import com.gartaro.djapp.design.Screen;
import com.gartaro.djapp.design.components.dasControlWheel.DASControlWheel;
import com.gartaro.djapp.design.components.dasPanTiltGrid.DASPanTiltGrid;
import com.gartaro.djapp.design.components.dasRotaryButton.DASRotaryButton;
import com.gartaro.djapp.design.components.dasRotarySlider.DASRotarySlider;
import com.gartaro.djapp.design.components.dasSlider.DASSlider;
import com.gartaro.djapp.design.other.DASSyncButton;
import com.gartaro.mydmxgo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import app.pantilt.PanTiltPointView;
import testing.LiveStage;
import testutil.AppLauncher;
import testutil.Microphone;

/** The left panel of the live screen: moves, their centre on the pan/tilt pad, their speed and sync; the strobe. */
@RunWith(RobolectricTestRunner.class)
public class LeftFragmentTest {

    /**
     * Runs after every test, including a failed one; the audio source is cleared because the sync
     * test installs its own microphone feed.
     */
    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        LiveStage.close();
    }

    /**
     * Checks that dragging the pad's point moves the centre the move runs around, that the centre
     * button restores it, and that a higher speed moves the tilt much farther in the same time.
     */
    @Test
    public void aMoveRunsAroundTheCentreSetOnThePanTiltPadAtTheSpeedTurnedIn() throws Exception {
        MainActivity main = LiveStage.open("Stage", "Stage");
        LiveStage.play(main, "Chase", "Bounce");                  // bounces the tilt, pan at the centre
        // With the pad untouched, the pan sits at 127, the middle of 0..255, while the tilt moves
        // by more than 50 over 1000 ms.
        assertEquals(127, dmx(0, PAN));
        assertTrue(motion(0, TILT, 1000) > 50);

        // The pan/tilt button swaps the move wheel for the pad; settle lets the layout finish so
        // the pad and its point have sizes to drag from.
        main.findViewById(R.id.circleButton_panTilt).performClick();
        AppLauncher.settle(main);
        DASPanTiltGrid pad = main.findViewById(R.id.panTilt_grid);
        PanTiltPointView point = pad.getMapSelectedPoint().get(0);
        // Adding half the width and height turns the point's top-left position into its centre,
        // where the drag starts.
        Screen.drag(pad, point.getX() + point.getWidth() / 2f, point.getY() + point.getHeight() / 2f,
                pad.getWidth() * 0.2f, pad.getHeight() * 0.2f);            // to the top left corner
        // After 500 ms the top-left drop gives pan 0 and a tilt above 189, so the pad's top side
        // maps to high tilt values.
        run(500);
        assertEquals(0, dmx(0, PAN));
        assertTrue(dmx(0, TILT) > 189);
        main.findViewById(R.id.circleButton_panTilt_center).performClick();
        run(500);
        assertEquals(127, dmx(0, PAN));

        main.findViewById(R.id.circleButton_panTilt).performClick();        // back to the move wheel
        DASControlWheel moves = main.findViewById(R.id.controlWheel_left);
        // Speed is pressed before each turn, so the slider sets the speed both times.
        LiveStage.press(moves, LiveStage.button(moves, "Speed"));
        DASRotarySlider speed = main.findViewById(R.id.rotarySlider_left);
        assertTrue(speed.isShown());
        LiveStage.turn(speed, 0.1f);
        // slow and fast are the tilt's motion over the same 2000 ms at turns 0.1 and 0.9; fast
        // must exceed twice slow, and the message shows both values if it does not.
        int slow = motion(0, TILT, 2000);
        LiveStage.press(moves, LiveStage.button(moves, "Speed"));
        LiveStage.turn(speed, 0.9f);
        int fast = motion(0, TILT, 2000);
        assertTrue(slow + " < " + fast, fast > 2 * slow);
    }

    /**
     * Checks the sync button's order of modes: the first click ties the move to tap tempo, the
     * second to the microphone, and the third returns to speed with the button no longer clicked.
     */
    @Test
    public void theSyncButtonTiesAMoveToTheTapTempoThenToTheMicrophone() throws Exception {
        // The microphone is installed and silenced before the stage opens, so the app starts out
        // reading silence.
        Microphone microphone = Microphone.install();
        microphone.silence();
        MainActivity main = LiveStage.open("Stage", "Stage");
        LiveStage.play(main, "Chase", "Scatter");
        LeftFragment left = LiveStage.panel(main, "LEFT_FRAGMENT");
        DASSyncButton sync = main.findViewById(R.id.button_moves);

        sync.performClick();
        assertEquals(DASSyncButton.SyncType.TYPE_SYNCHRO_BPM, sync.getTypeSynchro());
        // The signal duration before any tap is the reference for the tempo scaling checked below.
        float atDefaultTempo = left.currentEffect.getSignalDuration();
        View tap = main.findViewById(R.id.button_tap);
        // Six taps 600 ms apart give 60000 / 600 = 100 bpm; the check allows a difference of one.
        for (int i = 0; i < 6; i++) {
            tap.performClick();
            run(600);
        }
        int bpm = LiveStage.live(main).getBpmDetector().getBpm();
        assertEquals(100, bpm, 1);                          // taps 600 ms apart
        // The duration scales as 120 / bpm, so at 100 bpm it should be 1.2 times the default-tempo
        // duration, within 2.
        assertEquals(atDefaultTempo * 120 / bpm, left.currentEffect.getSignalDuration(), 2);
        assertTrue(motion(0, PAN, 2000) > 0);

        sync.performClick();
        assertEquals(DASSyncButton.SyncType.TYPE_SYNCHRO_MICRO, sync.getTypeSynchro());
        run(3000);                                          // one step, then it waits for the sound
        // No pan motion over a second of silence shows the move waiting for sound.
        assertEquals(0, motion(0, PAN, 1000));
        microphone.noise(0.3);                              // a burst of sound: one more step
        // await polls until the effect is no longer stopped, which the burst of noise should
        // cause.
        assertTrue(AppLauncher.await(() -> !left.currentEffect.isStopped()));
        microphone.silence();
        assertTrue(motion(0, PAN, 1000) > 0);

        sync.performClick();
        assertEquals(DASSyncButton.SyncType.TYPE_SYNCHRO_SPEED, sync.getTypeSynchro());
        assertFalse(sync.isButtonClicked());
    }

    @Test
    public void theStrobeButtonStrobesTheShuttersAtTheSlidersRate() throws Exception {
        MainActivity main = LiveStage.open("Stage", "Stage");
        DASRotaryButton strobe = main.findViewById(R.id.rotaryButton_shutter);
        DASSlider rate = main.findViewById(R.id.slider_shutter);
        assertArrayEquals(new int[] {8, 8}, channel(SHUTTER));               // open
        Screen.tap(strobe, strobe.getWidth() / 2f, strobe.getHeight() / 2f);
        run(100);
        assertTrue(strobe.isActive());
        assertArrayEquals(new int[] {255, 255}, channel(SHUTTER));           // fastest strobe
        Screen.draw(rate);
        android.graphics.Point thumb = Screen.inside(rate.dragRegion);
        Screen.drag(rate, thumb.x, thumb.y, thumb.x, rate.getHeight() / 2f);
        run(100);
        assertEquals(32512, rate.getValue());
        assertArrayEquals(new int[] {135, 135}, channel(SHUTTER));           // half way up the strobe range 16..255
        Screen.tap(strobe, strobe.getWidth() / 2f, strobe.getHeight() / 2f);
        run(100);
        assertFalse(strobe.isActive());
        assertArrayEquals(new int[] {8, 8}, channel(SHUTTER));
    }
}
