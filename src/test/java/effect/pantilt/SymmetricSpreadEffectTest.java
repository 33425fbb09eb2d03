/*
 * Patches three moving heads with full-range pan and tilt limits and runs the registry's filter 2
 * on all of them for ten loop frames. It then stops the move and checks that the 16-bit tilt of
 * the first head differs from that of the second.
 */
package effect.pantilt;

import static org.junit.Assert.assertNotEquals;

import android.graphics.RectF;

import app.calibration.Fixture;
import app.channels.ControllerType;
import app.channels.PanTiltEffect;
import app.core.EffectRegistry;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.EffectRig;

/**
 * The symmetric spread on an odd number of heads, at full spread: the outermost head, which has no partner on the
 * other side, still fans out from the middle ones.
 */
@RunWith(RobolectricTestRunner.class)
public class SymmetricSpreadEffectTest {
    @After
    public void tearDown() {
        EffectRig.clear();
    }

    @Test
    public void theUnpairedOuterHeadOfThreeFansOut() throws Exception {
        EffectRig.quiet();
        List<Fixture> heads = EffectRig.patch(EffectRig.library("MOVING HEAD"), 1, 3);
        // Every head gets the same limits, so any tilt difference comes from the move, not from
        // calibration.
        for (Fixture head : heads) {
            ((PanTiltEffect) head.getControllers(ControllerType.CONTROLLER_PAN_TILT_CHANNELS).get(0)).getState()
                    .getLimits().set(new RectF(0, 65025, 65025, 0));
        }
        EffectRig.startLoop();
        Effect move = EffectRegistry.getFilter(2);
        move.setFadeOutPercent(0);
        move.setItems(Fixture.getAllFixtures());
        move.startWithRepeat(-1);
        // Ten 40 ms frames advance the clock by 400 ms.
        for (int frame = 0; frame < 10; frame++) {
            EffectRig.frame(40);
        }
        move.stop();
        move.setFadeOutPercent(50);
        // Tilt is channel 2 (high byte) and channel 3 (low byte): bytes 0x12 and 0x34 give 0x1234,
        // which is 4660.
        int inner = EffectRig.dmx(heads.get(0), 2) << 8 | EffectRig.dmx(heads.get(0), 3);
        int outer = EffectRig.dmx(heads.get(1), 2) << 8 | EffectRig.dmx(heads.get(1), 3);
        assertNotEquals(inner, outer);
    }
}
