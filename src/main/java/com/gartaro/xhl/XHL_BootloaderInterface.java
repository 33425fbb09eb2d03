package com.gartaro.xhl;

/**
 * The bootloader of a device.
 */
public class XHL_BootloaderInterface extends XHL_Interface {

    public XHL_BootloaderInterface(long jinterface) {
        super(jinterface);
    }
}
