/*
 * STAND-IN for the JNI entry points of com.gartaro.xhl.XHL_Device in libXHardwareLibrary.so
 * (see NativeLayer): identity, state, open/close, supported interfaces and their handles. Every
 * XHL_Device wrapper registers itself here and is told of each state change of its device.
 */
package com.gartaro.xhl.declaration;

import com.gartaro.xhl.XHL;
import com.gartaro.xhl.XHL_Device;
import com.gartaro.xhl.XHL_Interface;

/**
 * Looks up the NativeLayer.Device for each handle. An unknown handle gives null, false, 0, -1,
 * DS_DESTROYED or XHL_Unknown rather than an error, except in jopen, which sets InvalidHandle.
 * jopen ignores its reinitialisation flag, each interface getter only asks the device for the
 * handle of one interface type, and jrestart always fails with FunctionalityNotSupported.
 */
public final class NativeDevice {

    private NativeDevice() {
    }

    public static long jaddDeviceStateChangeListener(long device, XHL_Device listener) {
        NativeLayer.Device d = NativeLayer.device(device);
        return d != null ? d.addListener(listener) : 0;
    }

    public static void jremoveDeviceStateChangeListener(long device, long listener) {
        NativeLayer.Device d = NativeLayer.device(device);
        if (d != null)
            d.removeListener(listener);
    }

    public static boolean jopen(long device, boolean withReinitialisation) {
        NativeLayer.Device d = NativeLayer.device(device);
        if (d == null) {
            NativeLayer.setError(XHL.XHL_ErrorCode.XHL_Error_System_InvalidHandle, null);
            return false;
        }
        return d.open();
    }

    public static void jclose(long device, int nextState) {
        NativeLayer.Device d = NativeLayer.device(device);
        if (d != null)
            d.close(nextState);
    }

    public static boolean jisOpen(long device) {
        NativeLayer.Device d = NativeLayer.device(device);
        return d != null && d.isOpen();
    }

    public static boolean jisCommunicationOpen(long device) {
        NativeLayer.Device d = NativeLayer.device(device);
        return d != null && d.state >= XHL_Device.DeviceState.DSCommunicationOpen_NotInitialised.getValue()
                && d.state <= NativeLayer.DS_OPEN_PARTIAL;
    }

    /** Restarting (firmware, bootloader) is inside the DAS protocol, which is not modelled. */
    public static boolean jcanRestart(long device) {
        return false;
    }

    public static boolean jrestart(long device, boolean bootOnBootloader, boolean firmwareErased) {
        NativeLayer.setError(XHL.XHL_ErrorCode.XHL_Error_XHL_FunctionalityNotSupported, null);
        return false;
    }

    public static void jsetCredential(long device, String credentialKey) {
        NativeLayer.Device d = NativeLayer.device(device);
        if (d != null)
            d.credential = credentialKey;
    }

    public static String jgetUID(long device) {
        NativeLayer.Device d = NativeLayer.device(device);
        return d != null ? d.uid : null;
    }

    public static String jgetDeviceName(long device) {
        NativeLayer.Device d = NativeLayer.device(device);
        return d != null ? d.name : null;
    }

    public static String jgetDeviceTypeName(long device) {
        NativeLayer.Device d = NativeLayer.device(device);
        return d != null ? d.typeName : null;
    }

    public static int jgetDeviceState(long device) {
        NativeLayer.Device d = NativeLayer.device(device);
        return d != null ? d.state : NativeLayer.DS_DESTROYED;
    }

    public static int jgetDeviceTypeId(long device) {
        NativeLayer.Device d = NativeLayer.device(device);
        return d != null ? d.typeId : XHL_Device.XHL_DeviceTypeId.XHL_Unknown.getValue();
    }

    public static int jgetOwnerBusType(long device) {
        NativeLayer.Device d = NativeLayer.device(device);
        return d != null ? d.busType : -1;
    }

    public static boolean jisInterfaceSupported(long device, int interfaceType) {
        NativeLayer.Device d = NativeLayer.device(device);
        return d != null && d.interfaceHandle(interfaceType) != 0;
    }

    public static long jgetInterface(long device, int interfaceType) {
        NativeLayer.Device d = NativeLayer.device(device);
        return d != null ? d.interfaceHandle(interfaceType) : 0;
    }

    private static long iface(long device, XHL_Interface.InterfaceType type) {
        return jgetInterface(device, type.getValue());
    }

    public static long jgetArtNetInterface(long device) {
        return iface(device, XHL_Interface.InterfaceType.XHL_IT_ArtNet);
    }

    public static long jgetBootloaderInterface(long device) {
        return iface(device, XHL_Interface.InterfaceType.XHL_IT_Bootloader);
    }

    public static long jgetDasSettingsInterface(long device) {
        return iface(device, XHL_Interface.InterfaceType.XHL_IT_DasSettings);
    }

    public static long jgetDmxComputedStandAloneInterface(long device) {
        return iface(device, XHL_Interface.InterfaceType.XHL_IT_DmxComputedStandAlone);
    }

    public static long jgetDmxIoInterface(long device) {
        return iface(device, XHL_Interface.InterfaceType.XHL_IT_DmxIo);
    }

    public static long jgetDmxSampledStandAloneInterface(long device) {
        return iface(device, XHL_Interface.InterfaceType.XHL_IT_DmxSampledStandAlone);
    }

    public static long jgetDongleInterface(long device) {
        return iface(device, XHL_Interface.InterfaceType.XHL_IT_Dongle);
    }

    public static long jgetEthernetInterface(long device) {
        return iface(device, XHL_Interface.InterfaceType.XHL_IT_Ethernet);
    }

    public static long jgetFileManagerInterface(long device) {
        return iface(device, XHL_Interface.InterfaceType.XHL_IT_FileManager);
    }

    public static long jgetFirmwareManagementInterface(long device) {
        return iface(device, XHL_Interface.InterfaceType.XHL_IT_FirmwareManagement);
    }

    public static long jgetNsaInterface(long device) {
        return iface(device, XHL_Interface.InterfaceType.XHL_IT_Nsa);
    }

    public static long jgetRemoteControlInterface(long device) {
        return iface(device, XHL_Interface.InterfaceType.XHL_IT_RemoteControl);
    }

    public static long jgetRtcInterface(long device) {
        return iface(device, XHL_Interface.InterfaceType.XHL_IT_RTC);
    }

    public static long jgetSelfTestInterface(long device) {
        return iface(device, XHL_Interface.InterfaceType.XHL_IT_SelfTest);
    }

    public static long jgetSushiInterface(long device) {
        return iface(device, XHL_Interface.InterfaceType.XHL_IT_Sushi);
    }

    public static long jgetUsbInterface(long device) {
        return iface(device, XHL_Interface.InterfaceType.XHL_IT_USB);
    }

    public static long jgetVirtualArtNetInterface(long device) {
        return iface(device, XHL_Interface.InterfaceType.XHL_IT_VirtualArtNet);
    }

    public static long jgetWifiInterface(long device) {
        return iface(device, XHL_Interface.InterfaceType.XHL_IT_Wifi);
    }
}
