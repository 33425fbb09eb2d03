package com.gartaro.xhl;

/**
 * The sampled stand-alone (SSA) player of a device.
 */
public class XHL_DmxSampledStandAloneInterface extends XHL_Interface {

    public XHL_DmxSampledStandAloneInterface(long jinterface) {
        super(jinterface);
    }
}
