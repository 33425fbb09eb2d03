/*
 * Checks how chase effects behave when the effect loop is advanced by simulated time. A paused
 * chase holds one colour and, once resumed, repeats the sequence a running twin showed from the
 * pause point. A stop request and a repeat count both let the effect finish its current 400 ms
 * cycle, and it reports stopped only on the frame after that cycle ends. Each test reads the first
 * three DMX channels of two patched fixtures.
 */
package app.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import app.calibration.Fixture;
import app.effects.ChaseEffect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.EffectRig;

/** The effect loop's rules the live screen rests on: pause and resume (blackout), repeats and ending a cycle. */
@RunWith(RobolectricTestRunner.class)
public class EffectTest {
    private List<Fixture> fixtures;

    @Before
    public void setUp() throws Exception {
        EffectRig.quiet();
        fixtures = EffectRig.patch(EffectRig.library("RGB"), 0, 2);
        EffectRig.startLoop();
    }

    @After
    public void tearDown() {
        EffectRig.clear();
    }

    /** A chase of 400 ms cycles on one fixture, started with the repeat count (-1: for ever). */
    private ChaseEffect chase(Fixture fixture, int repeats) {
        ChaseEffect chase = new ChaseEffect();
        chase.setSpeed(100);
        chase.setFixtures(new ArrayList<>(Collections.singletonList(fixture)));
        chase.setDynamicColors(new int[]{Color.RED, Color.GREEN, Color.BLUE});
        chase.trigger(repeats);
        return chase;
    }

    /**
     * Joins channels 0, 1 and 2 with spaces, so two readings are equal only when all three values
     * match.
     */
    private String colour(int fixture) {
        return EffectRig.dmx(fixtures.get(fixture), 0) + " " + EffectRig.dmx(fixtures.get(fixture), 1) + " "
                + EffectRig.dmx(fixtures.get(fixture), 2);
    }

    @Test
    public void aPausedEffectHoldsAndGoesOnFromThereWhenResumed() {
        // Same settings and the same start frame, so both show identical colours until the pause.
        ChaseEffect running = chase(fixtures.get(0), -1), paused = chase(fixtures.get(1), -1);
        // 200 ms is the middle of the first 400 ms cycle.
        EffectRig.run(200);
        paused.pause();
        List<String> ahead = new ArrayList<>(), resumed = new ArrayList<>();
        HashSet<String> held = new HashSet<>();
        // 15 frames of 40 ms cover 600 ms, one and a half cycles.
        for (int i = 0; i < 15; i++) {
            EffectRig.frame(40);
            ahead.add(colour(0));
            held.add(colour(1));
        }
        // The pause lasts 1000 ms in all. A chase that kept running would be at phase 1200 mod 400
        // = 0, not at 200 ms, and the comparison below would fail.
        EffectRig.run(400);
        paused.startWithRepeat(-1);
        for (int i = 0; i < 15; i++) {
            EffectRig.frame(40);
            resumed.add(colour(1));
        }
        // A single distinct reading over all 15 frames means the paused fixture never changed.
        assertEquals(1, held.size());
        assertTrue(new HashSet<>(ahead).size() > 3);
        assertEquals(ahead, resumed);
        running.stop();
        paused.stop();
    }

    @Test
    public void repeatsAndAnImmediateStopEndTheEffectAtTheEndOfACycle() {
        ChaseEffect twice = chase(fixtures.get(0), 2), endless = chase(fixtures.get(1), -1);
        EffectRig.run(200);
        endless.stopEffect(true);
        // At 400 ms the cycle has just ended, but the effect still reports running. It reads
        // stopped only after the next frame, at 440 ms.
        EffectRig.run(200);
        assertFalse(endless.isStopped());
        EffectRig.frame(40);
        assertTrue(endless.isStopped());
        // This reaches 800 ms, the end of the second and last cycle of the chase started with 2
        // repeats. It too stops only on the following frame.
        EffectRig.run(360);
        assertFalse(twice.isStopped());
        EffectRig.frame(40);
        assertTrue(twice.isStopped());
    }
}
