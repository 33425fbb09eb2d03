package com.gartaro.xhl;

import android.content.Context;
import android.hardware.usb.UsbManager;

/**
 * What the application asks of the library, given to XHL.setSoftware: the buses to use, how
 * enumeration treats devices, and the Android context and USB manager the USB bus works with. The
 * library reads it; the application only implements it.
 */
public abstract class XHL_SoftwareProfile {

    protected abstract boolean shouldPerformServerDataBaseNapTest();

    protected abstract boolean getBusSupport(XHL_Bus.BusType busType);

    protected abstract boolean updateDeviceListOnManualChange(XHL_Bus.BusType busType);

    protected abstract boolean enumerateCloseAllDevices();

    protected abstract boolean enumerateUsedDevice();

    protected abstract boolean canPartialOpenWrongDongleDevice();

    protected abstract boolean shouldPerformLocaldatabaseNapTest();

    protected abstract boolean shouldBeDeletedByXHL();

    protected abstract Context getContext();

    protected abstract UsbManager getUsbManager();

    protected abstract boolean enumerateWrongNapDevice();
}
