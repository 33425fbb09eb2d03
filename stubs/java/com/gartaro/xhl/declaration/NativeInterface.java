/*
 * STAND-IN for the two JNI methods of com.gartaro.xhl.XHL_Interface in libXHardwareLibrary.so
 * (jgetInterfaceName, jgetInterfaceType; see NativeLayer).
 */
package com.gartaro.xhl.declaration;

import com.gartaro.xhl.XHL_Interface;

public final class NativeInterface {

    private NativeInterface() {
    }

    public static String jgetInterfaceName(long jinterface) {
        NativeLayer.Interface i = NativeLayer.get(jinterface, NativeLayer.Interface.class);
        if (i == null)
            return "";
        for (XHL_Interface.InterfaceType type : XHL_Interface.InterfaceType.values())
            if (type.getValue() == i.type)
                return type.name().substring("XHL_IT_".length());
        return "";
    }

    public static int jgetInterfaceType(long jinterface) {
        NativeLayer.Interface i = NativeLayer.get(jinterface, NativeLayer.Interface.class);
        return i != null ? i.type : XHL_Interface.InterfaceType.XHL_IT_Unknow.getValue();
    }

    /** The device behind an interface handle, or null. */
    static NativeLayer.Device device(long jinterface) {
        NativeLayer.Interface i = NativeLayer.get(jinterface, NativeLayer.Interface.class);
        return i != null ? i.device : null;
    }
}
