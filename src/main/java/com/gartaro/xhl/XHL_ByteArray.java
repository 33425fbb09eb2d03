/*
 * Wraps a native byte array through a handle created in the constructor; every method forwards
 * that handle to the matching NativeByteArray call, so this object only refers to native storage.
 */
package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeByteArray;

public class XHL_ByteArray {

    private long jbyteArray;

    public XHL_ByteArray() {
        super();
        jbyteArray = NativeByteArray.jByteArray();
    }

    public void add(final short s) {
        NativeByteArray.jadd(jbyteArray, s);
    }

    /**
     * The native capacity, like size(), comes back as a long and is narrowed to int.
     */
    public int capacity() {
        return (int) NativeByteArray.jcapacity(jbyteArray);
    }

    public void clear() {
        NativeByteArray.jclear(jbyteArray);
    }

    /**
     * Only logs to standard output; no NativeByteArray call is made here.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        System.out.println("Byte Array DESTROY!!");
    }

    public short get(final int i) {
        return NativeByteArray.jget(jbyteArray, i);
    }

    /**
     * The raw handle, for passing this array to other native calls.
     */
    public long getCppPtr() {
        return jbyteArray;
    }

    public boolean isEmpty() {
        return NativeByteArray.jisEmpty(jbyteArray);
    }

    public void reserve(final long n) {
        NativeByteArray.jreserve(jbyteArray, n);
    }

    public void set(final int i, final short c) {
        NativeByteArray.jset(jbyteArray, i, c);
    }

    public int size() {
        return (int) NativeByteArray.jsize(jbyteArray);
    }
}
