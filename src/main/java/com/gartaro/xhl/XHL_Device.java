/*
 * Wraps one native device handle in a Java object and forwards each query or command to
 * NativeDevice while the handle is non-zero. The constructor registers this object as the native
 * state-change listener. onDeviceStateChange fans each event out to the Java listeners on a new
 * thread, then calls destroy when the new state is DSDestroyed. destroy zeroes the handle, after
 * which the native-backed methods return null, false or nothing. Interface wrappers come from two
 * independent caches: the typed fields filled by the getInterface_ getters, and listInterfaces
 * filled by getInterface(InterfaceType).
 */
package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeDevice;

import java.util.ArrayList;

public class XHL_Device {

    /**
     * Separator searched from the right by getSerialNumberFromUIDOrNull to split the serial number
     * off the UID.
     */
    private static final String DEVICE_UID_DELIMITER = ":";

    // pointer to the native/c++ XHL_Device, reset to 0 once the native device reaches DSDestroyed
    private long jdevice = 0;
    // only used to delete native/c++ listener at destruction
    private long jlistener = 0;

    // listeners for events from native/c++ XHL_Device
    private ArrayList<DeviceStateChangeListener> listeners = null;

    // interface objects, created on demand and reset to null at destruction
    private XHL_RemoteControlInterface remoteControlInterface;
    /**
     * These fields are filled only by the typed getInterface_ getters. getInterface(InterfaceType)
     * builds its own objects into listInterfaces, so the two paths can hand out different wrapper
     * objects for the same interface type.
     */
    private XHL_DasSettingsInterface dasSettingsInterface;
    private XHL_EthernetInterface ethernetInterface;
    private XHL_UsbInterface usbInterface;
    private XHL_DmxIoInterface dmxIoInterface;
    private XHL_DmxComputedStandAloneInterface dmxComputedStandAloneInterface;
    private XHL_DmxSampledStandAloneInterface dmxSampledStandAloneInterface;
    private XHL_RtcInterface rtcInterface;
    private XHL_FirmwareManagementInterface firmwareManagementInterface;
    private XHL_BootloaderInterface bootloaderInterface;
    private XHL_SelfTestInterface selfTestInterface;
    private XHL_DongleInterface dongleInterface;
    private XHL_FileManagerInterface fileManagerInterface;
    private XHL_SushiInterface sushiInterface;
    private XHL_WifiInterface wifiInterface;
    private XHL_ArtNetInterface artNetInterface;
    private XHL_VirtualArtNetInterface virtualArtNetInterface;
    private XHL_NsaInterface nsaInterface;

    // forced null if jdevice not valid (null)
    private XHL_Bus busType;

    // interfaces already created by getInterface
    private ArrayList<XHL_Interface> listInterfaces = null;


    /**
     * A zero pointer is rejected up front, so a live instance always starts with a non-zero
     * jdevice. The handle returned by the listener registration is kept in jlistener so destroy
     * can unregister it.
     */
    public XHL_Device(long ptr) {

        if (ptr == 0)
            throw new IllegalArgumentException("XHL_Device constructed with uninitialised device pointer");

        jdevice = ptr;
        jlistener = NativeDevice.jaddDeviceStateChangeListener(jdevice, this);
        listeners = new ArrayList<>();
        listInterfaces = new ArrayList<>();
    }
    
    /**
     * Runs when a DSDestroyed event arrives. The native listener must be removed while jdevice
     * still holds the pointer, because the removal call takes it as an argument; zeroing first
     * would pass 0.
     */
    private void destroy()
    {
        // device destroyed from native code
        // and is no more valid (jdevice = 0)

        // remove listener 
        NativeDevice.jremoveDeviceStateChangeListener(jdevice, jlistener);
        // reset pointers
        jlistener = 0;
        // From here on, each method that calls into NativeDevice takes its early-return path
        // instead of touching the pointer.
        jdevice = 0;
        // reset field
        remoteControlInterface = null;
        dasSettingsInterface = null;
        ethernetInterface = null;
        usbInterface = null;
        dmxIoInterface = null;
        dmxComputedStandAloneInterface = null;
        dmxSampledStandAloneInterface = null;
        rtcInterface = null;
        firmwareManagementInterface = null;
        bootloaderInterface = null;
        selfTestInterface = null;
        dongleInterface = null;
        fileManagerInterface = null;
        sushiInterface = null;
        wifiInterface = null;        
        artNetInterface = null;            
        busType = null;
    }
    /**
     * Linear search by numeric value rather than ordinal, so the result depends only on the ids
     * given to the constants. For example, 0xc yields DSDestroyed, and an id with no matching
     * constant yields null.
     */
    private DeviceState getDeviceStateWithId(int theId) {
        for( int i=0; i<DeviceState.values().length; ++i ) {
            if( DeviceState.values()[i].getValue() == theId)
                return DeviceState.values()[i];
        }
        return null;
    }
    
    /**
     * The constructor passes this object to jaddDeviceStateChangeListener. Events arrive here with
     * the native pointer and the numeric old and new states.
     */
    private void onDeviceStateChange(long jnativeDevice, int oldID, int newID) {
        // Filters out events for any other native pointer. After destroy, getCppPtr() is 0, so
        // later events carrying a non-zero pointer are dropped as well.
        if (this.getCppPtr() != jnativeDevice) {
            return;
        }
        // Either state can be null when the native id has no matching DeviceState constant;
        // listeners receive that null unchanged.
        final DeviceState oldState = this.getDeviceStateWithId(oldID);
        final DeviceState newState = this.getDeviceStateWithId(newID);
        XHL_Device device = this;
        // Each event starts its own thread, so two quick events can reach listeners in either
        // order, and the caller of this method never waits for listener code.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<DeviceStateChangeListener> snapshot;
                synchronized (listeners) {
                    // Copying under the lock lets listeners be added or removed while callbacks
                    // run. It also means no listener is called while the lock is held.
                    snapshot = new ArrayList<>(listeners);
                }
                for (DeviceStateChangeListener i : snapshot)
                    i.onDeviceStateChange(device, oldState, newState);
            }
        }).start();

        // destroy java device if native device in DSDestroyed
        if (this.getDeviceStateWithId(newID) == XHL_Device.DeviceState.DSDestroyed) {
            // destroy runs on the event thread right away, possibly before the notification thread
            // has run. Listeners handling DSDestroyed can therefore already see a zero pointer and
            // null results from the getters.
            this.destroy();
        }
    }

    /**
     * Registered listeners are called from a fresh thread per event, never from the thread that
     * calls this method.
     */
    public void addDeviceStateChangeListener(DeviceStateChangeListener aDeviceStateChangeListener)
    {
        // Duplicates are detected by identity (==), not equals(). The check and the add are done
        // together while holding the listeners lock.
        synchronized (listeners) {
            for (DeviceStateChangeListener i : listeners)
                if(i == aDeviceStateChangeListener)
                    return;
            listeners.add(aDeviceStateChangeListener);
        }
    }
    /**
     * Returns false without a native call once the device has been destroyed.
     */
    public boolean canRestart() {
        if( jdevice != 0 )
            return NativeDevice.jcanRestart(jdevice);
        return false;
    }
    public void close() {
        // DSClosed carries value 0, which is what jclose receives as the requested next state.
        close(DeviceState.DSClosed);
    }
    public XHL_Bus.BusType getBusType() {
        // forced null if jdevice not valid (null)
        if (jdevice == 0)
            return null;
        // The native owner bus type is compared with each BusType constant's value. If no constant
        // matches, the result is null.
        for( int i=0; i<XHL_Bus.BusType.values().length; ++i) {
            if( XHL_Bus.BusType.values()[i].getValue() == NativeDevice.jgetOwnerBusType(jdevice))
                return XHL_Bus.BusType.values()[i];
        }
        return null;
    }
    /**
     * Raw native pointer: non-zero from construction until destroy, 0 afterwards.
     * onDeviceStateChange compares it against each event's pointer.
     */
    public long getCppPtr()
    {
        return jdevice;
    }
    public String getDeviceName() {
        if (jdevice == 0)
            return null;
        return NativeDevice.jgetDeviceName(jdevice);
    }
    /**
     * Same numeric mapping as getDeviceStateWithId, but the value comes from a live native query.
     * A native state of 5 returns DSOpen, and null is returned when the device is destroyed or the
     * value is unknown.
     */
    public DeviceState getDeviceState() {
        if (jdevice == 0)
            return null;
        for( int i=0; i<DeviceState.values().length; ++i) {
            if( DeviceState.values()[i].getValue() == NativeDevice.jgetDeviceState(jdevice))
                return DeviceState.values()[i];
        }
        return null;
    }
    /**
     * Maps the native type id to a constant by value. For example, 0x2b returns XHL_ARTNET, and an
     * id outside the enum returns null.
     */
    public XHL_DeviceTypeId getDeviceTypeId() {
        if (jdevice == 0)
            return null;
        for( int i=0; i<XHL_DeviceTypeId.values().length; ++i) {
            if( XHL_DeviceTypeId.values()[i].getValue() == NativeDevice.jgetDeviceTypeId(jdevice))
                return XHL_DeviceTypeId.values()[i];
        }
        return null;
    }
    public String getDeviceTypeName() {
        if (jdevice == 0)
            return null;
        return NativeDevice.jgetDeviceTypeName(jdevice);
    }
    /**
     * Generic lookup that returns one cached wrapper per interface type. It is independent of the
     * typed getInterface_ getters and their fields.
     */
    public XHL_Interface getInterface(XHL_Interface.InterfaceType xhl_interface_type) {
        if (jdevice == 0)
            return null;
        // jinterface type
        int jit = xhl_interface_type.getValue();
        // if interface is not supported return NULL, except for FirmwareManagement interface
        if (isInterfaceSupported(xhl_interface_type) == false && jit != XHL_Interface.InterfaceType.XHL_IT_FirmwareManagement.getValue())
            return null;
        // is interface already in listInterface ?
        XHL_Interface i = null;
        // A hit returns the object created by an earlier call, so repeated calls for one type
        // return the same instance until the device object is discarded.
        for( XHL_Interface ii: listInterfaces ) {
            if (ii.getInterfaceType() == xhl_interface_type) {
                i = ii;
                break;
            }
        }
        if (i != null)
            return i;
        // retrieve jinterface from native/c++ device
        long jinterface = NativeDevice.jgetInterface(jdevice, jit);
        // A native handle of 0 or 0x80000000 makes the method return null, and nothing is added to
        // the cache.
        if (jinterface == 0x80000000 || jinterface == 0)
            return null;
        // create the interface object in function of jinterface/xhl_interface_type
        switch (xhl_interface_type) {
            // For Wifi, SelfTest, Bootloader and USB no wrapper is built here, so this path
            // returns null for them and caches nothing. The typed getters do construct these
            // wrappers.
            case XHL_IT_Wifi:
                break;
            case XHL_IT_SelfTest:
                break;
            case XHL_IT_Bootloader:
                break;
            case XHL_IT_DasSettings:
                i = new XHL_DasSettingsInterface(jinterface);
                break;
            case XHL_IT_RemoteControl:
                i = new XHL_RemoteControlInterface(jinterface);
                break;
            case XHL_IT_Ethernet:
                i = new XHL_EthernetInterface(jinterface);
                break;
            case XHL_IT_DmxIo:
                i = new XHL_DmxIoInterface(jinterface);
                break;
            case XHL_IT_DmxComputedStandAlone:
                i = new XHL_DmxComputedStandAloneInterface(jinterface);
                break;
            case XHL_IT_DmxSampledStandAlone:
                i = new XHL_DmxSampledStandAloneInterface(jinterface);
                break;
            case XHL_IT_RTC:
                i = new XHL_RtcInterface(jinterface);
                break;
            case XHL_IT_Dongle:
                i = new XHL_DongleInterface(jinterface);
                break;
            case XHL_IT_USB:
                break;
            case XHL_IT_FirmwareManagement:
                i = new XHL_FirmwareManagementInterface(jinterface);
                break;
            case XHL_IT_FileManager:
                i = new XHL_FileManagerInterface(jinterface);
                break;
            case XHL_IT_Sushi:
                i = new XHL_SushiInterface(jinterface);
                break;
            case XHL_IT_ArtNet:
                i = new XHL_ArtNetInterface(jinterface);
                break;
            case XHL_IT_VirtualArtNet:
                i = new XHL_VirtualArtNetInterface(jinterface);
                break;
            case XHL_IT_Nsa:
                i = new XHL_NsaInterface(jinterface);
                break;
            // Any interface type not listed above also leaves i null, so null is returned and
            // nothing is cached.
            default:
                break;
        }
        // add new interface to list
        if (i != null)
            listInterfaces.add(i);
        return i;
    }
    /**
     * Each typed getter follows the same steps. It returns null after destroy, returns null if the
     * device does not report the type as supported, and otherwise builds the wrapper once from its
     * own native getter and reuses the field afterwards.
     */
    public XHL_ArtNetInterface getInterface_ArtNet() {
        if (jdevice == 0)
            return null;
        if (! isSuportedInterface(XHL_Interface.InterfaceType.XHL_IT_ArtNet))
            return null;
        if (artNetInterface == null)
            artNetInterface = new XHL_ArtNetInterface(NativeDevice.jgetArtNetInterface(jdevice));
        return artNetInterface;
    }
    /**
     * The Bootloader wrapper comes only from this getter; the generic getInterface returns null
     * for that type.
     */
    public XHL_BootloaderInterface getInterface_Bootloader() {
        if (jdevice == 0)
            return null;
        if (! isSuportedInterface(XHL_Interface.InterfaceType.XHL_IT_Bootloader))
            return null;
        if (bootloaderInterface == null)
            bootloaderInterface = new XHL_BootloaderInterface(NativeDevice.jgetBootloaderInterface(jdevice));
        return bootloaderInterface;
    }
    public XHL_DasSettingsInterface getInterface_DasSettings() {
        if (jdevice == 0)
            return null;
        if (! isSuportedInterface(XHL_Interface.InterfaceType.XHL_IT_DasSettings))
            return null;
        if (dasSettingsInterface == null)
            dasSettingsInterface = new XHL_DasSettingsInterface(NativeDevice.jgetDasSettingsInterface(jdevice));
        return dasSettingsInterface;
    }
    public XHL_DmxComputedStandAloneInterface getInterface_DmxComputedStandAlone() {
        if (jdevice == 0)
            return null;
        if (! isSuportedInterface(XHL_Interface.InterfaceType.XHL_IT_DmxComputedStandAlone))
            return null;
        if (dmxComputedStandAloneInterface == null)
            dmxComputedStandAloneInterface = new XHL_DmxComputedStandAloneInterface(NativeDevice.jgetDmxComputedStandAloneInterface(jdevice));
        return dmxComputedStandAloneInterface;
    }
    public XHL_DmxIoInterface getInterface_DmxIo() {
        if (jdevice == 0)
            return null;
        if (! isSuportedInterface(XHL_Interface.InterfaceType.XHL_IT_DmxIo))
            return null;
        if (dmxIoInterface == null)
            dmxIoInterface = new XHL_DmxIoInterface(NativeDevice.jgetDmxIoInterface(jdevice));
        return dmxIoInterface;
    }
    public XHL_DmxSampledStandAloneInterface getInterface_DmxSampledStandAlone() {
        if (jdevice == 0)
            return null;
        if (! isSuportedInterface(XHL_Interface.InterfaceType.XHL_IT_DmxSampledStandAlone))
            return null;
        if (dmxSampledStandAloneInterface == null)
            dmxSampledStandAloneInterface = new XHL_DmxSampledStandAloneInterface(NativeDevice.jgetDmxSampledStandAloneInterface(jdevice));
        return dmxSampledStandAloneInterface;
    }
    public XHL_DongleInterface getInterface_Dongle() {
        if (jdevice == 0)
            return null;
        if (! isSuportedInterface(XHL_Interface.InterfaceType.XHL_IT_Dongle))
            return null;
        if (dongleInterface == null)
            dongleInterface = new XHL_DongleInterface(NativeDevice.jgetDongleInterface(jdevice));
        return dongleInterface;
    }
    public XHL_EthernetInterface getInterface_Ethernet() {
        if (jdevice == 0)
            return null;
        if (! isSuportedInterface(XHL_Interface.InterfaceType.XHL_IT_Ethernet))
            return null;
        if (ethernetInterface == null)
            ethernetInterface = new XHL_EthernetInterface(NativeDevice.jgetEthernetInterface(jdevice));
        return ethernetInterface;
    }
    public XHL_FileManagerInterface getInterface_FileManager() {
        if (jdevice == 0)
            return null;
        if (! isSuportedInterface(XHL_Interface.InterfaceType.XHL_IT_FileManager))
            return null;
        if (fileManagerInterface == null)
            fileManagerInterface = new XHL_FileManagerInterface(NativeDevice.jgetFileManagerInterface(jdevice));
        return fileManagerInterface;
    }
    /**
     * Unlike getInterface, which skips the support check for FirmwareManagement, this getter
     * returns null when the device does not report the interface as supported.
     */
    public XHL_FirmwareManagementInterface getInterface_FirmwareManagement() {
        if (jdevice == 0)
            return null;
        if (! isSuportedInterface(XHL_Interface.InterfaceType.XHL_IT_FirmwareManagement))
            return null;
        if (firmwareManagementInterface == null)
            firmwareManagementInterface = new XHL_FirmwareManagementInterface(NativeDevice.jgetFirmwareManagementInterface(jdevice));
        return firmwareManagementInterface;
    }
    /**
     * After destroy, the jdevice check returns null before the cached field is consulted, so a
     * wrapper left in the field is not handed out.
     */
    public XHL_NsaInterface getInterface_Nsa() {
        if (jdevice == 0)
            return null;
        if (! isSuportedInterface(XHL_Interface.InterfaceType.XHL_IT_Nsa))
            return null;
        if (nsaInterface == null)
            nsaInterface = new XHL_NsaInterface(NativeDevice.jgetNsaInterface(jdevice));
        return nsaInterface;
    }
    public XHL_RemoteControlInterface getInterface_RemoteControl() {
        if (jdevice == 0)
            return null;
        if (! isSuportedInterface(XHL_Interface.InterfaceType.XHL_IT_RemoteControl))
            return null;
        if (remoteControlInterface == null)
            remoteControlInterface = new XHL_RemoteControlInterface(NativeDevice.jgetRemoteControlInterface(jdevice));
        return remoteControlInterface;
    }
    public XHL_RtcInterface getInterface_Rtc() {
        if (jdevice == 0)
            return null;
        if (! isSuportedInterface(XHL_Interface.InterfaceType.XHL_IT_RTC))
            return null;
        if (rtcInterface == null)
            rtcInterface = new XHL_RtcInterface(NativeDevice.jgetRtcInterface(jdevice));
        return rtcInterface;
    }
    public XHL_SelfTestInterface getInterface_SelfTest() {
        if (jdevice == 0)
            return null;
        if (! isSuportedInterface(XHL_Interface.InterfaceType.XHL_IT_SelfTest))
            return null;
        if (selfTestInterface == null)
            selfTestInterface = new XHL_SelfTestInterface(NativeDevice.jgetSelfTestInterface(jdevice));
        return selfTestInterface;
    }
    public XHL_SushiInterface getInterface_Sushi() {
        if (jdevice == 0)
            return null;
        if (! isSuportedInterface(XHL_Interface.InterfaceType.XHL_IT_Sushi))
            return null;
        if (sushiInterface == null)
            sushiInterface = new XHL_SushiInterface(NativeDevice.jgetSushiInterface(jdevice));
        return sushiInterface;
    }
    /**
     * USB wrappers come only from this getter; the generic getInterface returns null for that
     * type.
     */
    public XHL_UsbInterface getInterface_Usb() {
        if (jdevice == 0)
            return null;
        if (! isSuportedInterface(XHL_Interface.InterfaceType.XHL_IT_USB))
            return null;
        if (usbInterface == null)
            usbInterface = new XHL_UsbInterface(NativeDevice.jgetUsbInterface(jdevice));
        return usbInterface;
    }
    public XHL_VirtualArtNetInterface getInterface_VirtualArtNet() {
        if (jdevice == 0)
            return null;
        if (! isSuportedInterface(XHL_Interface.InterfaceType.XHL_IT_VirtualArtNet))
            return null;
        if (virtualArtNetInterface == null)
            virtualArtNetInterface = new XHL_VirtualArtNetInterface(NativeDevice.jgetVirtualArtNetInterface(jdevice));
        return virtualArtNetInterface;
    }
    /**
     * Wifi wrappers come only from this getter; the generic getInterface returns null for that
     * type.
     */
    public XHL_WifiInterface getInterface_Wifi() {
        if (jdevice == 0)
            return null;
        if (! isSuportedInterface(XHL_Interface.InterfaceType.XHL_IT_Wifi))
            return null;
        if (wifiInterface == null)
            wifiInterface = new XHL_WifiInterface(NativeDevice.jgetWifiInterface(jdevice));
        return wifiInterface;
    }
    /**
     * Takes the text after the last delimiter. For "A:B:42", lastIndexOf returns 3 and
     * substring(4) gives "42". The result is null when the UID is null or has no delimiter.
     */
    public String getSerialNumberFromUIDOrNull() {
        String theUID = getUID();
        if (theUID != null) {
            int theDelimiterIndex = theUID.lastIndexOf(DEVICE_UID_DELIMITER);
            if (theDelimiterIndex >= 0) {
                return theUID.substring(theDelimiterIndex + 1);
            }
        }
        return null;
    }
    /**
     * Null once the device has been destroyed, which in turn makes getSerialNumberFromUIDOrNull
     * return null.
     */
    public String getUID() {
        if (jdevice == 0)
            return null;
        return NativeDevice.jgetUID(jdevice);
    }
    /**
     * A separate native query from isOpen; both return false after destroy.
     */
    public boolean isCommunicationOpen() {
        if (jdevice == 0)
            return false;

        return NativeDevice.jisCommunicationOpen(jdevice);
    }
    /**
     * Passes the type's numeric value to the native side. This check decides whether the typed
     * getters and getInterface build a wrapper.
     */
    public boolean isInterfaceSupported(XHL_Interface.InterfaceType xhl_interface_type) {        
        if (jdevice == 0)
            return false;
        return NativeDevice.jisInterfaceSupported(jdevice, xhl_interface_type.getValue());        
    }
    public boolean isOpen() {
        if (jdevice == 0)
            return false;
        return NativeDevice.jisOpen(jdevice);
    }
    /**
     * Kept as a plain alias; the typed getInterface_ getters still call it.
     */
    @Deprecated
    public boolean isSuportedInterface(XHL_Interface.InterfaceType xhl_interface_type) {
        return isInterfaceSupported(xhl_interface_type);
    }
    /**
     * Requests reinitialisation by passing true to open(boolean).
     */
    public boolean open() {
        return open(true);
    }
    public void removeDeviceStateChangeListener(DeviceStateChangeListener aDeviceStateChangeListener)
    {
        // Removal runs on its own thread and uses ArrayList.remove, which matches by
        // equals(). Events can still reach the listener for a short time after this returns.
        new Thread(new Runnable() {
            @Override
            public void run () {
                // Locks the same list used by add and by the notification snapshot, so a removal
                // never runs in the middle of a copy.
                synchronized (listeners) {
                    listeners.remove(aDeviceStateChangeListener);
                }
            }
        }).start();
    }
    /**
     * Both flags go to the native restart unchanged. The result is false without a native call
     * when the device is destroyed.
     */
    public boolean restart(boolean aBootOnBootloader, boolean aFirmwareErased) {
        if( jdevice != 0 )
            return NativeDevice.jrestart(jdevice, aBootOnBootloader, aFirmwareErased);
        return false;
    }
    /**
     * Does nothing after destroy; the key reaches the native side only while the pointer is valid.
     */
    public void setCredential(String aCredentialKey) {
        if (jdevice == 0)
            return;
        NativeDevice.jsetCredential(jdevice, aCredentialKey);
    }

    /**
     * Constants are matched to native ids by value, never by ordinal. Reordering the constants is
     * harmless, but changing a value breaks the mapping in getDeviceStateWithId and
     * getDeviceState. DSCount has value 0xe, which equals the number of constants before it (0x0
     * to 0xd).
     */
    public enum DeviceState {
        DSClosed(0x0),
        DSCommunicationOpen_NotInitialised(0x1),
        DSCommunicationOpen_NeedFirmwareUpgrade(0x2),
        DSCommunicationOpen_NeedFirmwareDowngrade(0x3),
        DSCommunicationOpen_WrongDongle(0x4),
        DSOpen(0x5),
        DSOpenPartial(0x6),
        DSClose_WrongDongle(0x7),
        DSClose_WrongNAP(0x8),
        DSError(0x9),
        DSError_Disconnected(0xa),
        DSRestarting(0xb),
        DSDestroyed(0xc),
        DS_ClosedAndBusy(0xd),
        DSCount(0xe);

        private final int value;

        DeviceState(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Values run contiguously from 0x0 to 0x3d. getDeviceTypeId matches them against the native id
     * by value, so each value must stay equal to its native counterpart.
     */
    public enum XHL_DeviceTypeId {
        XHL_Unknown(0x0),
        XHL_SIUDI1BIS(0x1),
        XHL_SIUDI2(0x2),
        XHL_IP1(0x3),
        XHL_SIUDI4W(0x4),
        XHL_SIUDI5PROD(0x5),
        XHL_SIUDI5A(0x6),
        XHL_SIUDI5C(0x7),
        XHL_SIUDI6A(0x8),
        XHL_SIUDI6C(0x9),
        XHL_SIUDI5D(0xa),
        XHL_SIUDI7A_BL(0xb),
        XHL_SIUDI7A(0xc),
        XHL_SIUDI7B_BL(0xd),
        XHL_SIUDI7B(0xe),
        XHL_SIUDI7C_BL(0xf),
        XHL_SIUDI7C(0x10),
        XHL_SIUDI8A_BL(0x11),
        XHL_SIUDI8A(0x12),
        XHL_SIUDI8C_BL(0x13),
        XHL_SIUDI8C(0x14),
        XHL_SIUDI9A(0x15),
        XHL_SIUDI9A_BL(0x16),
        XHL_SIUDI9B(0x17),
        XHL_SIUDI9B_BL(0x18),
        XHL_SIUDI9C(0x19),
        XHL_SIUDI9C_BL(0x1a),
        XHL_SIUDI9D(0x1b),
        XHL_SIUDI9D_BL(0x1c),
        XHL_STICK1A1K(0x1d),
        XHL_STICK1A1K_BL(0x1e),
        XHL_STICK1A(0x1f),
        XHL_STICK1A_BL(0x20),
        XHL_STICK1B(0x21),
        XHL_STICK1B_BL(0x22),
        XHL_STICK2A(0x23),
        XHL_STICK2A_BL(0x24),
        XHL_STICK2B(0x25),
        XHL_STICK2B_BL(0x26),
        XHL_STICK2C(0x27),
        XHL_STICK2C_BL(0x28),
        XHL_STICK3A(0x29),
        XHL_STICK3A_BL(0x2a),
        XHL_ARTNET(0x2b),
        XHL_SUSHI1A_BL(0x2c),
        XHL_SUSHI1A_TRANSITION(0x2d),
        XHL_SUSHI1A(0x2e),
        XHL_DDM1A(0x2f),
        XHL_STICK4A_BL(0x30),
        XHL_STICK4A(0x31),
        XHL_SIUDI9S_BL(0x32),
        XHL_SUIDI9S(0x33),
        XHL_SIUDI9M_BL(0x34),
        XHL_SIUDI9M(0x35),
        XHL_STICK5A_BL(0x36),
        XHL_STICK5A(0x37),
        XHL_SIUDI10A_BL(0x38),
        XHL_SIUDI10A(0x39),
        XHL_DINA1A_BL(0x3a),
        XHL_DINA1A(0x3b),
        XHL_SIUDI11A_BL(0x3c),
        XHL_SIUDI11A(0x3d);

        private final int value;

        XHL_DeviceTypeId(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Returns false without a native call after destroy; otherwise the native open result is
     * returned as is.
     */
    public boolean open(boolean withReinitialisation)
    {
        if (jdevice == 0)
            return false;
        return NativeDevice.jopen(jdevice, withReinitialisation);
    }
    /**
     * nextState is dereferenced only after the pointer check. A null argument therefore throws
     * NullPointerException on a live device and is ignored on a destroyed one.
     */
    public void close(DeviceState nextState)
    {
        if (jdevice == 0)
            return;
        NativeDevice.jclose(jdevice, nextState.getValue());
    }
}
