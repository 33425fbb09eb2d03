package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeEthernetInterface;

/**
 * The network side of a device: its IP address and network mask.
 */
public class XHL_EthernetInterface extends XHL_Interface {

    public XHL_EthernetInterface(long jinterface) {
        super(jinterface);
    }

    /**
     * Null when the device has no address.
     */
    public XHL_HostAddress getLocalNetworkAddress() {
        long jaddress = NativeEthernetInterface.jgetLocalNetworkAddress(jinterface);
        return jaddress == 0 ? null : new XHL_HostAddress(jaddress);
    }

    /**
     * Null when the device has no mask.
     */
    public XHL_HostAddress getNetworkMask() {
        long jmask = NativeEthernetInterface.jgetNetworkMask(jinterface);
        return jmask == 0 ? null : new XHL_HostAddress(jmask);
    }
}
