package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeArtNetBusConfiguration;

/**
 * The Art-Net bus: virtual nodes, Art-Net devices given by address rather than found on the
 * network, are added and removed here.
 */
public class XHL_ArtNetBusConfiguration extends XHL_BusConfiguration {

    public XHL_ArtNetBusConfiguration(long jbusConfiguration) {
        super(jbusConfiguration);
    }

    /**
     * The new device is in the library's device list when this returns. Null when the library
     * refuses the node.
     */
    public XHL_Device addVirtualDevice(XHL_HostAddress address, XHL_HostAddress mask) {
        long jdevice = NativeArtNetBusConfiguration.jaddVirtualDevice(jbusConfiguration, address.getCppPtr(), mask.getCppPtr());
        if (jdevice == 0)
            return null;
        return new XHL_Device(jdevice);
    }

    /**
     * A null device (one no longer found by UID) removes nothing.
     */
    public void removeVirtualDevice(XHL_Device device) {
        if (device == null)
            return;
        NativeArtNetBusConfiguration.jremoveVirtualDevice(jbusConfiguration, device.getCppPtr());
    }
}
