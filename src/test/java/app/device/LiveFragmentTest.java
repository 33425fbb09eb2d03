/*
 * Runs the live screen against a fake microphone and the paused Robolectric main looper to check
 * sound handling. Pure tones lift the matching one of three band ceilings, and the top panel's
 * meter follows only the low band; silence lets all of them decay to zero. A noise burst restarts
 * a microphone-synced colour effect that had stopped after one cycle. Six taps 600 ms apart set
 * 100 BPM, which moves the beat times and scales the speed of a BPM-synced effect. Teardown clears
 * the shadow audio source and destroys the hardware layer singleton.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.AppLauncher.await;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.gartaro.djapp.MainActivity;
import com.gartaro.djapp.RightFragment;
import com.gartaro.djapp.design.components.DASLevel;
import com.gartaro.djapp.design.other.DASSyncButton;
import com.gartaro.mydmxgo.R;
import com.gartaro.xhl.XHL;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

import app.core.BpmDetector;
import app.effects.BaseEffect;
import audio.pitch.AudioRecorder;
import testutil.AppLauncher;
import testutil.Microphone;
import testutil.NewProcess;

/** The live screen and its sound: microphone bands, the top panel's meter, sound-synced effects, tap tempo. */
@RunWith(RobolectricTestRunner.class)
public class LiveFragmentTest {

    @Before
    public void setUp() {
        NewProcess.start();
    }

    @After
    public void tearDown() {
        // Clears the shadow audio source so that no sound carries into the next test's recorder.
        ShadowAudioRecord.clearSource();
        XHL.destroyInstance();
    }

    private static View top(LiveFragment live, int id) {
        // The top panel is the child fragment tagged TOP_FRAGMENT, and ids are looked up inside
        // its view rather than the live fragment's own.
        return live.getChildFragmentManager().findFragmentByTag("TOP_FRAGMENT").getView().findViewById(id);
    }

    /** The ceilings of the recorder's three bands (low, mid, high). */
    private static double[] bands(LiveFragment live) {
        // The recorder is read by reflection from the private field audioAnalyzer, so renaming
        // that field breaks these tests.
        AudioRecorder recorder = ReflectionHelpers.getField(live, "audioAnalyzer");
        double[] ceilings = new double[3];
        for (int i = 0; i < 3; i++) {
            // Ranges 0, 1 and 2 are read as low, mid and high; each call takes a fresh snapshot of
            // the ceilings.
            ceilings[i] = recorder.getRanges().get(i).getCeiling();
        }
        return ceilings;
    }

    /** Band b stands out: well above the other two. */
    private static boolean stands(LiveFragment live, int b) {
        double[] c = bands(live);
        // (b + 1) % 3 and (b + 2) % 3 pick the other two bands; for b = 2 they are 0 and 1. Band b
        // must exceed each of them by more than 15. So c = {40, 20, 24} stands out for b = 0, but
        // {30, 20, 24} does not, because 30 is not above 35.
        return c[b] > c[(b + 1) % 3] + 15 && c[b] > c[(b + 2) % 3] + 15;
    }

    private static void idleFor(long ms) {
        // Advances the paused main looper's clock by ms and runs whatever falls due, so
        // SystemClock.elapsedRealtime moves by the same amount.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the clock run, a frame (40 ms) at a time, until the condition holds (the effects' loop follows it). */
    private static boolean runUntil(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 500 frames, which is 20 seconds of simulated time. The 5 ms real sleep
        // between frames gives other threads real time to act on each clock step.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idleFor(40);
            Thread.sleep(5);
        }
        // The condition is checked once more after the loop, so false means it still failed after
        // the last frame.
        return condition.getAsBoolean();
    }

    @Test
    public void aToneRaisesItsBandTheMeterShowsTheLowBandSilenceLetsThemDecay() throws Exception {
        Microphone microphone = Microphone.install();
        LiveFragment live = AppLauncher.startMain().get().getLiveFragment();
        DASLevel meter = (DASLevel) top(live, R.id.das_level_micro);

        // Tone 200 must both lift the low band and push the meter to 50 or more. Tone 600 lifts
        // the mid band while the meter stays under 30, which shows the meter follows the low band
        // only.
        microphone.tone(200, 0.5);
        assertTrue(await(() -> stands(live, 0) && meter.getValue() >= 50));
        microphone.tone(600, 0.5);
        assertTrue(await(() -> stands(live, 1) && meter.getValue() < 30));
        microphone.tone(1000, 0.5);
        assertTrue(await(() -> stands(live, 2)));
        // Returning to tone 200 after the higher tones shows the low band and the meter recover.
        microphone.tone(200, 0.5);
        assertTrue(await(() -> stands(live, 0) && meter.getValue() >= 50));
        microphone.silence();
        // After silence, all three ceilings and the meter must fall to zero or below.
        assertTrue(await(() -> bands(live)[0] <= 0 && bands(live)[1] <= 0 && bands(live)[2] <= 0 && meter.getValue() <= 0));
    }

    @Test
    public void aSoundBurstTriggersTheColourEffectSyncedToTheMicrophone() throws Exception {
        Microphone microphone = Microphone.install();
        // Silence is set from the start, so the effect has no sound to react to until the burst.
        microphone.silence();
        RightFragment colours = AppLauncher.startMain().get().getLiveFragment().getColorPanel();
        View sync = colours.getView().findViewById(R.id.button_colors);
        sync.performClick();
        // Two clicks step the sync button to microphone sync; the tempo test shows that a single
        // click gives BPM sync.
        sync.performClick();
        assertEquals(DASSyncButton.SyncType.TYPE_SYNCHRO_MICRO, colours.syncType);
        BaseEffect effect = colours.currentEffect;
        // it plays one cycle, then waits for the sound
        assertTrue(runUntil(effect::isStopped));

        // Without this burst, isStopped would stay true; the sound is what restarts the effect.
        microphone.noise(0.3);
        assertTrue(await(() -> !effect.isStopped()));
    }

    @Test
    public void steadyTapsSetTheTempoBeatsFollowItAndBpmSyncedEffectsTakeTheBeatLength() throws Exception {
        LiveFragment live = AppLauncher.startMain().get().getLiveFragment();
        BpmDetector tempo = live.getBpmDetector();
        RightFragment colours = live.getColorPanel();
        // One click moves the colour panel's sync button to BPM sync.
        colours.getView().findViewById(R.id.button_colors).performClick();
        assertEquals(DASSyncButton.SyncType.TYPE_SYNCHRO_BPM, colours.syncType);
        // At the default 120 BPM a beat lasts 60000 / 120 = 500 ms, which is the base of the speed
        // ratio checked below.
        assertEquals(120, tempo.getBpm());
        // The speed at the default tempo is kept to compare with the speed at the new tempo.
        float atDefaultTempo = colours.currentEffect.getSpeed();

        View tap = top(live, R.id.button_tap);
        // Six taps 600 ms of simulated time apart give 60000 / 600 = 100 BPM.
        for (int i = 0; i < 6; i++) {
            tap.performClick();
            idleFor(600);
        }
        assertEquals(100, tempo.getBpm());
        assertEquals("100", ((TextView) top(live, R.id.bpm_value)).getText().toString());
        // Beat 0 is checked at the current time, and each later check moves the clock 600 ms, one
        // beat at 100 BPM. The last beat must lie at or before now and less than 600 ms back.
        for (int beat = 0; beat <= 3; beat++) {
            idleFor(beat == 0 ? 0 : 600);
            long now = SystemClock.elapsedRealtime();
            // the beat thread reads the clock as it moves: it may see one of the times the looper passes on its way
            assertTrue(await(() -> tempo.getLastBeat() <= now && now - tempo.getLastBeat() < 600));
        }
        // Speed scales with beat length: 600 / 500 = 1.2 times the default speed, within a
        // tolerance of 0.5.
        assertEquals(atDefaultTempo * 600 / 500, colours.currentEffect.getSpeed(), 0.5f);

        // stopped and started again at once, as when the live screen is made anew, while the beat thread still waits
        tempo.stop();
        // Restarted right after stop. The check below requires beats to resume within one beat
        // length after the restart.
        tempo.start();
        idleFor(600);
        long now = SystemClock.elapsedRealtime();
        // A beat must fall within the last 600 ms, which shows the restarted detector is producing
        // beats again.
        assertTrue(await(() -> now - tempo.getLastBeat() < 600));
    }
}
