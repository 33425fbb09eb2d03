package com.gartaro.xhl;

/**
 * Types shared by the library's serialisation calls.
 */
public class XHL_Type {

    public enum Endianness {
        LittleEndian(0),
        BigEndian(1);

        private final int value;

        Endianness(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
