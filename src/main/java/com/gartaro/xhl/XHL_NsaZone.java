package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeNsaZone;

/**
 * A zone of an NSA show: the channels it covers (one flag per channel) and its category.
 */
public class XHL_NsaZone {

    long jNsaZoneHandle;

    public XHL_NsaZone(long jNsaShowHandle, boolean[] showFlags, String categoryName) {
        jNsaZoneHandle = NativeNsaZone.jCreateZone(jNsaShowHandle, showFlags, categoryName);
    }

    public void deleteZone() {
        NativeNsaZone.jDeleteZone(jNsaZoneHandle);
        jNsaZoneHandle = 0;
    }
}
