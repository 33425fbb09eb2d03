package com.gartaro.xhl;

/**
 * The USB connection of a device.
 */
public class XHL_UsbInterface extends XHL_Interface {

    public XHL_UsbInterface(long jinterface) {
        super(jinterface);
    }
}
