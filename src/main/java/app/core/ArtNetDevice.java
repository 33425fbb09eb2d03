/*
 * Keeps a process-wide list of named Art-Net output devices, each backed by a virtual device in
 * the XHL library and tied to it only by UID. create and fromElement turn text address, mask and
 * universe values into a virtual device and add the wrapper to the static devices list, and
 * toElement writes the same values back as a DEVICE element. Loading and saving go through a
 * DeviceFileStore: addReadyListener queues a listener and asks the store to load, and the store's
 * onProjectOpened callback runs and clears every queued listener. A parcel carries only name and
 * UID, so the device must still exist in XHL to be used after reading.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.gartaro.xhl.XHL;
import com.gartaro.xhl.XHL_ArtNetBusConfiguration;
import com.gartaro.xhl.XHL_ArtNetInterface;
import com.gartaro.xhl.XHL_Bus;
import com.gartaro.xhl.XHL_Device;
import com.gartaro.xhl.XHL_EthernetInterface;
import com.gartaro.xhl.XHL_HostAddress;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.jdom2.Element;

import app.device2.AppStorage;
import app.device2.DeviceFileStore;
import app.device2.StorageListener;

public class ArtNetDevice implements Parcelable {

    public static final Parcelable.Creator<ArtNetDevice> CREATOR = new Parcelable.Creator<ArtNetDevice>() {

        @Override
        public ArtNetDevice createFromParcel(Parcel parcel) {
            return new ArtNetDevice(parcel);
        }

        @Override
        public ArtNetDevice[] newArray(int size) {
            return new ArtNetDevice[size];
        }
    };

    /**
     * Every registered device, added by create and fromElement and removed by removeDevice; it is
     * a plain unsynchronized list that saveAll hands to the store whole.
     */
    public static ArrayList devices = new ArrayList<>();

    /**
     * Listeners waiting for the store to open a project; each runs once and is then dropped.
     * Access is guarded by synchronizing on this list.
     */
    private static ArrayList readyListeners = new ArrayList<>();

    /**
     * Every callback here is empty except onProjectOpened, which is the only one that releases
     * waiting ready listeners.
     */
    private static DeviceFileStore deviceStore = new DeviceFileStore(new StorageListener() {
        @Override // app.device2.StorageListener
        public void onDlmLoaded(AppStorage appStorage, File file) {
        }

        @Override // app.device2.StorageListener
        public void onProjectCreated(AppStorage appStorage, File file) {
        }

        @Override // app.device2.StorageListener
        public void onProjectDeleted(AppStorage appStorage, File file, Boolean bool) {
        }

        public void onProjectClosed(AppStorage appStorage, File file) {
        }

        @Override // app.device2.StorageListener
        public void onProjectsListed(AppStorage appStorage, String[] strArr) {
        }

        @Override // app.device2.StorageListener
        public void onProjectRenamed(AppStorage appStorage, File file, File file2) {
        }

        @Override // app.device2.StorageListener
        public void onError(AppStorage appStorage, File file, Exception exc) {
        }

        @Override // app.device2.StorageListener
        public void onProjectOpened(AppStorage appStorage, File file) {
            // Notifying and clearing under one lock stops another thread's addReadyListener from
            // adding a listener between the loop and clear(), where it would be removed without
            // being called.
            synchronized (ArtNetDevice.getReadyListeners()) {
                Iterator it = ArtNetDevice.getReadyListeners().iterator();
                while (it.hasNext()) {
                    ((ReadyListener) it.next()).onReady();
                }
                ArtNetDevice.getReadyListeners().clear();
            }
        }
    });

    private String name;
    /**
     * Key into XHL; getXhlDevice, fromDevice and removeDevice all find the live device by this
     * value.
     */
    private String uid;

    public ArtNetDevice() {
    }

    static ArrayList getReadyListeners() {
        return readyListeners;
    }

    /**
     * Returns null when the address or mask has a part count other than one or four; otherwise the
     * new wrapper is already in devices.
     */
    public static ArtNetDevice create(String name, String ipAddress, String mask, String universe) {
        XHL_Device createVirtualDevice = createVirtualDevice(ipAddress, mask, universe);
        if (createVirtualDevice == null) {
            return null;
        }
        ArtNetDevice artNetDevice = new ArtNetDevice(createVirtualDevice, name);
        devices.add(artNetDevice);
        return artNetDevice;
    }

    /**
     * Builds the XHL virtual device and gives it one DMX512 output port on the parsed universe.
     * Address and mask each accept a dotted four-part form or a single integer. Any other part
     * count returns null, and a non-numeric part throws NumberFormatException.
     */
    private static XHL_Device createVirtualDevice(String ipAddress, String mask, String universe) {
        int universeNumber;
        XHL_HostAddress address;
        XHL_HostAddress netmask;
        String[] ipParts = ipAddress.split("\\.");
        if (ipParts.length == 4) {
            byte[] ipBytes = new byte[ipParts.length];
            for (int j = 0; j < ipParts.length; j++) {
                // Each octet is narrowed to a signed byte, so 192 is stored as -64 with the same
                // bit pattern.
                ipBytes[j] = (byte) Integer.parseInt(ipParts[j]);
            }
            address = new XHL_HostAddress(ipBytes[0], ipBytes[1], ipBytes[2], ipBytes[3]);
        } else {
            if (ipParts.length != 1) {
                return null;
            }
            address = new XHL_HostAddress(Integer.parseInt(ipAddress));
        }
        String[] maskParts = mask.split("\\.");
        if (maskParts.length == 4) {
            byte[] maskBytes = new byte[maskParts.length];
            for (int j = 0; j < maskParts.length; j++) {
                maskBytes[j] = (byte) Integer.parseInt(maskParts[j]);
            }
            netmask = new XHL_HostAddress(maskBytes[0], maskBytes[1], maskBytes[2], maskBytes[3]);
        } else {
            if (maskParts.length != 1) {
                return null;
            }
            netmask = new XHL_HostAddress(Integer.parseInt(mask));
        }
        // Universe is either a bare number or the "N:M" form that toElement writes. For "3:0",
        // parseInt fails, the split gives ["3","0"] and 3 is used; any other colon count returns
        // null.
        try {
            universeNumber = Integer.parseInt(universe);
        } catch (NumberFormatException unused) {
            String[] universeParts = universe.split(":");
            if (universeParts.length != 2) {
                return null;
            }
            universeNumber = Integer.parseInt(universeParts[0]);
        }
        XHL_Device addVirtualDevice = ((XHL_ArtNetBusConfiguration) XHL.libXHW().getBusConfiguration(XHL_Bus.BusType.BT_Artnet)).addVirtualDevice(address, netmask);
        addVirtualDevice.getInterface_VirtualArtNet().addNewPort(XHL_ArtNetInterface.PortType.DMX512Type, false, 0, true, universeNumber);
        return addVirtualDevice;
    }

    /**
     * Linear search of devices by UID; returns null for a null argument or for an XHL device that
     * this list does not hold.
     */
    public static ArtNetDevice fromDevice(XHL_Device xHL_Device) {
        if (xHL_Device == null) {
            return null;
        }
        Iterator it = devices.iterator();
        while (it.hasNext()) {
            ArtNetDevice artNetDevice = (ArtNetDevice) it.next();
            if (xHL_Device.getUID().equals(artNetDevice.getUid())) {
                return artNetDevice;
            }
        }
        return null;
    }

    /**
     * Each call queues the listener and also starts a full device load; the listener runs when the
     * store reports a project opened.
     */
    public static void addReadyListener(ReadyListener readyListener) {
        synchronized (readyListeners) {
            readyListeners.add(readyListener);
        }
        deviceStore.loadDevices();
    }

    public static void saveAll() {
        deviceStore.saveDevices(devices);
    }

    /**
     * Stores only the UID and not the XHL object, so later lookups see whatever the library
     * currently holds for that UID.
     */
    private ArtNetDevice(XHL_Device xHL_Device, String str) {
        this.uid = xHL_Device.getUID();
        this.name = str;
    }

    /**
     * Returns null unless the live device exists with both an Ethernet and an Art-Net interface.
     * Address and mask are left out when the interface has none. The universe is output port 0's
     * address with a ":0" suffix, which createVirtualDevice's colon branch reads back.
     */
    public Element toElement() {
        XHL_Device xhlDevice = getXhlDevice();
        if (xhlDevice == null) {
            return null;
        }
        XHL_EthernetInterface interface_Ethernet = xhlDevice.getInterface_Ethernet();
        if (interface_Ethernet == null) {
            return null;
        }
        XHL_ArtNetInterface interface_ArtNet = xhlDevice.getInterface_ArtNet();
        if (interface_ArtNet == null) {
            return null;
        }
        Element element = new Element("DEVICE");
        element.setAttribute("DEVICEUID", xhlDevice.getUID());
        element.setAttribute("DEVICEVIRTUAL", "TRUE");
        if (interface_Ethernet.getLocalNetworkAddress() != null) {
            element.setAttribute("DEVICEIP", interface_Ethernet.getLocalNetworkAddress().toIPv4Address() + "");
        }
        if (interface_Ethernet.getNetworkMask() != null) {
            element.setAttribute("DEVICEMASK", interface_Ethernet.getNetworkMask().toIPv4Address() + "");
        }
        element.setAttribute("DEVICENAME", getName());
        element.setAttribute("DEVICEUNIVERSES", interface_ArtNet.getCompletPortOutAddress(0) + ":0");
        element.setAttribute("DEVICEDATA", "OUT:0");
        return element;
    }

    /**
     * Drops the wrapper first, then asks the Art-Net bus configuration to remove the XHL device
     * found by this UID.
     */
    public void removeDevice() {
        devices.remove(this);
        XHL_ArtNetBusConfiguration xHL_ArtNetBusConfiguration = (XHL_ArtNetBusConfiguration) XHL.libXHW().getBusConfiguration(XHL_Bus.BusType.BT_Artnet);
        xHL_ArtNetBusConfiguration.removeVirtualDevice(XHL.libXHW().getDevice(this.uid));
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the empty string instead of null when the device lookup, the Ethernet interface or
     * its address gives null.
     */
    public String getIpAddress() {
        XHL_EthernetInterface interface_Ethernet;
        XHL_Device xhlDevice = getXhlDevice();
        if (xhlDevice != null && (interface_Ethernet = xhlDevice.getInterface_Ethernet()) != null
                && interface_Ethernet.getLocalNetworkAddress() != null) {
            return interface_Ethernet.getLocalNetworkAddress().toString();
        }
        return "";
    }

    public String getName() {
        return this.name;
    }

    public String getNetworkMask() {
        XHL_EthernetInterface interface_Ethernet;
        XHL_Device xhlDevice = getXhlDevice();
        if (xhlDevice != null && (interface_Ethernet = xhlDevice.getInterface_Ethernet()) != null
                && interface_Ethernet.getNetworkMask() != null) {
            return interface_Ethernet.getNetworkMask().toString();
        }
        return "";
    }

    /**
     * Reports only output port 0, without the ":0" suffix that toElement adds.
     */
    public String getUniverses() {
        XHL_ArtNetInterface interface_ArtNet;
        XHL_Device xhlDevice = getXhlDevice();
        if (xhlDevice != null && (interface_ArtNet = xhlDevice.getInterface_ArtNet()) != null) {
            return interface_ArtNet.getCompletPortOutAddress(0) + "";
        }
        return "";
    }

    public String getUid() {
        return this.uid;
    }

    public XHL_Device getXhlDevice() {
        return XHL.libXHW().getDevice(getUid());
    }

    /**
     * Reads the attributes toElement writes and turns each missing one into an empty string.
     * DEVICEUID is not read: a fresh XHL virtual device is created, and this object takes the
     * library's new UID and joins devices.
     */
    public void fromElement(Element element) {
        String name = element.getAttributeValue("DEVICENAME");
        String universes = "";
        if (name == null) {
            name = "";
        }
        String ip = element.getAttributeValue("DEVICEIP");
        if (ip == null) {
            ip = "";
        }
        String mask = element.getAttributeValue("DEVICEMASK");
        if (mask == null) {
            mask = "";
        }
        String universesValue = element.getAttributeValue("DEVICEUNIVERSES");
        if (universesValue != null) {
            universes = universesValue;
        }
        this.uid = createVirtualDevice(ip, mask, universes).getUID();
        this.name = name;
        devices.add(this);
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.name);
        parcel.writeString(this.uid);
    }

    protected ArtNetDevice(Parcel parcel) {
        this.name = parcel.readString();
        this.uid = parcel.readString();
    }
}
