/*
 * STAND-IN for the JNI entry points of com.gartaro.xhl.XHL_ByteArray in libXHardwareLibrary.so
 * (see NativeLayer): a growable array of bytes, each passed as a short.
 */
package com.gartaro.xhl.declaration;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a list of shorts behind a NativeLayer handle; reserve only raises a recorded capacity,
 * which jcapacity reports as at least the size, and an unknown handle reads as empty.
 */
public final class NativeByteArray {

    private NativeByteArray() {
    }

    static final class Bytes {
        final List<Short> values = new ArrayList<>();
        long capacity;
    }

    static Bytes bytes(long handle) {
        return NativeLayer.get(handle, Bytes.class);
    }

    public static long jByteArray() {
        return NativeLayer.put(new Bytes());
    }

    public static void jadd(long self, short value) {
        Bytes b = bytes(self);
        if (b != null)
            b.values.add(value);
    }

    public static long jcapacity(long self) {
        Bytes b = bytes(self);
        return b != null ? Math.max(b.capacity, b.values.size()) : 0;
    }

    public static void jclear(long self) {
        Bytes b = bytes(self);
        if (b != null)
            b.values.clear();
    }

    public static short jget(long self, int index) {
        Bytes b = bytes(self);
        return b != null && index >= 0 && index < b.values.size() ? b.values.get(index) : 0;
    }

    public static boolean jisEmpty(long self) {
        Bytes b = bytes(self);
        return b == null || b.values.isEmpty();
    }

    public static void jreserve(long self, long n) {
        Bytes b = bytes(self);
        if (b != null)
            b.capacity = Math.max(b.capacity, n);
    }

    public static void jset(long self, int index, short value) {
        Bytes b = bytes(self);
        if (b != null && index >= 0 && index < b.values.size())
            b.values.set(index, value);
    }

    public static long jsize(long self) {
        Bytes b = bytes(self);
        return b != null ? b.values.size() : 0;
    }
}
