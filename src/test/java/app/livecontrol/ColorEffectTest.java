package app.livecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.calibration.Fixture;
import app.device.LiveFragment;
import app.effect.Effect;

import com.gartaro.djapp.MainActivity;
import com.gartaro.mydmxgo.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import testing.EffectRig;
import testutil.AppLauncher;

/**
 * The live screen's special buttons (blinder, wow, blackout) and its strobe, pressed on two PAR 56 (dimmer, RGB, strobe
 * shutter) and an RGB fixture (colour only: a virtual dimmer strobes it): each acts on the dimmers and shutters while
 * held and hands back to the colour panel's effect on release (wow through a one-second cross-fade).
 */
@RunWith(RobolectricTestRunner.class)
public class ColorEffectTest {
    private ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        EffectRig.stopLoop();
        if (main != null) {
            main.pause().stop().destroy();
        }
        EffectRig.clear();
    }

    @Test
    public void specialsActOnDimmersAndShuttersAndHandBack() throws Exception {
        EffectRig.quiet();
        main = AppLauncher.startMain();
        LiveFragment live = main.get().getLiveFragment();
        List<Fixture> pars = EffectRig.patch(EffectRig.library("PAR 56"), 1, 2);
        Fixture rgb = EffectRig.patch(EffectRig.library("RGB"), 0, 1).get(0);
        // as the fixtures screen leaves the live screen after patching, and the live screen comes back
        live.setFixturesChanged(true);
        live.getColorPanel().showDefaultColors();
        live.getControlPanel().refreshControls();
        live.restoreChannelStates();
        EffectRig.startLoop();
        Effect colours = live.getColorEffect();

        // blinder: full white, dimmers full, shutters open; after a second it fades toward black and dimmer 210
        View blinder = main.get().findViewById(R.id.circleButton_blinder);
        touch(blinder, MotionEvent.ACTION_DOWN);
        EffectRig.run(400);
        assertEquals("255 255 255 255 0", channels(pars.get(0), 5));
        assertEquals("255 255 255 255 0", channels(pars.get(1), 5));
        assertEquals("255 255 255", channels(rgb, 3));
        EffectRig.run(800);
        assertEquals("237 153 153 153 0", channels(pars.get(0), 5));
        touch(blinder, MotionEvent.ACTION_UP);
        EffectRig.run(1200);
        assertTrue(ColorEffect.factory.getEffect(0).isStopped());
        assertFalse(colours.isStopped());
        assertTrue(changes(rgb));

        // wow: mirrored dimmer pulses, then full on with the shutters strobing; on release they open again
        View wow = main.get().findViewById(R.id.circleButton_wow);
        touch(wow, MotionEvent.ACTION_DOWN);
        assertTrue(colours.isStopped());
        Set<Integer> pulses = new HashSet<>();
        for (int i = 0; i < 50; i++) {
            EffectRig.frame(40);
            pulses.add(EffectRig.dmx(pars.get(0), 0) == 0 ? 0 : 1);
            pulses.add(EffectRig.dmx(pars.get(1), 0) == 0 ? 2 : 3);
        }
        assertEquals(4, pulses.size());
        EffectRig.run(2600);
        assertEquals("255 255 255 255 255", channels(pars.get(0), 5));
        touch(wow, MotionEvent.ACTION_UP);
        // the colour effect fades in from wow's white over a second
        EffectRig.frame(40);
        for (int i = 1; i < 4; i++) {
            assertTrue(channels(pars.get(1), 4), EffectRig.dmx(pars.get(1), i) > 235);
        }
        EffectRig.run(1200);
        assertTrue(ColorEffect.factory.getEffect(1).isStopped());
        assertFalse(colours.isStopped());
        assertEquals(0, EffectRig.dmx(pars.get(1), 4));

        // blackout: dark at once, the colour effect paused until release
        View blackout = main.get().findViewById(R.id.circleButton_blackout);
        touch(blackout, MotionEvent.ACTION_DOWN);
        assertEquals("0 0 0 0", channels(pars.get(0), 4));
        assertEquals("0 0 0", channels(rgb, 3));
        EffectRig.run(200);
        assertTrue(colours.isPaused());
        assertEquals("0 0 0", channels(rgb, 3));
        touch(blackout, MotionEvent.ACTION_UP);
        assertFalse(colours.isPaused());
        assertTrue(changes(rgb));

        // strobe (left panel): the shutters go into their strobe range and the RGB fixture flashes; off opens them
        View strobe = main.get().findViewById(R.id.rotaryButton_shutter);
        touch(strobe, MotionEvent.ACTION_DOWN);
        touch(strobe, MotionEvent.ACTION_UP);
        assertTrue(EffectRig.dmx(pars.get(0), 4) >= 10);
        Set<Boolean> lit = new HashSet<>();
        for (int i = 0; i < 60 && lit.size() < 2; i++) {
            byte[] frame = EffectRig.nextFrame();
            lit.add(frame[rgb.getAddress()] != 0 || frame[rgb.getAddress() + 1] != 0 || frame[rgb.getAddress() + 2] != 0);
        }
        assertEquals(2, lit.size());
        touch(strobe, MotionEvent.ACTION_DOWN);
        touch(strobe, MotionEvent.ACTION_UP);
        assertEquals(0, EffectRig.dmx(pars.get(0), 4));
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static String channels(Fixture fixture, int count) {
        StringBuilder values = new StringBuilder();
        for (int i = 0; i < count; i++) {
            values.append(i == 0 ? "" : " ").append(EffectRig.dmx(fixture, i));
        }
        return values.toString();
    }

    /** The fixture's colour changes within two seconds of loop frames. */
    private static boolean changes(Fixture fixture) {
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < 50 && seen.size() < 2; i++) {
            EffectRig.frame(40);
            seen.add(channels(fixture, 3));
        }
        return seen.size() > 1;
    }
}
