package com.gartaro.xhl;

/**
 * Told of each state change of the device it was added to.
 */
public interface DeviceStateChangeListener {

    void onDeviceStateChange(XHL_Device device, XHL_Device.DeviceState previousState, XHL_Device.DeviceState newState);
}
