package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeNsaInterface;

/**
 * The stand-alone (NSA) recorder of a device.
 */
public class XHL_NsaInterface extends XHL_Interface {

    public XHL_NsaInterface(long jinterface) {
        super(jinterface);
    }

    /**
     * A new scene index filled from the device's recorded data; free it with deleteSceneIndex().
     */
    public XHL_SceneIndex createSceneIndex() {
        return new XHL_SceneIndex(NativeNsaInterface.jcreateSceneIndex(jinterface));
    }
}
