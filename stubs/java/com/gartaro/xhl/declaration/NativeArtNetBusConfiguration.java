/*
 * STAND-IN for the JNI entry points of com.gartaro.xhl.XHL_ArtNetBusConfiguration in
 * libXHardwareLibrary.so (see NativeLayer): a virtual Art-Net node given by IP address and mask
 * becomes a BT_Artnet device (Ethernet, Art-Net, DMX I/O and virtual Art-Net interfaces) whose
 * output ports are added with XHL_VirtualArtNetInterface.addNewPort.
 */
package com.gartaro.xhl.declaration;

import com.gartaro.xhl.XHL;
import com.gartaro.xhl.XHL_Bus;
import com.gartaro.xhl.XHL_Device;

public final class NativeArtNetBusConfiguration {

    private NativeArtNetBusConfiguration() {
    }

    /** What a bus configuration handle stands for. */
    static final class BusConfiguration {
        final NativeLayer.Library library;
        final int busType;

        BusConfiguration(NativeLayer.Library library, int busType) {
            this.library = library;
            this.busType = busType;
        }
    }

    public static long jaddVirtualDevice(long busConfiguration, long address, long mask) {
        BusConfiguration configuration = NativeLayer.get(busConfiguration, BusConfiguration.class);
        NativeLayer.Host host = NativeLayer.get(address, NativeLayer.Host.class);
        NativeLayer.Host netMask = NativeLayer.get(mask, NativeLayer.Host.class);
        if (configuration == null || configuration.busType != NativeLayer.BT_ARTNET || host == null || netMask == null || !host.valid) {
            NativeLayer.setError(XHL.XHL_ErrorCode.XHL_Error_InvalidArgument, null);
            return 0;
        }
        NativeLayer.Library library = configuration.library;
        int number;
        synchronized (library) {
            number = ++library.virtualDeviceCount;
        }
        String name = "Art-Net " + host;
        NativeLayer.Device device = new NativeLayer.Device("ARTNET:" + host + ":" + number, name, "Art-Net node",
                XHL_Device.XHL_DeviceTypeId.XHL_ARTNET.getValue(), NativeLayer.BT_ARTNET,
                NativeLayer.IT_ETHERNET, NativeLayer.IT_ARTNET, NativeLayer.IT_DMX_IO, NativeLayer.IT_VIRTUAL_ARTNET);
        device.address = NativeLayer.put(new NativeLayer.Host(host.address, true));
        device.mask = NativeLayer.put(new NativeLayer.Host(netMask.address, true));
        device.shortName = name;
        device.longName = name;
        library.add(device);
        listChanged(library);
        return device.handle;
    }

    public static void jremoveVirtualDevice(long busConfiguration, long device) {
        BusConfiguration configuration = NativeLayer.get(busConfiguration, BusConfiguration.class);
        NativeLayer.Device d = NativeLayer.device(device);
        if (configuration == null || d == null || d.interfaceHandle(NativeLayer.IT_VIRTUAL_ARTNET) == 0) {
            NativeLayer.setError(XHL.XHL_ErrorCode.XHL_Error_InvalidArgument, null);
            return;
        }
        configuration.library.remove(d, false);
        listChanged(configuration.library);
    }

    /** A manual change of the Art-Net bus updates the device list when the profile asks for it. */
    private static void listChanged(NativeLayer.Library library) {
        if (library.profile == null || NativeLayer.profileBoolean(library.profile, "updateDeviceListOnManualChange", XHL_Bus.BusType.BT_Artnet))
            library.fireListChanged();
    }
}
