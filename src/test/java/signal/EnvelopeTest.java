package signal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import app.effects.ChaseEffect;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The timing rules every effect's envelopes rest on: cycles, offsets, reports, seeks. */
@RunWith(RobolectricTestRunner.class)
public class EnvelopeTest {
    private final List<Long> reports = new ArrayList<>();
    private final SignalListener listener = (signal, time) -> reports.add(time);

    @Test
    public void samplesWrapByWholePeriodsAndReportOncePerCycle() {
        EffectBinding ramp = new EffectBinding(listener);
        ramp.setDuration(1000);
        ramp.setStartTime(10_000);
        assertEquals(0.25f, ramp.getValue(10_250, 0), 1e-4f);
        // offsets count in periods, and a whole one moves the cycle on
        assertEquals(0.5f, ramp.getValue(10_250, 1.25f), 1e-4f);
        assertEquals(1, ramp.getCycle());
        assertTrue(reports.isEmpty());
        // two and a half periods on: the start moves two periods, reported once
        assertEquals(0.5f, ramp.getValue(12_500, 0), 1e-4f);
        ramp.getValue(12_900, 0);
        assertEquals(12_000, ramp.getStartTime());
        assertEquals(Collections.singletonList(12_500L), reports);

        // a zero period stays at its offset and never reports; an envelope never started starts at its first sample
        EffectBinding still = new EffectBinding(listener);
        still.setStartTime(10_000);
        assertEquals(0.25f, still.getValue(99_999, 0.25f), 1e-4f);
        EffectBinding fresh = new EffectBinding(listener);
        fresh.setDuration(1000);
        assertEquals(0f, fresh.getValue(5_000, 0), 1e-4f);
        assertEquals(5_000, fresh.getStartTime());
        assertEquals(1, reports.size());
    }

    @Test
    public void aSeekMovesTheStartOnceAndASpeedChangeKeepsThePlaceInTheCycle() {
        long now = SystemClock.elapsedRealtime();
        EffectBinding ramp = new EffectBinding(listener);
        ramp.setDuration(1000);
        ramp.setStartTime(now - 300);
        // a seek into the future is dropped, even once the clock passes it
        ramp.setSeekTime(now + 500);
        assertEquals(now - 300, ramp.getStartTime());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(now - 300, ramp.getStartTime());
        // an explicit start replaces a pending seek
        ramp.setSeekTime(now - 100);
        ramp.setStartTime(now - 200);
        assertEquals(now - 200, ramp.getStartTime());

        // the colour wheel's speed: a cycle of 1000 ms, 300 ms in; halved, it is still 30 % in
        ChaseEffect chase = new ChaseEffect();
        chase.setSpeed(250);
        now = SystemClock.elapsedRealtime();
        chase.getSignal().setStartTime(now - 300);
        chase.setSpeed(125);
        assertEquals(500f, chase.getSignal().getDuration(), 0f);
        assertEquals(0.3f, chase.getSignal().getValue(now, 0), 0.01f);
    }
}
