/*
 * STAND-IN for the JNI entry points of com.gartaro.xhl.XHL_DongleInterface in
 * libXHardwareLibrary.so (see NativeLayer). Licences can't be read here: every dongle answers
 * that it carries no Art-Net licence, so the application's Art-Net purchase check stays in force.
 */
package com.gartaro.xhl.declaration;

public final class NativeDongleInterface {

    private NativeDongleInterface() {
    }

    public static String jgetProductName(long jinterface) {
        NativeLayer.Device device = NativeInterface.device(jinterface);
        return device != null ? device.name : "";
    }

    public static int jgetMaxArtNetAutorized(long jinterface) {
        return 0;
    }
}
