package com.gartaro.xhl;

/**
 * A buffer of bytes in the library that an XHL_IStream reads.
 */
public class XHL_StreamBuffer {

    protected long jstreamBuffer;

    public long getCppPtr() {
        return jstreamBuffer;
    }
}
