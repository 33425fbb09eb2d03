package com.gartaro.xhl;

import java.nio.ByteBuffer;

/**
 * Attached to a queued USB request: the buffer the request fills, the array behind it, and the
 * native data handed back when the transfer completes.
 */
public class XHL_ClientData {

    private final ByteBuffer buffer;
    private final byte[] data;
    private final long cppData;

    public XHL_ClientData(ByteBuffer buffer, byte[] data, long cppData) {
        this.buffer = buffer;
        this.data = data;
        this.cppData = cppData;
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public byte[] getData() {
        return data;
    }

    public long getCppData() {
        return cppData;
    }
}
