/*
 * STAND-IN for the JNI entry points of com.gartaro.xhl.XHL_AndroidUsbBus in
 * libXHardwareLibrary.so (see NativeLayer). The Java bus finds GartaRo (vendor 0x6244) devices in
 * Android's UsbManager and hands each one over with its XHL_AndroidUsbTransfert; here each becomes
 * a BT_DasUsb device with one DMX universe, a USB, a dongle and a Sushi interface (the card can hold a
 * software licence and be registered to a user's account; it holds no licence). A device whose firmware
 * (USB bcdDevice) is older than 1.0 is reported with SS_SupportedButTooOldFirmware and refuses to
 * open with XHL_Error_XHL_FirmwareTooOld.
 */
package com.gartaro.xhl.declaration;

import android.hardware.usb.UsbDevice;

import com.gartaro.xhl.XHL_AndroidUsbBus;
import com.gartaro.xhl.XHL_AndroidUsbTransfert;
import com.gartaro.xhl.XHL_Device;

public final class NativeAndroidUsbBus {

    private static final String DEFAULT_NAME = "DAS USB DMX interface";

    private NativeAndroidUsbBus() {
    }

    public static long jcreateUsbBus(XHL_AndroidUsbBus bus) {
        NativeLayer.Library library = NativeLayer.library;
        if (library != null)
            library.usbBus = bus;
        return NativeLayer.put(bus);
    }

    public static void jclearUsbBusInstance() {
        NativeLayer.Library library = NativeLayer.library;
        if (library != null)
            library.usbBus = null;
    }

    /** A device plugged in while the library runs: added and announced as arrived. */
    public static void jandroidUsbTransfertArrive(long bus, XHL_AndroidUsbTransfert transfert, String deviceName, String serial) {
        NativeLayer.Library library = NativeLayer.library;
        if (library == null || library.findUsb(deviceName) != null)
            return;
        NativeLayer.Device device = usbDevice(transfert, serial);
        if (library.add(device))
            library.fireArrival(device);
    }

    /** A device already plugged in, found while enumerating. */
    public static void jaddAndroidUsbTransfert(long bus, XHL_AndroidUsbTransfert transfert, String deviceName, String serial) {
        NativeLayer.Library library = NativeLayer.library;
        if (library == null || library.findUsb(deviceName) != null)
            return;
        library.add(usbDevice(transfert, serial));
    }

    public static void jandroidUsbTransfertLeft(long bus, String deviceName) {
        NativeLayer.Library library = NativeLayer.library;
        NativeLayer.Device device = library != null ? library.findUsb(deviceName) : null;
        if (device == null)
            return;
        library.remove(device, true);
    }

    private static NativeLayer.Device usbDevice(XHL_AndroidUsbTransfert transfert, String serial) {
        UsbDevice usb = transfert.getUsbDevice();
        String name = usb.getProductName() != null && !usb.getProductName().isEmpty() ? usb.getProductName() : DEFAULT_NAME;
        String id = serial != null && !serial.isEmpty() ? serial : usb.getDeviceName();
        NativeLayer.Device device = new NativeLayer.Device("DASUSB:" + id, name, name,
                XHL_Device.XHL_DeviceTypeId.XHL_Unknown.getValue(), NativeLayer.BT_DAS_USB,
                NativeLayer.IT_USB, NativeLayer.IT_DMX_IO, NativeLayer.IT_DONGLE, NativeLayer.IT_SUSHI);
        device.usbDevice = usb;
        device.usbTransfert = transfert;
        device.universes.add(new NativeLayer.Universe(device, 0, 0));
        if (firmwareVersion(usb) < NativeLayer.MIN_FIRMWARE_VERSION)
            device.supportState = NativeLayer.SS_TOO_OLD_FIRMWARE;
        transfert.setCppObject(device.handle);
        return device;
    }

    /** bcdDevice as "major.minor"; a device that reports none counts as up to date. */
    private static double firmwareVersion(UsbDevice usb) {
        try {
            return Double.parseDouble(usb.getVersion());
        } catch (Exception e) {
            return Double.MAX_VALUE;
        }
    }
}
