/*
 * Drives the live screen through a MIDI service installed for the test and checks traffic both
 * ways. On opening, the app sends velocity-0 notes for every item, and incoming notes and control
 * changes pick effects, presets, blackout, tap tempo, strobe and dimmer levels. Choosing an item
 * on screen sends back its note at velocity 127. Messages travel asynchronously, so each result is
 * polled with await. Each test starts a new process and main activity and waits until the
 * controller has been opened.
 */
package app.midi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.AppLauncher.await;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.RegionIterator;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.gartaro.djapp.DJApplication;
import com.gartaro.djapp.MainActivity;
import com.gartaro.djapp.design.components.DASCircleButton;
import com.gartaro.djapp.design.components.dasRotaryButton.DASRotaryButton;
import com.gartaro.djapp.design.components.dasButtonGroup.DASButtonGroup;
import com.gartaro.djapp.design.components.dasControlWheel.DASControlWheel;
import com.gartaro.mydmxgo.R;
import com.gartaro.xhl.XHL;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import app.calibration.DmxChannel;
import app.calibration.Fixture;
import app.calibration.FixtureGroup;
import app.core.EffectRegistry;
import app.device.LiveFragment;
import app.device3.PreferencesHelper;
import testing.EffectRig;
import testutil.AppLauncher;
import testutil.MidiService;
import testutil.NewProcess;

/** A MIDI controller on the live screen: opened and told the state, its notes and controllers, the feedback notes. */
@RunWith(RobolectricTestRunner.class)
public class MidiControllerTest {
    private MidiService midi;
    private MainActivity main;
    private LiveFragment live;

    @Before
    public void setUp() throws Exception {
        NewProcess.start();
        midi = MidiService.install();
        main = AppLauncher.startMain().get();
        live = main.getLiveFragment();
        assertTrue(await(midi::opened));
    }

    @After
    public void tearDown() {
        // Fixtures and the hardware library instance are reached through static calls, so they are
        // cleared here to keep tests from seeing each other's state.
        Fixture.removeAll();
        XHL.destroyInstance();
    }

    /**
     * Builds a note message in the form the service reports it, for example note(38, 127) gives
     * "90 38 127".
     */
    private static String note(int note, int velocity) {
        return "90 " + note + " " + velocity;
    }

    private View view(int id) {
        return main.findViewById(id);
    }

    /** A finger on the view, at a point of the region (the view's own hit region of an item). */
    private void touch(View view, Region region) {
        // The whole window is drawn once into an off-screen bitmap, so the touched view has been
        // drawn before any input reaches it.
        View root = main.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        Rect rect = new Rect();
        // Takes the first rectangle of the region. Its centre lies inside the region, so the touch
        // hits the intended item.
        new RegionIterator(region).next(rect);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make one tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, rect.exactCenterX(), rect.exactCenterY(), 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, rect.exactCenterX(), rect.exactCenterY(), 0));
        // Runs the main-thread work the tap posted before the test starts polling.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aConnectedControllerIsOpenedAndToldTheUnselectedState() throws Exception {
        List<String> expected = new ArrayList<>();
        // Expected order: note 67, then 62 to 66, then 36 to 61, all at velocity 0, which is 1 + 5
        // + 26 = 32 messages.
        expected.add(note(67, 0));
        for (int n = 62; n <= 66; n++) expected.add(note(n, 0));
        for (int n = 36; n <= 61; n++) expected.add(note(n, 0));
        // Only the first 32 messages are compared, so later traffic does not affect the result.
        assertTrue(await(() -> midi.received().size() >= expected.size()));
        assertEquals(expected, midi.received().subList(0, expected.size()));
    }

    @Test
    public void notesAndControllersDriveTheLiveScreen() throws Exception {
        Fixture dimmer = Fixture.createWithMode("Dimmer", EffectRig.library("single channel"), 0, 0, 0);
        new FixtureGroup("Dimmers").addFixture(dimmer);
        live.getColorPanel().showDefaultColors();
        // The fixture's only channel; its current value shows what the MIDI controllers set.
        DmxChannel channel = (DmxChannel) dimmer.getChannels().get(0);

        // Colour effect i is note 36 + i, so 37 picks effect 1. Movement filters start at 44, so
        // 46 picks filter 2.
        midi.play(0x90, 37, 127);
        assertTrue(await(() -> live.getColorEffect() == EffectRegistry.getPrimaryEffect(1)));
        midi.play(0x90, 46, 127);
        assertTrue(await(() -> live.getMoveEffect() == EffectRegistry.getFilter(2)));

        DASCircleButton blackout = (DASCircleButton) view(R.id.circleButton_blackout);
        // 0x90 at velocity 127 holds blackout on, and the 0x80 note-off releases it.
        midi.play(0x90, 63, 127);
        assertTrue(await(blackout::isOn));
        midi.play(0x80, 63, 0);
        assertTrue(await(() -> !blackout.isOn()));

        // Presets start at note 52, so note 54 stores index 2 as the last preset.
        midi.play(0x90, 54, 127);
        assertTrue(await(() -> PreferencesHelper.instance.getDefaultPrefs(main).getInt(DJApplication.LAST_PRESET_INDEX_KEY, -1) == 2));

        // Note 68 is tap tempo. The first tap shows only in the detector's private lastTap field.
        midi.play(0x90, 68, 127);
        assertTrue(await(() -> (long) ReflectionHelpers.getField(live.getBpmDetector(), "lastTap") > 0));
        // 600 ms of main-looper time pass between the two taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        midi.play(0x90, 68, 127);
        // one tap interval of 600 ms (100 BPM) among the four of 120 the tempo starts with: near 116
        assertTrue(await(() -> Math.abs(live.getBpmDetector().getBpm() - (100 + 4 * 120) / 5) <= 2));

        DASRotaryButton strobe = (DASRotaryButton) view(R.id.rotaryButton_shutter);
        // Note 67 toggles the strobe, so the check compares with the state before the note rather
        // than with a fixed state.
        boolean strobeWasOn = strobe.isActive();
        midi.play(0x90, 67, 127);
        assertTrue(await(() -> strobe.isActive() != strobeWasOn));

        // Controller 20 at 64 of 127 sets the channel to 128.
        midi.play(0xB0, 20, 64);
        assertTrue(await(() -> channel.getCurrent() == 128));
        // Controller 7 is the master dimmer. Value 100 is stored as 100 × 510 = 51000, and the
        // channel drops from 128 to 100.
        midi.play(0xB0, 7, 100);
        assertTrue(await(() -> live.getColorPanel().masterDimmerValue == 100 * 510 && channel.getCurrent() == 100));
    }

    @Test
    public void selectingAnEffectOrAPresetOnScreenSendsItsFeedbackNote() throws Exception {
        DASControlWheel colourEffects = (DASControlWheel) view(R.id.controlWheel_right);
        // Section item 2 of the colour-effect wheel answers with note 38 (36 + 2).
        touch(colourEffects, colourEffects.getSectionItemsList().get(2).clipRegion);
        assertTrue(await(() -> midi.received().contains(note(38, 127))));

        DASButtonGroup presets = (DASButtonGroup) view(R.id.presets_das_button_group);
        // Preset item 4 answers with note 56 (52 + 4).
        touch(presets, presets.getItems().get(4).touchRegion);
        assertTrue(await(() -> midi.received().contains(note(56, 127))));
    }
}
