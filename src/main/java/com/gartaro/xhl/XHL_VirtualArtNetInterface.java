package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeVirtualArtNetInterface;

/**
 * The ports of a virtual Art-Net node, which the application defines itself.
 */
public class XHL_VirtualArtNetInterface extends XHL_Interface {

    public XHL_VirtualArtNetInterface(long jinterface) {
        super(jinterface);
    }

    /**
     * Adds a port of the given type that takes Art-Net data in at inAddress (when isInput) and
     * sends it out at outAddress (when isOutput); addresses are 15-bit Art-Net port addresses.
     */
    public boolean addNewPort(XHL_ArtNetInterface.PortType portType, boolean isInput, int inAddress, boolean isOutput, int outAddress) {
        return NativeVirtualArtNetInterface.jaddNewPort(jinterface, portType.getValue(), isInput, inAddress, isOutput, outAddress);
    }
}
