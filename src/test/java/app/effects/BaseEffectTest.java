package app.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import app.calibration.Fixture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import testing.EffectRig;

/**
 * Each colour effect of the colour wheel, set up as the wheel sets it up, run by the effect loop on patched RGB
 * fixtures. Two instances on two fixture sets run side by side: with the same settings they light the same colours
 * (the shuffle in its own random order), and changing a control the wheel shows (speed, size, fade, phase; -1 hides one)
 * on one of them changes what it lights.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class BaseEffectTest {
    private static final int[] PALETTE = {Color.RED, Color.GREEN, Color.BLUE};

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> effects() {
        // static patterns: the palette laid out over the four fixtures, else null (animated)
        return Arrays.asList(new Object[][]{{"chase", null}, {"fade", null}, {"shuffle", null}, {"symmetric", null},
                {"reversed symmetric", null}, {"pulse chase", null}, {"slide", null}, {"cycle", "G B R G"},
                {"blend", "R G G B"}});
    }

    private final String name;
    private final String layout;
    private List<Fixture> fixtures;

    public BaseEffectTest(String name, String layout) {
        this.name = name;
        this.layout = layout;
    }

    private BaseEffect create() {
        switch (name) {
            case "chase": return new ChaseEffect();
            case "fade": return new FadeEffect();
            case "shuffle": return new ShuffleEffect();
            case "symmetric": return new SymmetricEffect();
            case "reversed symmetric": return new ReversedSymmetricEffect();
            case "pulse chase": return new PulseChaseEffect();
            case "slide": return new SlideEffect();
            case "cycle": return new CycleEffect();
            default: return new BlendEffect();
        }
    }

    @Before
    public void setUp() throws Exception {
        EffectRig.quiet();
        fixtures = EffectRig.patch(EffectRig.library("RGB"), 0, 8);
        EffectRig.startLoop();
    }

    @After
    public void tearDown() {
        EffectRig.clear();
    }

    @Test
    public void changesColourChannelsOverTimeFollowingItsControls() {
        List<List<String>> same = runTwins(null);
        assertEquals(same.get(0), same.get(1));
        if (layout == null) {
            assertTrue(new HashSet<>(same.get(0)).size() > 3);
        } else {
            assertEquals(Collections.singleton(layout), new HashSet<>(same.get(2)));
        }
        for (String control : new String[]{"speed", "size", "fade", "phase"}) {
            if (get(create(), control) != -1) {
                List<List<String>> changed = runTwins(control);
                assertNotEquals(control, changed.get(0), changed.get(1));
            }
        }
    }

    /** Frames of two instances, the second with the control changed (the shuffle's sorted), and the first's in order. */
    private List<List<String>> runTwins(String control) {
        BaseEffect a = create(), b = create();
        if (control != null) {
            float value = get(b, control);
            set(b, control, control.equals("speed") ? value / 2 : value < 50 ? 90 : 20);
        }
        start(a, fixtures.subList(0, 4));
        start(b, fixtures.subList(4, 8));
        List<List<String>> frames = Arrays.asList(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        for (int i = 0; i < 40; i++) {
            EffectRig.frame(40);
            frames.get(0).add(colours(fixtures.subList(0, 4), name.equals("shuffle")));
            frames.get(1).add(colours(fixtures.subList(4, 8), name.equals("shuffle")));
            frames.get(2).add(colours(fixtures.subList(0, 4), false));
        }
        a.stop();
        b.stop();
        return frames;
    }

    /** As the colour wheel starts an effect (patterns with their dynamic colours enabled). */
    private void start(BaseEffect effect, List<Fixture> on) {
        effect.setFixtures(new ArrayList<>(on));
        effect.setDynamicColors(PALETTE);
        effect.setStaticColors(new int[0]);
        if (layout != null) {
            effect.setDynamicColorsEnabled(true);
        }
        effect.trigger(-1);
    }

    private static String colours(List<Fixture> on, boolean sorted) {
        List<String> colours = new ArrayList<>();
        for (Fixture fixture : on) {
            int rgb = Color.rgb(EffectRig.dmx(fixture, 0), EffectRig.dmx(fixture, 1), EffectRig.dmx(fixture, 2));
            colours.add(rgb == Color.RED ? "R" : rgb == Color.GREEN ? "G" : rgb == Color.BLUE ? "B"
                    : Integer.toHexString(rgb));
        }
        if (sorted) {
            Collections.sort(colours);
        }
        return String.join(" ", colours);
    }

    private static float get(BaseEffect effect, String control) {
        switch (control) {
            case "speed": return effect.getSpeed();
            case "size": return effect.getSize();
            case "fade": return effect.getFade();
            default: return effect.getPhase();
        }
    }

    private static void set(BaseEffect effect, String control, float value) {
        switch (control) {
            case "speed": effect.setSpeed(value); break;
            case "size": effect.setSize(value); break;
            case "fade": effect.setFade(value); break;
            default: effect.setPhase(value);
        }
    }
}
