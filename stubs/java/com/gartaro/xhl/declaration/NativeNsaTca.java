/*
 * STAND-IN for the JNI entry point of com.gartaro.xhl.XHL_NsaTca in libXHardwareLibrary.so (see
 * NativeLayer): a TCA attached to an NSA show.
 */
package com.gartaro.xhl.declaration;

public final class NativeNsaTca {

    private NativeNsaTca() {
    }

    public static long jCreateTca(long show) {
        return NativeLayer.put(new long[]{show});
    }
}
