/*
 * STAND-IN for libXHardwareLibrary.so, the native (C++/JNI) layer of the hardware library
 * com.gartaro.xhl, which can't be had. This file holds what the real library keeps in C++: the
 * handle table behind every "long" the Java wrappers carry, the library instances, the device
 * registry and the last error, and it calls back into the Java side (XHL, XHL_Device) the way
 * the library's JNI code does. The Native* classes of this package are the JNI entry points.
 *
 * What it models: a DAS USB DMX interface (vendor 0x6244, found through XHL_AndroidUsbBus in
 * Android's UsbManager) becomes a BT_DasUsb device with one DMX universe; a virtual Art-Net node
 * (XHL_ArtNetBusConfiguration.addVirtualDevice) becomes a BT_Artnet device whose universes are
 * sent as ArtDmx UDP packets to the node's address, port 6454. The last frame sent to each
 * universe stays readable (NativeDmxUniverse.getLastFrame). The DAS USB protocol itself, DasNet,
 * licence dongles and Sushi/GFS licences are not modelled: licences answer as absent.
 */
package com.gartaro.xhl.declaration;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.gartaro.xhl.XHL;
import com.gartaro.xhl.XHL_AndroidUsbBus;
import com.gartaro.xhl.XHL_AndroidUsbTransfert;
import com.gartaro.xhl.XHL_Bus;
import com.gartaro.xhl.XHL_Device;
import com.gartaro.xhl.XHL_Interface;
import com.gartaro.xhl.XHL_SoftwareProfile;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class NativeLayer {

    static final String LOG_TAG = "XHL native";

    static final int ARTNET_PORT = 6454;

    static final int VENDOR_ID_GARTARO = 0x6244;

    /** Oldest DAS firmware (USB bcdDevice, "major.minor") the library opens. */
    static final double MIN_FIRMWARE_VERSION = 1.0;

    // Values of the Java enums, as the real library sends them.
    static final int BT_DAS_USB = XHL_Bus.BusType.BT_DasUsb.getValue();
    static final int BT_ARTNET = XHL_Bus.BusType.BT_Artnet.getValue();
    static final int IT_USB = XHL_Interface.InterfaceType.XHL_IT_USB.getValue();
    static final int IT_ETHERNET = XHL_Interface.InterfaceType.XHL_IT_Ethernet.getValue();
    static final int IT_ARTNET = XHL_Interface.InterfaceType.XHL_IT_ArtNet.getValue();
    static final int IT_DMX_IO = XHL_Interface.InterfaceType.XHL_IT_DmxIo.getValue();
    static final int IT_DONGLE = XHL_Interface.InterfaceType.XHL_IT_Dongle.getValue();
    static final int IT_VIRTUAL_ARTNET = XHL_Interface.InterfaceType.XHL_IT_VirtualArtNet.getValue();
    static final int IT_SUSHI = XHL_Interface.InterfaceType.XHL_IT_Sushi.getValue();
    static final int DS_CLOSED = XHL_Device.DeviceState.DSClosed.getValue();
    static final int DS_OPEN = XHL_Device.DeviceState.DSOpen.getValue();
    static final int DS_OPEN_PARTIAL = XHL_Device.DeviceState.DSOpenPartial.getValue();
    static final int DS_DESTROYED = XHL_Device.DeviceState.DSDestroyed.getValue();
    static final int SS_SUPPORTED = XHL_Bus.SupportState.SS_Supported.getValue();
    static final int SS_TOO_OLD_FIRMWARE = XHL_Bus.SupportState.SS_SupportedButTooOldFirmware.getValue();

    private NativeLayer() {
    }

    // ==============
    // Handle table
    // ==============

    private static final Map<Long, Object> handles = new HashMap<>();
    private static long nextHandle = 1;

    /** A new non-zero handle for the object. */
    static synchronized long put(Object object) {
        long handle = nextHandle++;
        handles.put(handle, object);
        return handle;
    }

    /** The object behind the handle if it is of that type, else null (0 and stale handles too). */
    static synchronized <T> T get(long handle, Class<T> type) {
        Object object = handles.get(handle);
        return type.isInstance(object) ? type.cast(object) : null;
    }

    static synchronized void remove(long handle) {
        handles.remove(handle);
    }

    // ==============
    // Last error
    // ==============

    private static volatile int lastError = 0;
    private static volatile String lastErrorDescription = "";

    static void setError(XHL.XHL_ErrorCode code, String description) {
        setError(code.getValue(), description);
    }

    static void setError(int code, String description) {
        lastError = code;
        lastErrorDescription = description != null ? description : errorName(code);
    }

    static int getLastError() {
        return lastError;
    }

    static String getLastErrorDescription() {
        return lastErrorDescription;
    }

    static String errorName(int code) {
        for (XHL.XHL_ErrorCode c : XHL.XHL_ErrorCode.values())
            if (c.getValue() == code)
                return c.name();
        return "Error " + code;
    }

    // ==============
    // Calls into the Java side (private methods there, as JNI reaches them)
    // ==============

    static Object call(Object target, Class<?> owner, String name, Class<?>[] types, Object... args) {
        try {
            Method method = owner.getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException)
                throw (RuntimeException) cause;
            if (cause instanceof Error)
                throw (Error) cause;
            throw new RuntimeException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("XHL native layer cannot reach " + owner.getName() + "." + name, e);
        }
    }

    static boolean profileBoolean(XHL_SoftwareProfile profile, String name, XHL_Bus.BusType busType) {
        if (profile == null)
            return false;
        Object result = busType == null
                ? call(profile, XHL_SoftwareProfile.class, name, new Class<?>[0])
                : call(profile, XHL_SoftwareProfile.class, name, new Class<?>[]{XHL_Bus.BusType.class}, busType);
        return Boolean.TRUE.equals(result);
    }

    static Object profileObject(XHL_SoftwareProfile profile, String name) {
        return profile == null ? null : call(profile, XHL_SoftwareProfile.class, name, new Class<?>[0]);
    }

    // ==============
    // Library instance (what XHL.libXHW() wraps)
    // ==============

    /** The live library; jXHL makes a new one, jdestroyInstance drops it. */
    static volatile Library library;

    static Library library(long handle) {
        return get(handle, Library.class);
    }

    static final class Library {
        long handle;
        int software = -1;
        String version = "";
        XHL_SoftwareProfile profile;
        final List<Integer> enabledBuses = new ArrayList<>();
        final Map<Long, Object> enumerateListeners = new LinkedHashMap<>();
        final Map<Long, Object> hotPlugListeners = new LinkedHashMap<>();
        final List<Device> devices = new ArrayList<>();
        final Map<Integer, Long> busConfigurations = new HashMap<>();
        XHL_AndroidUsbBus usbBus;
        int virtualDeviceCount = 0;
        boolean enumerating = false;

        synchronized List<Device> devices() {
            return new ArrayList<>(devices);
        }

        synchronized Device findUsb(String deviceName) {
            for (Device d : devices)
                if (d.usbDevice != null && d.usbDevice.getDeviceName().equals(deviceName))
                    return d;
            return null;
        }

        synchronized boolean busEnabled(int bus) {
            return enabledBuses.contains(bus);
        }

        private List<Object> listeners(Map<Long, Object> map) {
            synchronized (this) {
                return new ArrayList<>(map.values());
            }
        }

        void fireDeviceFound(Device device) {
            for (Object xhl : listeners(enumerateListeners))
                call(xhl, XHL.class, "OnDeviceFound", new Class<?>[]{int.class, String.class, String.class},
                        device.supportState, device.name, device.typeName);
        }

        void fireEndEnumerate(int errorCode) {
            for (Object xhl : listeners(enumerateListeners))
                call(xhl, XHL.class, "OnEndEnumerate", new Class<?>[]{int.class}, errorCode);
        }

        void fireArrival(Device device) {
            for (Object xhl : listeners(hotPlugListeners))
                call(xhl, XHL.class, "onDeviceArrival", new Class<?>[]{long.class, int.class, int.class, String.class, String.class},
                        device.handle, device.supportState, device.busType, device.uid, device.name);
        }

        void fireLeft(Device device) {
            for (Object xhl : listeners(hotPlugListeners))
                call(xhl, XHL.class, "onDeviceLeft", new Class<?>[]{long.class, int.class}, device.handle, device.busType);
        }

        void fireListChanged() {
            for (Object xhl : listeners(hotPlugListeners))
                call(xhl, XHL.class, "onDeviceListChanged", new Class<?>[0]);
        }

        /** Adds a device found on a bus; false when it was already listed. */
        boolean add(Device device) {
            synchronized (this) {
                if (devices.contains(device))
                    return false;
                devices.add(device);
                return true;
            }
        }

        /**
         * A device goes away: closed if open, listeners told it left (while still listed, as
         * XHL.onDeviceLeft looks it up), taken off the list, then destroyed (a USB device's
         * transfer object too).
         */
        void remove(Device device, boolean hotPlug) {
            device.close(DS_CLOSED);
            if (hotPlug)
                fireLeft(device);
            synchronized (this) {
                devices.remove(device);
            }
            device.setState(DS_DESTROYED);
            if (device.usbTransfert != null)
                call(device.usbTransfert, XHL_AndroidUsbTransfert.class, "destroyed", new Class<?>[0]);
        }

        /**
         * One pass over the enabled buses: USB devices in the UsbManager are added (through the
         * Java USB bus, which asks for permission), those no longer there removed; virtual
         * Art-Net nodes stay. Returns whether the device list changed.
         */
        boolean enumerateBuses() {
            List<Device> before = devices();
            XHL_AndroidUsbBus bus = usbBus;
            if (bus != null && busEnabled(BT_DAS_USB)) {
                bus.fillUsbTransfert();
                UsbManager usbManager = (UsbManager) profileObject(profile, "getUsbManager");
                if (usbManager != null) {
                    HashMap<String, UsbDevice> present = usbManager.getDeviceList();
                    for (Device d : devices())
                        if (d.usbDevice != null && !present.containsKey(d.usbDevice.getDeviceName()))
                            remove(d, true);
                }
            }
            List<Device> after = devices();
            for (Device d : after)
                fireDeviceFound(d);
            return !before.equals(after);
        }

        /** Enumeration as jenumerate and jenumerateAsync run it, callbacks included. */
        void enumerate() {
            boolean changed = false;
            try {
                changed = enumerateBuses();
            } finally {
                synchronized (this) {
                    enumerating = false;
                    notifyAll();
                }
            }
            if (changed)
                fireListChanged();
            fireEndEnumerate(XHL.XHL_ErrorCode.XHL_Error_NoError.getValue());
        }

        void destroy() {
            for (Device d : devices())
                d.close(DS_CLOSED);
            synchronized (this) {
                devices.clear();
                enumerateListeners.clear();
                hotPlugListeners.clear();
            }
            usbBus = null;
        }
    }

    // ==============
    // Devices
    // ==============

    static Device device(long handle) {
        return get(handle, Device.class);
    }

    static final class Interface {
        final Device device;
        final int type;

        Interface(Device device, int type) {
            this.device = device;
            this.type = type;
        }
    }

    static final class Universe {
        final Device device;
        final int index;
        long handle;
        int portAddress;
        int ioMode = 1; // XHL_IoMode.XHL_Output
        int sequence = 0;
        int[] lastFrame;

        Universe(Device device, int index, int portAddress) {
            this.device = device;
            this.index = index;
            this.portAddress = portAddress & 0x7FFF;
            this.handle = put(this);
        }
    }

    static final class Port {
        int type;
        boolean isInput;
        int inAddress;
        boolean isOutput;
        int outAddress;
        boolean inputDisabled;
    }

    static final class Device {
        long handle;
        String uid;
        String name;
        String typeName;
        int typeId;
        int busType;
        int supportState = SS_SUPPORTED;
        volatile int state = DS_CLOSED;
        boolean destroyed;
        String credential;
        final Map<Integer, Long> interfaces = new LinkedHashMap<>();
        final List<Universe> universes = new ArrayList<>();
        final Map<Long, Object> stateListeners = new LinkedHashMap<>();
        private long nextListener = 1;

        // DAS USB
        UsbDevice usbDevice;
        Object usbTransfert;
        UsbDeviceConnection connection;

        // Art-Net
        long address;
        long mask;
        final List<Port> ports = new ArrayList<>();
        boolean broadcastSending;
        boolean performPeriodicPool;
        byte addressNodeConfig;
        String shortName = "";
        String longName = "";
        DatagramSocket socket;

        Device(String uid, String name, String typeName, int typeId, int busType, int... interfaceTypes) {
            this.uid = uid;
            this.name = name;
            this.typeName = typeName;
            this.typeId = typeId;
            this.busType = busType;
            this.handle = put(this);
            for (int type : interfaceTypes)
                interfaces.put(type, put(new Interface(this, type)));
        }

        long interfaceHandle(int type) {
            Long handle = interfaces.get(type);
            return handle != null ? handle : 0;
        }

        synchronized long addListener(Object xhlDevice) {
            long id = nextListener++;
            stateListeners.put(id, xhlDevice);
            return id;
        }

        synchronized void removeListener(long id) {
            stateListeners.remove(id);
        }

        boolean isOpen() {
            return state == DS_OPEN || state == DS_OPEN_PARTIAL;
        }

        /**
         * Moves to the new state and calls XHL_Device.onDeviceStateChange on every wrapper of the
         * device, as each wrapper registered itself.
         */
        void setState(int newState) {
            List<Object> wrappers;
            int oldState;
            synchronized (this) {
                oldState = state;
                state = newState;
                if (newState == DS_DESTROYED)
                    destroyed = true;
                wrappers = new ArrayList<>(stateListeners.values());
            }
            for (Object wrapper : wrappers)
                call(wrapper, XHL_Device.class, "onDeviceStateChange", new Class<?>[]{long.class, int.class, int.class},
                        handle, oldState, newState);
        }

        boolean open() {
            synchronized (this) {
                if (destroyed) {
                    setError(XHL.XHL_ErrorCode.XHL_Error_XHL_DeviceDisconnected, null);
                    return false;
                }
                if (isOpen())
                    return true;
                if (usbDevice != null) {
                    XHL_AndroidUsbBus bus = library != null ? library.usbBus : null;
                    if (bus == null) {
                        setError(XHL.XHL_ErrorCode.XHL_Error_XHL_DeviceDisconnected, null);
                        return false;
                    }
                    // Sets PermissionDenied or UnknownError itself when it fails.
                    UsbDeviceConnection usbConnection = bus.openDevice(usbDevice);
                    if (usbConnection == null)
                        return false;
                    if (supportState == SS_TOO_OLD_FIRMWARE) {
                        usbConnection.close();
                        setError(XHL.XHL_ErrorCode.XHL_Error_XHL_FirmwareTooOld,
                                "Firmware " + usbDevice.getVersion() + " of " + name + " is too old");
                        return false;
                    }
                    connection = usbConnection;
                } else if (busType == BT_ARTNET) {
                    try {
                        socket = new DatagramSocket();
                    } catch (Exception e) {
                        setError(XHL.XHL_ErrorCode.XHL_Error_XHL_InvalidSocket, e.toString());
                        return false;
                    }
                }
            }
            setState(DS_OPEN);
            return true;
        }

        void close(int nextState) {
            synchronized (this) {
                if (connection != null) {
                    connection.close();
                    connection = null;
                }
                if (socket != null) {
                    socket.close();
                    socket = null;
                }
                if (state == nextState || destroyed)
                    return;
            }
            setState(nextState);
        }

        /**
         * Keeps the frame and, for an Art-Net node, sends it as an ArtDmx packet to the node.
         * Nothing leaves a device that is not open.
         */
        boolean send(Universe universe, int[] frame) {
            DatagramSocket out;
            byte[] packet;
            InetAddress destination;
            synchronized (this) {
                if (!isOpen()) {
                    setError(XHL.XHL_ErrorCode.XHL_Error_XHL_DeviceNotOpen, null);
                    return false;
                }
                universe.lastFrame = frame;
                if (busType != BT_ARTNET || socket == null || universe.ioMode != 1)
                    return true;
                out = socket;
                universe.sequence = universe.sequence % 255 + 1;
                packet = artDmx(universe.sequence, universe.portAddress, frame);
                Host host = get(address, Host.class);
                if (host == null) {
                    setError(XHL.XHL_ErrorCode.XHL_Error_System_Network_InvalidAddress, null);
                    return false;
                }
                try {
                    destination = InetAddress.getByAddress(host.address);
                } catch (Exception e) {
                    setError(XHL.XHL_ErrorCode.XHL_Error_System_Network_InvalidAddress, e.toString());
                    return false;
                }
            }
            try {
                out.send(new DatagramPacket(packet, packet.length, destination, ARTNET_PORT));
                return true;
            } catch (Exception e) {
                setError(XHL.XHL_ErrorCode.XHL_Error_XHL_InternalNetworkError, e.toString());
                return false;
            }
        }

        @Override
        public String toString() {
            return uid;
        }
    }

    /**
     * An ArtDmx packet (Art-Net 4): ID "Art-Net\0", OpCode 0x5000 low byte first, protocol 14
     * high byte first, sequence, physical port, the 15-bit Port-Address as SubUni then Net, the
     * data length (even, 2 to 512) high byte first, then the channel values.
     */
    static byte[] artDmx(int sequence, int portAddress, int[] frame) {
        int length = Math.min(512, Math.max(2, frame.length + (frame.length & 1)));
        byte[] packet = new byte[18 + length];
        byte[] id = {'A', 'r', 't', '-', 'N', 'e', 't', 0};
        System.arraycopy(id, 0, packet, 0, 8);
        packet[8] = 0x00;
        packet[9] = 0x50;
        packet[10] = 0;
        packet[11] = 14;
        packet[12] = (byte) sequence;
        packet[13] = 0;
        packet[14] = (byte) (portAddress & 0xFF);
        packet[15] = (byte) ((portAddress >> 8) & 0x7F);
        packet[16] = (byte) (length >> 8);
        packet[17] = (byte) length;
        for (int i = 0; i < Math.min(length, frame.length); i++)
            packet[18 + i] = (byte) frame[i];
        return packet;
    }

    // ==============
    // IPv4 host addresses
    // ==============

    static final class Host {
        byte[] address = new byte[4];
        int port;
        boolean valid;

        Host(byte[] address, boolean valid) {
            System.arraycopy(address, 0, this.address, 0, 4);
            this.valid = valid;
        }

        int toInt() {
            return ((address[0] & 0xFF) << 24) | ((address[1] & 0xFF) << 16) | ((address[2] & 0xFF) << 8) | (address[3] & 0xFF);
        }

        static byte[] bytes(int ipv4) {
            return new byte[]{(byte) (ipv4 >> 24), (byte) (ipv4 >> 16), (byte) (ipv4 >> 8), (byte) ipv4};
        }

        @Override
        public String toString() {
            return (address[0] & 0xFF) + "." + (address[1] & 0xFF) + "." + (address[2] & 0xFF) + "." + (address[3] & 0xFF);
        }
    }

    static void log(String message) {
        Log.d(LOG_TAG, message);
    }
}
