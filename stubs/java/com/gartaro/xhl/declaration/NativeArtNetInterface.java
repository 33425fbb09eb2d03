/*
 * STAND-IN for the JNI entry points of com.gartaro.xhl.XHL_ArtNetInterface in
 * libXHardwareLibrary.so (see NativeLayer): the ArtPollReply view of an Art-Net node (names,
 * Net/Sub-Net switches, ports and their 15-bit Port-Addresses) and its settings (ArtAddress,
 * ArtInput, broadcast sending). Per port, getPortIn/OutAddress is the low byte of the
 * Port-Address (Sub-Net and Universe, the SubUni byte of ArtDmx).
 */
package com.gartaro.xhl.declaration;

import com.gartaro.xhl.XHL_ArtNetInterface;

/**
 * Answers Art-Net interface queries from the ports and fields of the NativeLayer.Device behind an
 * interface handle, locking the device while it walks the ports. In this stub the ESTA name, OEM
 * name and node report are fixed empty strings, OEM and device info are fixed zeros, the style is
 * always StNode, and the UDP port is NativeLayer.ARTNET_PORT. Setting the address or input sends
 * nothing to a node; it only rewrites the stored port addresses, universe addresses and input
 * flags.
 */
public final class NativeArtNetInterface {

    private static final int PROTOCOL_VERSION = 14;
    private static final int SHORT_NAME_LENGTH = 17;
    private static final int LONG_NAME_LENGTH = 63;

    private NativeArtNetInterface() {
    }

    private static NativeLayer.Device device(long jinterface) {
        return NativeInterface.device(jinterface);
    }

    private static NativeLayer.Port port(NativeLayer.Device device, int index) {
        return device != null && index >= 0 && index < device.ports.size() ? device.ports.get(index) : null;
    }

    public static boolean jcanInputDataOntoArtNet(long jinterface, int universe) {
        NativeLayer.Device d = device(jinterface);
        if (d == null)
            return false;
        synchronized (d) {
            for (NativeLayer.Port p : d.ports)
                if (p.isInput && !p.inputDisabled && p.inAddress == universe)
                    return true;
        }
        return false;
    }

    public static boolean jcanOuputDataFromArtNet(long jinterface, int universe) {
        NativeLayer.Device d = device(jinterface);
        if (d == null)
            return false;
        synchronized (d) {
            for (NativeLayer.Port p : d.ports)
                if (p.isOutput && p.outAddress == universe)
                    return true;
        }
        return false;
    }

    public static int jgetArtNetProtocol(long jinterface) {
        return PROTOCOL_VERSION;
    }

    public static boolean jgetBroadcastSending(long jinterface) {
        NativeLayer.Device d = device(jinterface);
        return d != null && d.broadcastSending;
    }

    /** Art-Net may still be sent to the node's own address (ArtDmx is unicast to the node). */
    public static void jsetBroadcastSending(long jinterface, boolean broadcastSending) {
        NativeLayer.Device d = device(jinterface);
        if (d != null)
            d.broadcastSending = broadcastSending;
    }

    /** Net and Sub-Net part of the first port's Port-Address. */
    public static int jgetCommonPortAddress(long jinterface) {
        NativeLayer.Port p = firstPort(jinterface);
        return p != null ? address(p) & 0x7FF0 : 0;
    }

    private static NativeLayer.Port firstPort(long jinterface) {
        NativeLayer.Device d = device(jinterface);
        if (d == null)
            return null;
        synchronized (d) {
            return port(d, 0);
        }
    }

    private static int address(NativeLayer.Port p) {
        return p.isOutput ? p.outAddress : p.inAddress;
    }

    public static int jgetCompletPortInAddress(long jinterface, int index) {
        NativeLayer.Port p = port(device(jinterface), index);
        return p != null ? p.inAddress : 0;
    }

    public static int jgetCompletPortOutAddress(long jinterface, int index) {
        NativeLayer.Port p = port(device(jinterface), index);
        return p != null ? p.outAddress : 0;
    }

    public static byte jgetPortInAddress(long jinterface, int index) {
        return (byte) (jgetCompletPortInAddress(jinterface, index) & 0xFF);
    }

    public static byte jgetPortOutAddress(long jinterface, int index) {
        return (byte) (jgetCompletPortOutAddress(jinterface, index) & 0xFF);
    }

    public static byte jgetNetSwitch(long jinterface) {
        return (byte) ((jgetCommonPortAddress(jinterface) >> 8) & 0x7F);
    }

    public static byte jgetSubSwitch(long jinterface) {
        return (byte) ((jgetCommonPortAddress(jinterface) >> 4) & 0x0F);
    }

    public static int jgetPortCount(long jinterface) {
        NativeLayer.Device d = device(jinterface);
        if (d == null)
            return 0;
        synchronized (d) {
            return d.ports.size();
        }
    }

    /** The port's type with the output (0x80) and input (0x40) flags, as in ArtPollReply. */
    public static int jgetPortType(long jinterface, int index) {
        NativeLayer.Port p = port(device(jinterface), index);
        if (p == null)
            return 0;
        return p.type
                | (p.isOutput ? XHL_ArtNetInterface.PortType.PortAsOutput.getValue() : 0)
                | (p.isInput ? XHL_ArtNetInterface.PortType.PortAsInput.getValue() : 0);
    }

    /**
     * This stub always returns 0, so callers never get a device-info handle.
     */
    public static long jgetDeviceInfo(long jinterface) {
        return 0;
    }

    public static String jgetEstaName(long jinterface) {
        return "";
    }

    public static int jgetOem(long jinterface) {
        return 0;
    }

    public static String jgetOemName(long jinterface) {
        return "";
    }

    public static String jgetNodeReport(long jinterface) {
        return "";
    }

    public static int jgetStyleCode(long jinterface) {
        return XHL_ArtNetInterface.StyleCode.StNode.getValue();
    }

    public static String jgetStyleName(long jinterface) {
        return XHL_ArtNetInterface.StyleCode.StNode.name();
    }

    public static int jgetUdpPort(long jinterface) {
        return NativeLayer.ARTNET_PORT;
    }

    public static boolean jisCrappyArtNetDevice(long jinterface) {
        return false;
    }

    public static String jgetShortName(long jinterface) {
        NativeLayer.Device d = device(jinterface);
        return d != null ? d.shortName : "";
    }

    public static String jgetLongName(long jinterface) {
        NativeLayer.Device d = device(jinterface);
        return d != null ? d.longName : "";
    }

    public static boolean jsetShortName(long jinterface, String shortName) {
        NativeLayer.Device d = device(jinterface);
        if (d == null || shortName == null)
            return false;
        d.shortName = shortName.length() > SHORT_NAME_LENGTH ? shortName.substring(0, SHORT_NAME_LENGTH) : shortName;
        return true;
    }

    public static boolean jsetLongName(long jinterface, String longName) {
        NativeLayer.Device d = device(jinterface);
        if (d == null || longName == null)
            return false;
        d.longName = longName.length() > LONG_NAME_LENGTH ? longName.substring(0, LONG_NAME_LENGTH) : longName;
        return true;
    }

    public static boolean jgetPerformPeriodicPool(long jinterface) {
        NativeLayer.Device d = device(jinterface);
        return d != null && d.performPeriodicPool;
    }

    public static void jsetPerformPeriodicPool(long jinterface, boolean enable) {
        NativeLayer.Device d = device(jinterface);
        if (d != null)
            d.performPeriodicPool = enable;
    }

    /**
     * ArtAddress: new Net and Sub-Net switches and, per port, the Universe nibble (bit 7 set
     * means "program this value", as in ArtAddress; other values leave the port as it is).
     */
    public static boolean jsetAddress(long jinterface, byte netSwitch, byte subSwitch, byte[] portsIn, byte[] portsOut) {
        NativeLayer.Device d = device(jinterface);
        if (d == null)
            return false;
        synchronized (d) {
            int universeIndex = 0;
            for (int i = 0; i < d.ports.size(); i++) {
                NativeLayer.Port p = d.ports.get(i);
                p.inAddress = program(p.inAddress, netSwitch, subSwitch, portsIn, i);
                p.outAddress = program(p.outAddress, netSwitch, subSwitch, portsOut, i);
                if (p.isOutput && universeIndex < d.universes.size())
                    d.universes.get(universeIndex++).portAddress = p.outAddress;
            }
        }
        return true;
    }

    private static int program(int address, byte net, byte sub, byte[] universes, int index) {
        if ((net & 0x80) != 0)
            address = (address & 0x00FF) | ((net & 0x7F) << 8);
        if ((sub & 0x80) != 0)
            address = (address & 0x7F0F) | ((sub & 0x0F) << 4);
        if (universes != null && index < universes.length && (universes[index] & 0x80) != 0)
            address = (address & 0x7FF0) | (universes[index] & 0x0F);
        return address;
    }

    public static boolean jsetAddressNodeConfig(long jinterface, byte addressNodeConfig) {
        NativeLayer.Device d = device(jinterface);
        if (d == null)
            return false;
        d.addressNodeConfig = addressNodeConfig;
        return true;
    }

    /** ArtInput: bit 0 of each byte disables the matching input port. */
    public static boolean jsetInput(long jinterface, byte[] data) {
        NativeLayer.Device d = device(jinterface);
        if (d == null || data == null)
            return false;
        synchronized (d) {
            for (int i = 0; i < Math.min(data.length, d.ports.size()); i++)
                d.ports.get(i).inputDisabled = (data[i] & 0x01) != 0;
        }
        return true;
    }
}
