package com.gartaro.xhl;

/**
 * Told when a device arrives, leaves, or the library's device list changes.
 */
public interface CallBackHotPlug {

    void onDeviceArrival(XHL_Device device, XHL_Bus.SupportState supportState, XHL_Bus.BusType busType, String uid, String uidForDisplay);

    void onDeviceLeft(XHL_Device device, XHL_Bus.BusType busType);

    void onDeviceListChanged();
}
