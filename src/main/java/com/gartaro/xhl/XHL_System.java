package com.gartaro.xhl;

import android.content.res.AssetManager;

import com.gartaro.xhl.declaration.NativeSystem;

/**
 * Process-wide settings of the library.
 */
public class XHL_System {

    /**
     * Gives the library the application's assets, where it reads its own data files.
     */
    public static void setAssetManager(AssetManager assetManager) {
        NativeSystem.jsetAssetManager(assetManager);
    }
}
