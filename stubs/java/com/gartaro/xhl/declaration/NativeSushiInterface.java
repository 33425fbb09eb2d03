/*
 * STAND-IN for the JNI entry points of com.gartaro.xhl.XHL_SushiInterface in
 * libXHardwareLibrary.so (see NativeLayer). No Sushi/GFS licence can be had: none is held.
 */
package com.gartaro.xhl.declaration;

public final class NativeSushiInterface {

    private NativeSushiInterface() {
    }

    /** Expiry date of the GFS licence in milliseconds, 0 when there is none. */
    public static long jgetGfsSoftwareDateLicence(long jinterface) {
        return 0;
    }
}
