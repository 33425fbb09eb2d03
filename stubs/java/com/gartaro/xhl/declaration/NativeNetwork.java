/*
 * STAND-IN for the JNI entry points of com.gartaro.xhl.XHL_Network in libXHardwareLibrary.so (see
 * NativeLayer). The library's network list is not modelled (no XHL_Network is handed out), and
 * the library's server xhl.nicolaudiegroup.com can't be had: it answers unreachable.
 */
package com.gartaro.xhl.declaration;

public final class NativeNetwork {

    private NativeNetwork() {
    }

    public static boolean jisXhlNicolaudiegroupComReachable(boolean reload) {
        return false;
    }

    public static long jgetAddress(long self) {
        return 0;
    }

    public static long jgetNetworkBordcastAddress(long self) {
        return 0;
    }

    public static long jgetNetworkMask(long self) {
        return 0;
    }

    public static long jgetPublicIp(long self) {
        return 0;
    }

    public static String jgetName(long self) {
        return "";
    }

    public static boolean jhasUpnp(long self) {
        return false;
    }

    public static boolean jisLoopBack(long self) {
        return false;
    }

    public static boolean jisReachable(long self, long host) {
        return false;
    }
}
