/*
 * STAND-IN for the JNI entry points of com.gartaro.xhl.XHL_VirtualArtNetInterface in
 * libXHardwareLibrary.so (see NativeLayer): ports of a virtual Art-Net node; each output port is
 * one DMX universe of the device, sent to its Port-Address.
 */
package com.gartaro.xhl.declaration;

import com.gartaro.xhl.XHL;

public final class NativeVirtualArtNetInterface {

    private NativeVirtualArtNetInterface() {
    }

    public static boolean jaddNewPort(long jinterface, int portType, boolean isInput, int inAddress, boolean isOutput, int outAddress) {
        NativeLayer.Device device = NativeInterface.device(jinterface);
        if (device == null) {
            NativeLayer.setError(XHL.XHL_ErrorCode.XHL_Error_System_InvalidHandle, null);
            return false;
        }
        synchronized (device) {
            NativeLayer.Port port = new NativeLayer.Port();
            port.type = portType;
            port.isInput = isInput;
            port.inAddress = inAddress & 0x7FFF;
            port.isOutput = isOutput;
            port.outAddress = outAddress & 0x7FFF;
            device.ports.add(port);
            if (isOutput)
                device.universes.add(new NativeLayer.Universe(device, device.universes.size(), port.outAddress));
        }
        return true;
    }
}
