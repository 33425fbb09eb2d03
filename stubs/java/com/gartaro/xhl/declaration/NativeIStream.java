/*
 * STAND-IN for the JNI entry point of com.gartaro.xhl.XHL_IStream in libXHardwareLibrary.so (see
 * NativeLayer): a stream reading a stream buffer.
 */
package com.gartaro.xhl.declaration;

public final class NativeIStream {

    private NativeIStream() {
    }

    public static long jIStream(long streamBuffer) {
        return NativeLayer.put(new long[]{streamBuffer});
    }
}
