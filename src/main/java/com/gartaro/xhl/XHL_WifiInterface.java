package com.gartaro.xhl;

/**
 * The Wi-Fi side of a device.
 */
public class XHL_WifiInterface extends XHL_Interface {

    public XHL_WifiInterface(long jinterface) {
        super(jinterface);
    }
}
