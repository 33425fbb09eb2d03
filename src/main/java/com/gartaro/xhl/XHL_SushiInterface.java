package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeSushiInterface;

import java.util.Date;

/**
 * The software licence (GFS) held by a Sushi device.
 */
public class XHL_SushiInterface extends XHL_Interface {

    public XHL_SushiInterface(long jinterface) {
        super(jinterface);
    }

    /**
     * Null when the device holds no dated licence.
     */
    public GfsSoftware getGfsSoftwareDateLicence() {
        long date = NativeSushiInterface.jgetGfsSoftwareDateLicence(jinterface);
        return date == 0 ? null : new GfsSoftware(new Date(date));
    }
}
