package app.channels;

import static org.junit.Assert.assertEquals;

import app.calibration.Fixture;
import app.channel.Preset;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import managers.ChannelManager;
import managers.DimmerManager;
import managers.ManagerType;
import managers.PrismManager;
import managers.RangeChannelManager;
import managers.ShutterManager;
import managers.SmokeManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.EffectRig;

/**
 * The live controls of a fixture patched from a library file (testing/FX.ssl2: shutter, prism rotation, gobo rotation,
 * iris, frost, white, smoke, 16-bit zoom, plain dimmer), driven through their channel managers as the live screen drives
 * them: each level lands inside the range of the channel's preset.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseControllerTest {
    private Fixture fx;

    @Before
    public void setUp() throws Exception {
        EffectRig.quiet();
        EffectRig.patch(EffectRig.library("RGB"), 0, 1);
        fx = EffectRig.patch(EffectRig.testLibrary("FX"), 0, 1).get(0);
    }

    @After
    public void tearDown() {
        EffectRig.clear();
    }

    @Test
    public void levelsMapIntoThePresetRanges() {
        // smoke idles on its default preset from the patch on
        assertEquals(10, EffectRig.dmx(fx, 6));

        // the strobe slider (LeftFragment) scales into the strobe preset 20..199; off opens the shutter (open = 15)
        ShutterManager shutter = (ShutterManager) ChannelManager.getManager(ManagerType.MANAGER_SHUTTER_CHANNELS);
        List<Integer> shutterValues = new ArrayList<>();
        shutter.setLevel(65025);
        shutterValues.add(EffectRig.dmx(fx, 0));
        shutter.setLevel(128 * 255);
        shutterValues.add(EffectRig.dmx(fx, 0));
        shutter.release();
        shutterValues.add(EffectRig.dmx(fx, 0));
        assertEquals(Arrays.asList(199, 109, 15), shutterValues);

        // the prism and gobo buttons (MiddleFragment) turn 0..255 into rotation speeds inside 10..255
        PrismManager prism = (PrismManager) ChannelManager.getManager(ManagerType.MANAGER_PRISM_ROT_CHANNELS);
        RangeChannelManager gobo = (RangeChannelManager) ChannelManager.getManager(ManagerType.MANAGER_GOBO_ROT_CHANNELS);
        prism.setPrismLevel(128 * 255);
        gobo.setLevel(255 * 255);
        assertEquals(Arrays.asList(132, 255), Arrays.asList(EffectRig.dmx(fx, 1), EffectRig.dmx(fx, 2)));
        gobo.clearLevel();
        assertEquals(0, EffectRig.dmx(fx, 2));

        // the iris button: its preset runs backwards (param 100 -> 0), so more iris gives lower DMX
        ChannelManager iris = ChannelManager.getManager(ManagerType.MANAGER_IRIS_CHANNELS);
        List<Integer> irisValues = new ArrayList<>();
        for (int value : new int[]{0, 128, 255}) {
            iris.setValue((int) ((value + 0.5) * 255.0));
            irisValues.add(EffectRig.dmx(fx, 3));
        }
        assertEquals(Arrays.asList(199, 99, 0), irisValues);

        // frost: a preset button puts the channel on the preset's default; the white fader takes the level
        BaseController frost = (BaseController) fx.getControllers(ControllerType.CONTROLLER_FROST_CHANNELS).get(0);
        frost.applyEffectValue((Preset) fx.getChannels().get(4).getInfo().getPresets().get(1));
        ChannelManager.getManager(ManagerType.MANAGER_EXTRA_COLOR_CHANNELS).setValue(128 * 255);
        assertEquals(Arrays.asList(200, 128), Arrays.asList(EffectRig.dmx(fx, 4), EffectRig.dmx(fx, 5)));

        // the smoke button: full smoke while held, back to idle on release
        SmokeManager smoke = (SmokeManager) ChannelManager.getManager(ManagerType.MANAGER_SMOKE_CHANNELS);
        smoke.startSmoke();
        int held = EffectRig.dmx(fx, 6);
        smoke.stopSmoke();
        assertEquals(Arrays.asList(250, 10), Arrays.asList(held, EffectRig.dmx(fx, 6)));

        // a 16-bit zoom level splits into coarse and fine bytes; a plain 8-bit dimmer restores to full
        ChannelManager.getManager(ManagerType.MANAGER_ZOOM_CHANNELS).setValue(0x8040);
        ((DimmerManager) ChannelManager.getManager(ManagerType.MANAGER_DIMMER_CHANNELS)).reset(65025);
        assertEquals(Arrays.asList(0x80, 0x40, 255), Arrays.asList(EffectRig.dmx(fx, 7), EffectRig.dmx(fx, 8),
                EffectRig.dmx(fx, 9)));
    }
}
