/*
 * STAND-IN for the JNI entry points of com.gartaro.xhl.XHL_EthernetInterface in
 * libXHardwareLibrary.so (see NativeLayer): the address and mask of a network device, as host
 * address handles the device owns.
 */
package com.gartaro.xhl.declaration;

public final class NativeEthernetInterface {

    private NativeEthernetInterface() {
    }

    public static long jgetLocalNetworkAddress(long jinterface) {
        NativeLayer.Device device = NativeInterface.device(jinterface);
        return device != null ? device.address : 0;
    }

    public static long jgetNetworkMask(long jinterface) {
        NativeLayer.Device device = NativeInterface.device(jinterface);
        return device != null ? device.mask : 0;
    }
}
