/*
 * STAND-IN for the JNI entry points of com.gartaro.xhl.XHL_HostAddress in libXHardwareLibrary.so
 * (see NativeLayer): IPv4 addresses. The int form is the address in network order
 * (127.0.0.1 = 0x7F000001), so toIPv4Address and the int constructor round-trip.
 */
package com.gartaro.xhl.declaration;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public final class NativeHostAddress {

    private NativeHostAddress() {
    }

    private static NativeLayer.Host host(long handle) {
        return NativeLayer.get(handle, NativeLayer.Host.class);
    }

    public static long jXHL_HostAddress1(byte ip0, byte ip1, byte ip2, byte ip3) {
        return NativeLayer.put(new NativeLayer.Host(new byte[]{ip0, ip1, ip2, ip3}, true));
    }

    public static long jXHL_HostAddress2(int ipv4) {
        return NativeLayer.put(new NativeLayer.Host(NativeLayer.Host.bytes(ipv4), true));
    }

    /** An address that does not resolve gives an invalid address (isValid() false). */
    public static long jgetHostByName(String hostname) {
        List<Long> all = jgetHostsByName(hostname);
        return all.isEmpty() ? NativeLayer.put(new NativeLayer.Host(new byte[4], false)) : all.get(0);
    }

    public static List<Long> jgetHostsByName(String hostname) {
        List<Long> result = new ArrayList<>();
        try {
            for (InetAddress address : InetAddress.getAllByName(hostname))
                if (address instanceof Inet4Address)
                    result.add(NativeLayer.put(new NativeLayer.Host(address.getAddress(), true)));
        } catch (Exception e) {
            NativeLayer.log("Cannot resolve " + hostname + ": " + e);
        }
        return result;
    }

    public static void jassignFrom1(long self, byte ip0, byte ip1, byte ip2, byte ip3) {
        NativeLayer.Host h = host(self);
        if (h != null) {
            h.address = new byte[]{ip0, ip1, ip2, ip3};
            h.valid = true;
        }
    }

    public static void jassignFrom2(long self, int ipv4) {
        NativeLayer.Host h = host(self);
        if (h != null) {
            h.address = NativeLayer.Host.bytes(ipv4);
            h.valid = true;
        }
    }

    public static int jgetPort(long self) {
        NativeLayer.Host h = host(self);
        return h != null ? h.port : 0;
    }

    public static void jsetPort(long self, int port) {
        NativeLayer.Host h = host(self);
        if (h != null)
            h.port = port;
    }

    public static boolean jisIpv4(long self) {
        NativeLayer.Host h = host(self);
        return h != null && h.valid;
    }

    public static boolean jisIpv6(long self) {
        return false;
    }

    public static boolean jisLoopbackAddress(long self) {
        NativeLayer.Host h = host(self);
        return h != null && h.valid && (h.address[0] & 0xFF) == 127;
    }

    public static boolean jisValid(long self) {
        NativeLayer.Host h = host(self);
        return h != null && h.valid;
    }

    public static int jtoIPv4Address(long self) {
        NativeLayer.Host h = host(self);
        return h != null ? h.toInt() : 0;
    }

    public static String jtoString(long self) {
        NativeLayer.Host h = host(self);
        return h != null ? h.toString() : "";
    }
}
