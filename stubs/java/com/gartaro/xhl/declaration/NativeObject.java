/*
 * STAND-IN for the JNI entry point of com.gartaro.xhl.XHL_Object in libXHardwareLibrary.so (see
 * NativeLayer): an error set by the Java USB classes becomes the library's last error.
 */
package com.gartaro.xhl.declaration;

public final class NativeObject {

    private NativeObject() {
    }

    public static void jXHL_SetError(int errorCode) {
        NativeLayer.setError(errorCode, null);
    }
}
