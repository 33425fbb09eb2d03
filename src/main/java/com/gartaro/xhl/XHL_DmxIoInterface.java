package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeDmxIoInterface;

/**
 * The DMX ports of a device, one universe each.
 */
public class XHL_DmxIoInterface extends XHL_Interface {

    public XHL_DmxIoInterface(long jinterface) {
        super(jinterface);
    }

    public int getUniversesCount() {
        return NativeDmxIoInterface.jgetUniversesCount(jinterface);
    }

    /**
     * Index runs from 0 to getUniversesCount() - 1.
     */
    public XHL_DmxUniverse getDmxUniverse(int index) {
        return new XHL_DmxUniverse(NativeDmxIoInterface.jgetDmxUniverse(jinterface, index));
    }
}
