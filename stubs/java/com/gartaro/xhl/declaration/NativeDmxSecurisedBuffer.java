/*
 * STAND-IN for the JNI entry points of com.gartaro.xhl.XHL_DmxSecurisedBuffer in
 * libXHardwareLibrary.so (see NativeLayer): a thread-safe buffer of DMX channel values. Values are
 * stored as unsigned bytes, as the library's buffer does: 255 and the sign-extended byte -1 are
 * the same value.
 */
package com.gartaro.xhl.declaration;

public final class NativeDmxSecurisedBuffer {

    private static final int DMX_UNIVERSE_SIZE = 512;

    private NativeDmxSecurisedBuffer() {
    }

    static final class Buffer {
        byte[] data;

        Buffer(int size) {
            data = new byte[Math.max(0, size)];
        }
    }

    private static Buffer buffer(long handle) {
        return NativeLayer.get(handle, Buffer.class);
    }

    /** The buffer's values 0-255, or null for an unknown handle. */
    static int[] values(long handle) {
        Buffer b = buffer(handle);
        if (b == null)
            return null;
        synchronized (b) {
            int[] values = new int[b.data.length];
            for (int i = 0; i < values.length; i++)
                values[i] = b.data[i] & 0xFF;
            return values;
        }
    }

    private static long copyOf(Buffer source, int size) {
        Buffer b = new Buffer(size);
        if (source != null) {
            synchronized (source) {
                System.arraycopy(source.data, 0, b.data, 0, Math.min(size, source.data.length));
            }
        }
        return NativeLayer.put(b);
    }

    private static void copy(Buffer from, Buffer to, int count) {
        if (from == null || to == null)
            return;
        synchronized (from) {
            synchronized (to) {
                System.arraycopy(from.data, 0, to.data, 0, Math.max(0, Math.min(count, Math.min(from.data.length, to.data.length))));
            }
        }
    }

    public static long jDmxSecurisedBuffer1(int size) {
        return NativeLayer.put(new Buffer(size));
    }

    public static long jDmxSecurisedBuffer2() {
        return NativeLayer.put(new Buffer(DMX_UNIVERSE_SIZE));
    }

    public static long jDmxSecurisedBuffer3(long other) {
        Buffer source = buffer(other);
        return copyOf(source, source != null ? source.data.length : DMX_UNIVERSE_SIZE);
    }

    /** There is no raw memory here: the "raw" buffer is another buffer's handle. */
    public static long jDmxSecurisedBuffer4(long rawBuffer, int size) {
        return copyOf(buffer(rawBuffer), size);
    }

    public static void jDeleteDmxSecurisedBuffer(long self) {
        if (self != 0 && buffer(self) != null)
            NativeLayer.remove(self);
    }

    /** Sets the first values of the buffer from the array. */
    public static void jcopyBuffer(long self, int[] values) {
        Buffer b = buffer(self);
        if (b == null || values == null)
            return;
        synchronized (b) {
            for (int i = 0; i < Math.min(values.length, b.data.length); i++)
                b.data[i] = (byte) values[i];
        }
    }

    /** Copies size values from the raw buffer into this one. */
    public static void jcopyFrom1(long rawBuffer, long self, int size) {
        copy(buffer(rawBuffer), buffer(self), size);
    }

    public static void jcopyFrom2(long self, int size, long rawBuffer, int otherSize) {
        copy(buffer(rawBuffer), buffer(self), Math.min(size, otherSize));
    }

    public static void jcopyFrom3(long self, long other) {
        copy(buffer(other), buffer(self), Integer.MAX_VALUE);
    }

    /** Copies size values of this buffer into the raw buffer. */
    public static void jcopyTo1(long self, long rawBuffer, int size) {
        copy(buffer(self), buffer(rawBuffer), size);
    }

    public static void jcopyTo2(long self, int size, long rawBuffer, int otherSize) {
        copy(buffer(self), buffer(rawBuffer), Math.min(size, otherSize));
    }

    public static int jgetSize(long self) {
        Buffer b = buffer(self);
        if (b == null)
            return 0;
        synchronized (b) {
            return b.data.length;
        }
    }

    public static void jsetSize(long self, int size) {
        Buffer b = buffer(self);
        if (b == null)
            return;
        synchronized (b) {
            byte[] data = new byte[Math.max(0, size)];
            System.arraycopy(b.data, 0, data, 0, Math.min(data.length, b.data.length));
            b.data = data;
        }
    }

    public static int jgetValue(long self, int channel) {
        Buffer b = buffer(self);
        if (b == null)
            return 0;
        synchronized (b) {
            return channel >= 0 && channel < b.data.length ? b.data[channel] & 0xFF : 0;
        }
    }

    /** Keeps the low 8 bits: a value passed as a sign-extended byte (-1) is 255. */
    public static void jsetValue(long self, int channel, int value) {
        Buffer b = buffer(self);
        if (b == null)
            return;
        synchronized (b) {
            if (channel >= 0 && channel < b.data.length)
                b.data[channel] = (byte) value;
        }
    }

    /** Same size and every value within the tolerance. */
    public static boolean jisEqual(long self, long other, short tolerance) {
        int[] a = values(self);
        int[] b = values(other);
        if (a == null || b == null || a.length != b.length)
            return false;
        for (int i = 0; i < a.length; i++)
            if (Math.abs(a[i] - b[i]) > tolerance)
                return false;
        return true;
    }
}
