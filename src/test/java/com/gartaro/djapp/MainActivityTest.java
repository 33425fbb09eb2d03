package com.gartaro.djapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testutil.AppLauncher.await;

import com.gartaro.mydmxgo.R;
import com.gartaro.xhl.XHL;
import com.gartaro.xhl.declaration.NativeDmxUniverse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.calibration.DmxChannel;
import app.calibration.Fixture;
import testing.EffectRig;
import testutil.AppLauncher;
import testutil.Interfaces;
import testutil.NewProcess;

/** The DMX output: the timer's frames, built from the patched fixtures' channels, reach the open interface. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        NewProcess.start();
    }

    @After
    public void tearDown() {
        Fixture.removeAll();
        XHL.destroyInstance();
    }

    @Test
    public void dmxClockFramesCarryTheChannelValuesToTheOpenInterface() throws Exception {
        MainActivity main = AppLauncher.startMain().get();
        assertTrue(await(() -> Interfaces.settled(main)));
        Interfaces.plug("D4", "2.0");
        Interfaces.tap(main, R.id.menu_item_refresh);
        assertTrue(await(() -> main.getDevice() != null && main.getDevice().isOpen()));

        Fixture dimmer = Fixture.createWithMode("Dimmer", EffectRig.library("single channel"), 0, 0, 99);
        Fixture other = Fixture.createWithMode("Dimmer 2", EffectRig.library("single channel"), 0, 0, 300);
        ((DmxChannel) dimmer.getChannels().get(0)).setValueAndSend(200);
        ((DmxChannel) other.getChannels().get(0)).setValueAndSend(17);

        int[][] frame = new int[1][];
        assertTrue(await(() -> (frame[0] = NativeDmxUniverse.getLastFrame("DASUSB:D4", 0)) != null
                && frame[0][99] == 200 && frame[0][300] == 17));
        assertEquals(512, frame[0].length);
        for (int value : frame[0]) {
            assertTrue(value >= 0 && value <= 255);
        }
    }
}
