/*
 * STAND-IN for the JNI entry points of com.gartaro.xhl.XHL_NsaZone in libXHardwareLibrary.so (see
 * NativeLayer): a zone of an NSA show, its channel flags and category.
 */
package com.gartaro.xhl.declaration;

public final class NativeNsaZone {

    private NativeNsaZone() {
    }

    static final class Zone {
        final long show;
        final boolean[] flags;
        final String category;

        Zone(long show, boolean[] flags, String category) {
            this.show = show;
            this.flags = flags != null ? flags.clone() : new boolean[0];
            this.category = category;
        }
    }

    public static long jCreateZone(long show, boolean[] flags, String category) {
        return NativeLayer.put(new Zone(show, flags, category));
    }

    public static void jDeleteZone(long self) {
        NativeLayer.remove(self);
    }
}
