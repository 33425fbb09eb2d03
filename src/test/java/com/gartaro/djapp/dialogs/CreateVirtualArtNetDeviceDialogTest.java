/*
 * Tests virtual Art-Net nodes end to end through the main activity. It covers the node dialog and
 * its field checks, the node's drawer entry with its modify and delete popup, and the
 * virtualDevice.xml file in the settings folder that keeps nodes across a restart. It also covers
 * the ArtDmx frames a licensed node sends. Node state is static, so each test starts as a new
 * process: the in-memory node list is emptied and the file store replaced, and the licence count
 * is reset afterwards. The output test listens on a local UDP socket and decodes the Art-Net
 * header of each packet.
 */
package com.gartaro.djapp.dialogs;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static testutil.AppLauncher.await;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.gartaro.djapp.DJApplication;
import com.gartaro.djapp.MainActivity;
import com.gartaro.mydmxgo.R;
import com.gartaro.xhl.XHL;
import com.gartaro.xhl.declaration.NativeDongleInterface;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.calibration.DmxChannel;
import app.calibration.Fixture;
import app.core.ArtNetDevice;
import app.core.DeviceManager;
import app.device2.DeviceFileStore;
import app.device2.StorageListener;
import testing.EffectRig;
import testutil.AppLauncher;
import testutil.Interfaces;
import testutil.NewProcess;

/** Virtual Art-Net nodes: the dialog, the drawer's entry and its popup, the devices file, the node's output. */
@RunWith(RobolectricTestRunner.class)
public class CreateVirtualArtNetDeviceDialogTest {

    @Before
    public void setUp() {
        NewProcess.start();
        newProcess();
    }

    @After
    public void tearDown() {
        // The licence count is static; putting it back to zero keeps a licence granted in one test
        // from reaching another.
        NativeDongleInterface.artNetLicences = 0;
        Fixture.removeAll();
        XHL.destroyInstance();
    }

    /** As a new process starts: no node in memory, the devices file store of this app's folder (both static). */
    private static void newProcess() {
        // Emptying the static list drops every node held in memory, so nodes can come back only
        // from the file.
        ArtNetDevice.devices.clear();
        // deviceStore is a static field reached by reflection. The replacement store gets the old
        // store's first listener, so its storage events reach the same listener as before; the old
        // store must have at least one listener.
        DeviceFileStore old = ReflectionHelpers.getStaticField(ArtNetDevice.class, "deviceStore");
        ReflectionHelpers.setStaticField(ArtNetDevice.class, "deviceStore", new DeviceFileStore((StorageListener) old.getListeners().get(0)));
    }

    private static CreateVirtualArtNetDeviceDialog dialog(Activity main) {
        // Idling the main looper lets a pending dialog transaction run before the lookup, which
        // gives null if no such dialog is attached.
        shadowOf(Looper.getMainLooper()).idle();
        return (CreateVirtualArtNetDeviceDialog) main.getFragmentManager().findFragmentByTag(CreateVirtualArtNetDeviceDialog.dialogClassName);
    }

    private static EditText field(CreateVirtualArtNetDeviceDialog dialog, int id) {
        return dialog.getView().findViewById(id);
    }

    private static Button ok(CreateVirtualArtNetDeviceDialog dialog) {
        return dialog.getView().findViewById(R.id.create_artnet_device_dialog_fragment_btn_positive);
    }

    private static void fill(CreateVirtualArtNetDeviceDialog dialog, String name, String ip, String mask, String universe) {
        field(dialog, R.id.create_artnet_device_dialog_fragment_et_name).setText(name);
        field(dialog, R.id.create_artnet_device_dialog_fragment_et_address).setText(ip);
        field(dialog, R.id.create_artnet_device_dialog_fragment_et_mask).setText(mask);
        // The port field holds the universe number.
        field(dialog, R.id.create_artnet_device_dialog_fragment_et_port).setText(universe);
    }

    private static void addNode(MainActivity main, String name) throws Exception {
        Interfaces.tap(main, R.id.menu_item_add_virtual);
        CreateVirtualArtNetDeviceDialog dialog = dialog(main);
        // A loopback address and mask with universe 300, which the output test later finds in the
        // packet header.
        fill(dialog, name, "127.0.0.1", "255.0.0.0", "300");
        ok(dialog).performClick();
        assertTrue(await(() -> Interfaces.item(main, name) != null));
    }

    /** Opens the popup of a node's entry (its action view) and picks a choice in it. */
    private static void choose(Activity main, String node, int choice) {
        Interfaces.item(main, node).getActionView().performClick();
        PopupWindow popup = shadowOf(AppLauncher.app()).getLatestPopupWindow();
        // Here the popup's content view is itself the ListView, so it is cast rather than
        // searched.
        ListView list = (ListView) popup.getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (main.getString(choice).contentEquals(((MenuItem) list.getAdapter().getItem(i)).getTitle())) {
                // Clicks with the adapter's own item id, then idles the looper so the choice acts
                // before the caller goes on.
                list.performItemClick(list, i, list.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no " + main.getString(choice));
    }

    private static String devicesFile() throws Exception {
        File file = new File(DJApplication.instance.getSettingsPath(), "virtualDevice.xml");
        // An absent file reads as an empty string, so contains checks return false instead of
        // throwing.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), UTF_8) : "";
    }

    /**
     * A node is added and written to the file, read back after a simulated restart and a refresh,
     * renamed, then deleted, with the file checked at each step.
     */
    @Test
    public void aNodeIsListedSavedBackAfterARestartModifiedAndDeletedFromItsPopup() throws Exception {
        ActivityController<MainActivity> first = AppLauncher.startMain();
        assertTrue(await(() -> Interfaces.settled(first.get())));
        addNode(first.get(), "Node");
        assertTrue(devicesFile().contains("DEVICENAME=\"Node\""));

        first.pause().stop().destroy();
        // The static state is reset as at a new process before the second activity starts, so Node
        // must come back from the file.
        newProcess();
        MainActivity main = AppLauncher.startMain().get();
        assertTrue(await(() -> Interfaces.settled(main)));
        Interfaces.tap(main, R.id.menu_item_refresh);
        assertTrue(await(() -> Interfaces.item(main, "Node") != null));

        choose(main, "Node", R.string.menu_action_modify);
        CreateVirtualArtNetDeviceDialog dialog = dialog(main);
        // The modify dialog is filled from the stored node: address, mask and universe as entered
        // in addNode.
        assertEquals("127.0.0.1", field(dialog, R.id.create_artnet_device_dialog_fragment_et_address).getText().toString());
        assertEquals("255.0.0.0", field(dialog, R.id.create_artnet_device_dialog_fragment_et_mask).getText().toString());
        assertEquals("300", field(dialog, R.id.create_artnet_device_dialog_fragment_et_port).getText().toString());
        field(dialog, R.id.create_artnet_device_dialog_fragment_et_name).setText("Stage");
        ok(dialog).performClick();
        assertTrue(await(() -> Interfaces.item(main, "Stage") != null && Interfaces.item(main, "Node") == null));
        assertTrue(devicesFile().contains("DEVICENAME=\"Stage\""));
        // Renaming replaces the node in the file rather than adding a second one.
        assertFalse(devicesFile().contains("\"Node\""));

        choose(main, "Stage", R.string.menu_action_delete);
        AppLauncher.answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(await(() -> Interfaces.item(main, "Stage") == null));
        // After deletion, no DEVICE element is left in the file.
        assertFalse(devicesFile().contains("<DEVICE "));
    }

    @Test
    public void okStaysDisabledForAnEmptyNameOrAnInvalidAddressOrMask() throws Exception {
        MainActivity main = AppLauncher.startMain().get();
        Interfaces.tap(main, R.id.menu_item_add_virtual);
        CreateVirtualArtNetDeviceDialog dialog = dialog(main);
        assertFalse(ok(dialog).isEnabled());
        fill(dialog, "Node", "192.168.1.20", "255.255.255.0", "0");
        assertTrue(ok(dialog).isEnabled());
        // Each row is a field, a value that must disable OK, and the valid value put back
        // afterwards, so only one field is wrong at a time. The rows cover an empty or blank name,
        // an address with three parts or an octet of 256, a mask with five parts or none, and an
        // empty universe.
        Object[][] wrong = {
                {R.id.create_artnet_device_dialog_fragment_et_name, "", "Node"},
                {R.id.create_artnet_device_dialog_fragment_et_name, "  ", "Node"},
                {R.id.create_artnet_device_dialog_fragment_et_address, "192.168.1", "192.168.1.20"},
                {R.id.create_artnet_device_dialog_fragment_et_address, "192.168.1.256", "192.168.1.20"},
                {R.id.create_artnet_device_dialog_fragment_et_mask, "255.255.255.0.0", "255.255.255.0"},
                {R.id.create_artnet_device_dialog_fragment_et_mask, "", "255.255.255.0"},
                {R.id.create_artnet_device_dialog_fragment_et_port, "", "0"},
        };
        for (Object[] w : wrong) {
            field(dialog, (Integer) w[0]).setText((String) w[1]);
            assertFalse(w[1] + " accepted", ok(dialog).isEnabled());
            field(dialog, (Integer) w[0]).setText((String) w[2]);
            assertTrue(ok(dialog).isEnabled());
        }

        // a universe that is no number passes the button, but makes no node
        field(dialog, R.id.create_artnet_device_dialog_fragment_et_port).setText("abc");
        ok(dialog).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ArtNetDevice.devices.isEmpty());
        assertNull(Interfaces.item(main, "Node"));
    }

    /**
     * Without a licence, choosing the node shows the purchase toast and connects no device. With
     * one licence granted and carried by a newly plugged interface, choosing it again connects a
     * virtual Art-Net interface, whose frames are read off a local socket.
     */
    @Test
    public void anUnlicensedNodeShowsThePurchaseMessageALicensedOneSendsArtDmx() throws Exception {
        MainActivity main = AppLauncher.startMain().get();
        assertTrue(await(() -> Interfaces.settled(main)));
        addNode(main, "Node");
        Interfaces.tap(main, Interfaces.item(main, "Node").getItemId());
        assertTrue(await(() -> main.getString(R.string.art_net_purchase_mandatory).equals(ShadowToast.getTextOfLatestToast())));
        assertNull(main.getDevice());

        // the licence bought: the DAS interface plugged in now carries it
        NativeDongleInterface.artNetLicences = 1;
        Interfaces.attached(Interfaces.plug("E5", "2.0"));
        assertTrue(await(() -> DeviceManager.Companion.getInstance().isArtNetAuthorized()));
        try (DatagramSocket node = new DatagramSocket(new InetSocketAddress("127.0.0.1", 6454))) {
            node.setSoTimeout(5000);
            Interfaces.tap(main, Interfaces.item(main, "Node").getItemId());
            assertTrue(await(() -> main.getDevice() != null && main.getDevice().getInterface_VirtualArtNet() != null));
            Fixture dimmer = Fixture.createWithMode("Dimmer", EffectRig.library("single channel"), 0, 0, 5);
            ((DmxChannel) dimmer.getChannels().get(0)).setValueAndSend(200);

            // 600 bytes leave room for a full frame of 18 header bytes and 512 channel bytes.
            byte[] data = new byte[600];
            DatagramPacket packet = new DatagramPacket(data, data.length);
            // Frames keep arriving, and those sent before the value reached the output carry an
            // older one, so packets are read until data byte 5 holds 200.
            do {
                node.receive(packet);
                // Every packet is checked. Its first 8 bytes must be the Art-Net ID, and its
                // opcode, read little-endian from bytes 8 and 9, must be 0x5000 (ArtDmx). The
                // universe comes from bytes 14 and 15 with the high byte's top bit masked off: 300
                // is 0x012C, so byte 14 is 0x2C and byte 15 is 0x01.
                assertEquals("Art-Net\0", new String(data, 0, 8, US_ASCII));
                assertEquals(0x5000, (data[8] & 0xff) | (data[9] & 0xff) << 8);
                assertEquals(300, (data[14] & 0xff) | (data[15] & 0x7f) << 8);
                // The length is the 18-byte header plus all 512 channels.
                assertEquals(18 + 512, packet.getLength());
            } while ((data[18 + 5] & 0xff) != 200);
        }
    }
}
