/*
 * STAND-IN for the JNI entry point of com.gartaro.xhl.XHL_SceneIndex in libXHardwareLibrary.so
 * (see NativeLayer): an index of the scenes an NSA show refers to.
 */
package com.gartaro.xhl.declaration;

public final class NativeSceneIndex {

    private NativeSceneIndex() {
    }

    static final class SceneIndex {
    }

    public static void jdeleteSceneIndex(long self) {
        NativeLayer.remove(self);
    }
}
