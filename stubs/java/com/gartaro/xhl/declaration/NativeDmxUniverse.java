/*
 * STAND-IN for the JNI entry points of com.gartaro.xhl.XHL_DmxUniverse in libXHardwareLibrary.so
 * (see NativeLayer): sendDmx keeps the frame (read it back with getLastFrame) and, on an open
 * Art-Net node, sends it as an ArtDmx packet to the node's address, UDP port 6454.
 */
package com.gartaro.xhl.declaration;

import com.gartaro.xhl.XHL;

public final class NativeDmxUniverse {

    private NativeDmxUniverse() {
    }

    public static void jsetIoMode(long universe, int ioMode) {
        NativeLayer.Universe u = NativeLayer.get(universe, NativeLayer.Universe.class);
        if (u != null) {
            synchronized (u.device) {
                u.ioMode = ioMode;
            }
        }
    }

    public static boolean jsendDmx(long universe, long buffer) {
        NativeLayer.Universe u = NativeLayer.get(universe, NativeLayer.Universe.class);
        int[] frame = NativeDmxSecurisedBuffer.values(buffer);
        if (u == null || frame == null) {
            NativeLayer.setError(XHL.XHL_ErrorCode.XHL_Error_System_InvalidHandle, null);
            return false;
        }
        return u.device.send(u, frame);
    }

    /**
     * The channel values (0-255) last sent to universe universeIndex of the device with this UID
     * while it was open, or null when nothing was sent yet.
     */
    public static int[] getLastFrame(String deviceUid, int universeIndex) {
        NativeLayer.Library library = NativeLayer.library;
        if (library == null)
            return null;
        for (NativeLayer.Device device : library.devices()) {
            if (device.uid.equalsIgnoreCase(deviceUid)) {
                synchronized (device) {
                    if (universeIndex < 0 || universeIndex >= device.universes.size())
                        return null;
                    int[] frame = device.universes.get(universeIndex).lastFrame;
                    return frame != null ? frame.clone() : null;
                }
            }
        }
        return null;
    }
}
