/*
 * STAND-IN for the JNI entry point of com.gartaro.xhl.XHL_NsaInterface in libXHardwareLibrary.so
 * (see NativeLayer). No device of the stand-in has an NSA recorder; an index made here is empty.
 */
package com.gartaro.xhl.declaration;

public final class NativeNsaInterface {

    private NativeNsaInterface() {
    }

    public static long jcreateSceneIndex(long jinterface) {
        return NativeLayer.put(new NativeSceneIndex.SceneIndex());
    }
}
