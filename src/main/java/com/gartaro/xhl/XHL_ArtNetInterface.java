/*
 * Java side of a native Art-Net interface: nearly every method passes the base class's native
 * handle to a NativeArtNetInterface call and returns its result. Port types and style codes come
 * back as enum constants. Configuration-change notices arrive in onConfigurationChanged with a
 * native device pointer. That pointer is matched against the library's device list and then fanned
 * out on a new thread to the registered listeners. The listener list is guarded by its own
 * monitor, and both notification and removal run on separate threads, so neither blocks the
 * caller.
 */
package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeArtNetInterface;

import java.util.ArrayList;

public class XHL_ArtNetInterface extends com.gartaro.xhl.XHL_Interface {

    private long jlistener;
    
    /**
     * Guarded by synchronizing on the list itself; entries are compared by identity.
     */
    private ArrayList<ConfigurationChangedListener> listeners = new ArrayList<>();
    
    /**
     * Finds the XHL_Device whose native pointer equals devicePtr; the loop does not stop at a
     * match, so the last matching device wins, and an unknown pointer is ignored. Listeners are
     * called on a snapshot copied under the lock, so one that adds or removes listeners while
     * being notified does not disturb the loop.
     */
    private void onConfigurationChanged(final long devicePtr) {

        XHL_Device myDevice = null;

        for(int i=0; i<XHL.libXHW().getDeviceCount(); i++) {
            if(XHL.libXHW().getDevice(i).getCppPtr() == devicePtr) {
                myDevice = XHL.libXHW().getDevice(i);
            } 
        }

        if(myDevice == null) {
            return;
        }

        final XHL_Device finalDevice = myDevice;

        Thread newThread = new Thread(new Runnable(){
            @Override
            public void run() {
                ArrayList<ConfigurationChangedListener> snapshot;
                synchronized(listeners) {
                    snapshot = new ArrayList<>(listeners);
                }
                for(ConfigurationChangedListener l : snapshot) {
                    l.onConfigurationChanged(finalDevice);
                }
            }
        });
        newThread.start();        
    }
    
    public void addConfigurationChangedListener(final ConfigurationChangedListener configurationChangedListener) {
        
        // Duplicates are detected by identity, not equals(). The check and the add are done
        // together while holding the listeners lock.
        synchronized(listeners) {
            for(ConfigurationChangedListener l : listeners) {
                if(l == configurationChangedListener) {
                    // already have the listener, no need to add it again
                    return;
                }
            }
            listeners.add(configurationChangedListener);
        }
    }

    public XHL_ArtNetInterface(long artNetInterfaceObj) {
        super(artNetInterfaceObj);
    }

    /**
     * The universe number is passed through unchecked; the native side decides which values are
     * valid.
     */
    public boolean canInputDataOntoArtNet(final int universe) {
        return NativeArtNetInterface.jcanInputDataOntoArtNet(jinterface, universe);
    }

    public boolean canOuputDataFromArtNet(final int universe) {
        return NativeArtNetInterface.jcanOuputDataFromArtNet(jinterface, universe);
    }

    /**
     * Only clears jlistener; the native handle held by the base class is left as is.
     */
    public void destroy() {
        jlistener = 0;
    }

    public int getArtNetProtocol() {
        return NativeArtNetInterface.jgetArtNetProtocol(jinterface);
    }

    public boolean getBrodcastSending() {
        return NativeArtNetInterface.jgetBroadcastSending(jinterface);
    }

    public int getCommonPortAddress() {
        return NativeArtNetInterface.jgetCommonPortAddress(jinterface);
    }

    public int getCompletPortInAddress(final int index) {
        return NativeArtNetInterface.jgetCompletPortInAddress(jinterface, index);
    }

    public int getCompletPortOutAddress(final int index) {
        return NativeArtNetInterface.jgetCompletPortOutAddress(jinterface, index);
    }

    public long getDeviceInfo() {
        return NativeArtNetInterface.jgetDeviceInfo(jinterface);
    }

    public String getEstaName() {
        return NativeArtNetInterface.jgetEstaName(jinterface);
    }

    public String getLongName() {
        return NativeArtNetInterface.jgetLongName(jinterface);
    }

    public byte getNetSwitch() {
        return NativeArtNetInterface.jgetNetSwitch(jinterface);
    }

    public String getNodeReport() {
        return NativeArtNetInterface.jgetNodeReport(jinterface);
    }

    public int getOem() {
        return NativeArtNetInterface.jgetOem(jinterface);
    }

    public String getOemName() {
        return NativeArtNetInterface.jgetOemName(jinterface);
    }

    public boolean getPerformPeriodicPool() {
        return NativeArtNetInterface.jgetPerformPeriodicPool(jinterface);
    }

    public int getPortCount() {
        return NativeArtNetInterface.jgetPortCount(jinterface);
    }

    public byte getPortInAddress(final int portIndex) {
        return NativeArtNetInterface.jgetPortInAddress(jinterface, portIndex);
    }

    public byte getPortOutAddress(final int portIndex) {
        return NativeArtNetInterface.jgetPortOutAddress(jinterface, portIndex);
    }

    /**
     * Returns the constant whose value equals the native code, or null when none does. Because the
     * enum mixes type codes with flag bits, a combined code such as 0x85 matches no constant and
     * gives null.
     */
    public PortType getPortType(final int portIndex) {
        int i = NativeArtNetInterface.jgetPortType(jinterface, portIndex);
        for(PortType e : PortType.values()) {
            if(e.getValue() == i) {
                return e;
            }
        }
        return null;
    }

    public String getShortName() {
        return NativeArtNetInterface.jgetShortName(jinterface);
    }

    /**
     * Same lookup as getPortType: codes 0 to 6 give a StyleCode, anything else gives null.
     */
    public StyleCode getStyleCode() {
        int i = NativeArtNetInterface.jgetStyleCode(jinterface);
        for(StyleCode e : StyleCode.values()) {
            if(e.getValue() == i) {
                return e;
            }
        }
        return null;
    }

    public String getStyleName() {
        return NativeArtNetInterface.jgetStyleName(jinterface);
    }

    public byte getSubSwitch() {
        return NativeArtNetInterface.jgetSubSwitch(jinterface);
    }

    public int getUdpPort() {
        return NativeArtNetInterface.jgetUdpPort(jinterface);
    }

    public boolean isCrappyArtNetDevice() {
        return NativeArtNetInterface.jisCrappyArtNetDevice(jinterface);
    }
    
    /**
     * Removal runs on a new thread, so the listener may still be listed, and still notified, after
     * this returns; removing one that is absent changes nothing.
     */
    public void removeConfigurationChangedListener(final ConfigurationChangedListener configurationChangedListener) {
        Thread newThread = new Thread(new Runnable(){
            @Override
            public void run() {
                synchronized(listeners) {
                    listeners.remove(configurationChangedListener);
                }
            }
        });
        newThread.start();
    }

    public boolean setAddress(final byte netSwitch, final byte subSwitch, final byte[] portsIn, final byte[] portsOut) {
        return NativeArtNetInterface.jsetAddress(jinterface, netSwitch, subSwitch, portsIn, portsOut);
    }

    public boolean setAddressNodeConfig(final byte addressNodeConfig) {
        return NativeArtNetInterface.jsetAddressNodeConfig(jinterface, addressNodeConfig);
    }

    public void setBroadcastSending(final boolean broadcastSending) {
        NativeArtNetInterface.jsetBroadcastSending(jinterface, broadcastSending);
    }

    public boolean setInput(final byte[] data) {
        return NativeArtNetInterface.jsetInput(jinterface, data);
    }

    public boolean setLongName(final String longName) {
        return NativeArtNetInterface.jsetLongName(jinterface, longName);
    }

    public void setPerformPeriodicPool(final boolean enable) {
        NativeArtNetInterface.jsetPerformPeriodicPool(jinterface, enable);
    }

    public boolean setShortName(final String shortName) {
        return NativeArtNetInterface.jsetShortName(jinterface, shortName);
    }

    public enum PortType {
        /**
         * Values 0 to 5 are port types; PortAsOutput (0x80) and PortAsInput (0x40) are flag bits
         * and PortTypeMask (63, 0x3F) keeps the type bits, so 0x85 & 63 gives 5, ArtNetType.
         */
        DMX512Type(0), MidiType(1), AvabType(2), Colortranype(3), AdbType(4), ArtNetType(5), PortAsOutput(1 << 7), PortAsInput(1 << 6), PortTypeMask(63);

        private final int value;

        private PortType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    public enum StyleCode {
        StNode(0), StController(1), StMedia(2), StRoute(3), StBackup(4), StConfig(5), StVisual(6);

        private final int value;

        private StyleCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }
}
