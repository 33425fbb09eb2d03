package com.gartaro.xhl;

/**
 * The remote-control inputs of a device.
 */
public class XHL_RemoteControlInterface extends XHL_Interface {

    public XHL_RemoteControlInterface(long jinterface) {
        super(jinterface);
    }
}
