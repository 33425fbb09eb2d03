/*
 * STAND-IN for the JNI entry point of com.gartaro.xhl.XHL_System in libXHardwareLibrary.so (see
 * NativeLayer). The stand-in reads no data files of its own; it keeps the asset manager.
 */
package com.gartaro.xhl.declaration;

import android.content.res.AssetManager;

public final class NativeSystem {

    static volatile AssetManager assetManager;

    private NativeSystem() {
    }

    public static void jsetAssetManager(AssetManager manager) {
        assetManager = manager;
    }
}
