package com.gartaro.xhl;

/**
 * The computed stand-alone (CSA) player of a device.
 */
public class XHL_DmxComputedStandAloneInterface extends XHL_Interface {

    public XHL_DmxComputedStandAloneInterface(long jinterface) {
        super(jinterface);
    }
}
