package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeDongleInterface;

/**
 * The licence dongle of a device: its product name and how many Art-Net nodes it allows.
 */
public class XHL_DongleInterface extends XHL_Interface {

    public XHL_DongleInterface(long jinterface) {
        super(jinterface);
    }

    public String getProductName() {
        return NativeDongleInterface.jgetProductName(jinterface);
    }

    /**
     * 0 when the dongle carries no Art-Net licence.
     */
    public int getMaxArtNetAutorized() {
        return NativeDongleInterface.jgetMaxArtNetAutorized(jinterface);
    }
}
