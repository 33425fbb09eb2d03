package effect.pantilt;

import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import app.calibration.Fixture;
import app.channels.ControllerType;
import app.channels.PanTiltEffect;
import app.core.EffectRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import testing.EffectRig;

/**
 * Each move of the move wheel (EffectRegistry.filters, the wheel's order), started as the move wheel starts it, on three
 * moving heads (16-bit pan and tilt) calibrated to different limits, two of them on a flipped axis: every frame keeps
 * pan and tilt inside each head's limits, and the axes the move drives change over time on every head.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class EffectTest {
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> moves() {
        // name, filter index, drives pan, drives tilt
        return Arrays.asList(new Object[][]{{"spread", 0, true, true}, {"sweep", 1, true, false},
                {"symmetric spread", 2, true, false}, {"random scatter", 3, true, true}, {"wave", 4, true, true},
                {"random circle", 5, true, true}, {"split reverse", 6, false, true}, {"bounce", 7, false, true}});
    }

    private static final RectF[] LIMITS = {new RectF(10000, 50000, 40000, 20000), new RectF(60000, 45000, 30000, 5000),
            new RectF(5000, 10000, 55000, 40000)};

    private final int index;
    private final boolean pans, tilts;

    public EffectTest(String name, int index, boolean pans, boolean tilts) {
        this.index = index;
        this.pans = pans;
        this.tilts = tilts;
    }

    @Before
    public void setUp() {
        EffectRig.quiet();
    }

    @After
    public void tearDown() {
        EffectRig.clear();
    }

    @Test
    public void movesPanAndTiltInsideTheCalibrationLimits() throws Exception {
        List<Fixture> heads = EffectRig.patch(EffectRig.library("MOVING HEAD"), 1, 3);
        for (int i = 0; i < heads.size(); i++) {
            ((PanTiltEffect) heads.get(i).getControllers(ControllerType.CONTROLLER_PAN_TILT_CHANNELS).get(0)).getState()
                    .getLimits().set(LIMITS[i]);
        }
        EffectRig.startLoop();
        Effect move = EffectRegistry.getFilter(index);
        move.setItems(Fixture.getAllFixtures());
        move.startWithRepeat(-1);

        List<Set<Integer>> pan = new ArrayList<>(), tilt = new ArrayList<>();
        for (int i = 0; i < heads.size(); i++) {
            pan.add(new HashSet<>());
            tilt.add(new HashSet<>());
        }
        for (int frame = 0; frame < 150; frame++) {             // 6 s: the random moves take a dozen steps
            EffectRig.frame(40);
            for (int i = 0; i < heads.size(); i++) {
                int p = EffectRig.dmx(heads.get(i), 0) << 8 | EffectRig.dmx(heads.get(i), 1);
                int t = EffectRig.dmx(heads.get(i), 2) << 8 | EffectRig.dmx(heads.get(i), 3);
                RectF limits = LIMITS[i];
                assertTrue("head " + i + " pan " + p, p >= Math.min(limits.left, limits.right)
                        && p <= Math.max(limits.left, limits.right));
                assertTrue("head " + i + " tilt " + t, t >= Math.min(limits.top, limits.bottom)
                        && t <= Math.max(limits.top, limits.bottom));
                pan.get(i).add(p);
                tilt.get(i).add(t);
            }
        }
        move.stop();
        for (int i = 0; i < heads.size(); i++) {
            assertTrue("head " + i + " pan moves", !pans || pan.get(i).size() > 2);
            assertTrue("head " + i + " tilt moves", !tilts || tilt.get(i).size() > 2);
        }
    }
}
