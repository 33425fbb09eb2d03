package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeNsaTca;

/**
 * A TCA attached to an NSA show for the show's lifetime.
 */
public class XHL_NsaTca {

    long jNsaTcaHandle;

    public XHL_NsaTca(long jNsaShowHandle) {
        jNsaTcaHandle = NativeNsaTca.jCreateTca(jNsaShowHandle);
    }
}
