package com.gartaro.xhl;

/**
 * The firmware of a device.
 */
public class XHL_FirmwareManagementInterface extends XHL_Interface {

    public XHL_FirmwareManagementInterface(long jinterface) {
        super(jinterface);
    }
}
