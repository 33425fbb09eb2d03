package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeDmxUniverse;

/**
 * One DMX universe of a device: 512 channels sent out as one frame.
 */
public class XHL_DmxUniverse {

    private long jdmxUniverse;

    public XHL_DmxUniverse(long jdmxUniverse) {
        this.jdmxUniverse = jdmxUniverse;
    }

    public void setIoMode(XHL_IoMode ioMode) {
        NativeDmxUniverse.jsetIoMode(jdmxUniverse, ioMode.getValue());
    }

    /**
     * Sends the buffer's channel values as the universe's next frame.
     */
    public void sendDmx(XHL_DmxSecurisedBuffer buffer) {
        NativeDmxUniverse.jsendDmx(jdmxUniverse, buffer.getCppPtr());
    }

    public enum XHL_IoMode {
        XHL_Output(1);

        private final int value;

        XHL_IoMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
