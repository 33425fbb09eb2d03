/*
 * STAND-IN for the JNI entry points of com.gartaro.xhl.XHL_DongleInterface in
 * libXHardwareLibrary.so (see NativeLayer). Licences can't be read here: every dongle answers
 * that it carries no Art-Net licence, so the application's Art-Net purchase check stays in force.
 * Only a test may put licences on the dongles (artNetLicences), to run what lies behind the check.
 */
package com.gartaro.xhl.declaration;

public final class NativeDongleInterface {

    private NativeDongleInterface() {
    }

    public static String jgetProductName(long jinterface) {
        NativeLayer.Device device = NativeInterface.device(jinterface);
        return device != null ? device.name : "";
    }

    /** The Art-Net outputs every dongle is licensed for: none, unless a test grants some. */
    public static volatile int artNetLicences = 0;

    public static int jgetMaxArtNetAutorized(long jinterface) {
        return NativeInterface.device(jinterface) != null ? artNetLicences : 0;
    }
}
