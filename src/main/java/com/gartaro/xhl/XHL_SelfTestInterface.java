package com.gartaro.xhl;

/**
 * The self test of a device.
 */
public class XHL_SelfTestInterface extends XHL_Interface {

    public XHL_SelfTestInterface(long jinterface) {
        super(jinterface);
    }
}
