package com.gartaro.xhl;

/**
 * The real-time clock of a device.
 */
public class XHL_RtcInterface extends XHL_Interface {

    public XHL_RtcInterface(long jinterface) {
        super(jinterface);
    }
}
