/*
 * Checks the DMX output end to end. The channel values of patched fixtures must show up in the
 * frames sent to an open interface and, when sending is switched on in the settings, in UDP
 * packets sent to a local port. setUp starts a new process for each test. tearDown removes all
 * fixtures and destroys the XHL instance, so the next test starts with none patched.
 */
package com.gartaro.djapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testutil.AppLauncher.await;

import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.gartaro.mydmxgo.R;
import com.gartaro.xhl.XHL;
import com.gartaro.xhl.declaration.NativeDmxUniverse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import app.calibration.DmxChannel;
import app.calibration.Fixture;
import app.storage.AppStorage;
import testing.EffectRig;
import testing.LiveStage;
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

    /**
     * Plugs in a simulated interface and refreshes so the app opens it. It then sets two
     * single-channel dimmers and waits until the last frame for that interface carries their
     * values.
     */
    @Test
    public void dmxClockFramesCarryTheChannelValuesToTheOpenInterface() throws Exception {
        MainActivity main = AppLauncher.startMain().get();
        assertTrue(await(() -> Interfaces.settled(main)));
        Interfaces.plug("D4", "2.0");
        Interfaces.tap(main, R.id.menu_item_refresh);
        assertTrue(await(() -> main.getDevice() != null && main.getDevice().isOpen()));

        // The last argument is the start address; 99 and 300 are the frame indexes checked below.
        Fixture dimmer = Fixture.createWithMode("Dimmer", EffectRig.library("single channel"), 0, 0, 99);
        Fixture other = Fixture.createWithMode("Dimmer 2", EffectRig.library("single channel"), 0, 0, 300);
        ((DmxChannel) dimmer.getChannels().get(0)).setValueAndSend(200);
        ((DmxChannel) other.getChannels().get(0)).setValueAndSend(17);

        // A one-element array lets the lambda store the frame it read, since a lambda can only
        // capture effectively final locals.
        int[][] frame = new int[1][];
        assertTrue(await(() -> (frame[0] = NativeDmxUniverse.getLastFrame("DASUSB:D4", 0)) != null
                && frame[0][99] == 200 && frame[0][300] == 17));
        // A full universe has 512 channels, each within a byte's 0..255.
        assertEquals(512, frame[0].length);
        for (int value : frame[0]) {
            assertTrue(value >= 0 && value <= 255);
        }
    }

    /**
     * Switches UDP sending on with the loopback address and checks that a 512-byte packet carries
     * 200 at byte 99. It then switches sending off and checks that nothing arrives within 500 ms.
     */
    @Test
    public void sendOverUdpSendsEachFrameToTheSettingsAddressWhileItIsOn() throws Exception {
        MainActivity main = AppLauncher.startMain().get();
        LiveStage.choose(main, R.id.menu_item_settings);
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat)
                LiveStage.screen(main).getChildFragmentManager().findFragmentById(R.id.pref_container);
        SwitchPreferenceCompat send = settings.findPreference(main.getString(R.string.udp_section_activated_prefs));
        EditTextPreference address = settings.findPreference(main.getString(R.string.udp_section_set_ip_prefs));
        try (DatagramSocket port = new DatagramSocket(AppStorage.UDP_PORT, InetAddress.getByName("127.0.0.1"))) {
            address.setText("127.0.0.1");                               // as the address dialog's OK sets it
            send.performClick();                                        // on
            Fixture dimmer = Fixture.createWithMode("Dimmer", EffectRig.library("single channel"), 0, 0, 99);
            ((DmxChannel) dimmer.getChannels().get(0)).setValueAndSend(200);
            DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
            // A 100 ms timeout keeps each receive inside await short, so polling can try again.
            port.setSoTimeout(100);
            // & 0xFF reads Java's signed byte as 0..255, so it can be compared with 200.
            assertTrue(await(() -> receive(port, packet) && packet.getLength() == 512
                    && (packet.getData()[99] & 0xFF) == 200));

            send.performClick();                                        // off
            // The sleep lets frames already sent arrive; the 1 ms loop drains them before the 500
            // ms wait that must stay empty.
            Thread.sleep(200);
            port.setSoTimeout(1);
            while (receive(port, packet)) {
                // the frames sent before the switch
            }
            port.setSoTimeout(500);
            assertFalse(receive(port, packet));
        }
    }

    /**
     * Returns false on any IOException, and a socket timeout is one, so a timed-out wait counts as
     * no packet.
     */
    private static boolean receive(DatagramSocket port, DatagramPacket packet) {
        try {
            // The length is reset to the full buffer before each receive, because a receive
            // shrinks it to the last packet's size.
            packet.setLength(packet.getData().length);
            port.receive(packet);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
