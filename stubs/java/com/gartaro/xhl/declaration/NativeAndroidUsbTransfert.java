/*
 * STAND-IN for the JNI entry point of com.gartaro.xhl.XHL_AndroidUsbTransfert in
 * libXHardwareLibrary.so (see NativeLayer). The stand-in does not speak the DAS USB protocol and
 * queues no asynchronous transfers, so a completion has nothing to resume.
 */
package com.gartaro.xhl.declaration;

public final class NativeAndroidUsbTransfert {

    private NativeAndroidUsbTransfert() {
    }

    public static void jemitOnAsynchronousTransferFinished(long transfer, int endpointAddress, int errorValue, int length, byte[] data, long cppData) {
        NativeLayer.log("USB transfer on endpoint " + endpointAddress + " finished: " + NativeLayer.errorName(errorValue) + ", " + length + " bytes");
    }
}
