package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.view.Menu;
import android.view.MenuItem;

import com.gartaro.mydmxgo.R;
import com.gartaro.xhl.XHL;
import com.google.android.material.navigation.NavigationView;

import app.core.DeviceManager;
import app.device.NavDrawerHandler;

/**
 * The host's part of the DMX interfaces: a DAS USB interface (vendor 0x6244) plugged into Robolectric's UsbManager,
 * unplugged with the system's broadcast; and the drawer's interface list as the user sees it.
 */
public final class Interfaces {
    private static int nextAddress = 2;

    private Interfaces() {
    }

    /** A DAS USB interface with this serial and firmware ("major.minor"), plugged in with permission granted. */
    public static UsbDevice plug(String serial, String firmware) {
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/" + String.format("%03d", nextAddress++), 0x6244, 0x0400,
                0, 0, 0, "GartaRo", null, firmware, new UsbConfiguration[0], serial, false, false, false, false, false)
                .build(new IUsbSerialReader.Default() {
                    @Override
                    public String getSerial(String packageName) {
                        return serial;
                    }
                });
        shadowOf(usb()).addOrUpdateUsbDevice(device, true);
        return device;
    }

    /** The system's broadcast for an interface plugged in while the app runs. */
    public static void attached(UsbDevice device) {
        AppLauncher.app().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
    }

    /** Pulls the interface out: gone from the UsbManager, then the system's detach broadcast. */
    public static void unplug(UsbDevice device) {
        shadowOf(usb()).removeUsbDevice(device);
        AppLauncher.app().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
    }

    public static UsbManager usb() {
        return (UsbManager) AppLauncher.app().getSystemService(android.content.Context.USB_SERVICE);
    }

    /** The drawer's "Interfaces" list. */
    public static Menu list(Activity main) {
        return ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().findItem(R.id.menu_item_interfaces).getSubMenu();
    }

    /** The listed interface with this title, or null. */
    public static MenuItem item(Activity main, String title) {
        Menu list = list(main);
        for (int i = 0; i < list.size(); i++) {
            if (title.contentEquals(list.getItem(i).getTitle())) return list.getItem(i);
        }
        return null;
    }

    /**
     * The start is over: the storages are ready (projects listed) and the start's enumeration has reached this drawer.
     * The project storage's ready call starts an enumeration, so the test waits for it before it plugs anything in.
     */
    public static boolean settled(Activity main) {
        NavigationView nav = main.findViewById(R.id.navigation_view);
        DeviceManager.DeviceListener drawer = DeviceManager.Companion.getInstance().getListener();
        return nav.getMenu().findItem(R.id.menu_item_projects).getSubMenu().size() > 1 && !XHL.libXHW().enumerateAsyncIsRunning()
                && drawer instanceof NavDrawerHandler && ((NavDrawerHandler) drawer).getNavigationView() == nav;
    }

    /** Taps an entry of the drawer (the interfaces' refresh, an interface, add virtual node...). */
    public static void tap(Activity main, int itemId) {
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(itemId, 0);
    }
}
