package com.gartaro.xhl;

/**
 * The files stored on a device.
 */
public class XHL_FileManagerInterface extends XHL_Interface {

    public XHL_FileManagerInterface(long jinterface) {
        super(jinterface);
    }
}
