/*
 * STAND-IN for the JNI entry points of com.gartaro.xhl.XHL_DmxIoInterface in
 * libXHardwareLibrary.so (see NativeLayer): the DMX universes of a device.
 */
package com.gartaro.xhl.declaration;

public final class NativeDmxIoInterface {

    private NativeDmxIoInterface() {
    }

    public static int jgetUniversesCount(long jinterface) {
        NativeLayer.Device device = NativeInterface.device(jinterface);
        if (device == null)
            return 0;
        synchronized (device) {
            return device.universes.size();
        }
    }

    public static long jgetDmxUniverse(long jinterface, int index) {
        NativeLayer.Device device = NativeInterface.device(jinterface);
        if (device == null)
            return 0;
        synchronized (device) {
            return index >= 0 && index < device.universes.size() ? device.universes.get(index).handle : 0;
        }
    }
}
