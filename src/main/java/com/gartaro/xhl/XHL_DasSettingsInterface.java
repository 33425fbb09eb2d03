package com.gartaro.xhl;

/**
 * The stored settings of a DAS device.
 */
public class XHL_DasSettingsInterface extends XHL_Interface {

    public XHL_DasSettingsInterface(long jinterface) {
        super(jinterface);
    }
}
