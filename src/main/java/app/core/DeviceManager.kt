/*
 * Keeps one shared record of which hardware device the app should use and whether Art-Net output
 * is allowed. start reads the saved device uid from the default shared preferences, stores the
 * listener and scans the library's device list on the IO dispatcher. The scan sets selectedDevice
 * to the device whose uid matches and raises isArtNetAuthorized if any dongle reports a positive
 * allowance, then onReady reports the result. hasArtNetDevice reads the live device list on its
 * own and does not need start to have run.
 */
package app.core

import android.content.Context
import android.preference.PreferenceManager
import com.gartaro.xhl.XHL
import com.gartaro.xhl.XHL_Bus
import com.gartaro.xhl.XHL_Device
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

class DeviceManager {

    companion object {
        /**
         * Created once when the companion is first loaded; the private setter keeps callers from
         * replacing it.
         */
        var instance: DeviceManager = DeviceManager()
            get() = field
            private set
    }

    /**
     * Stays null until a scan finishes, and stays null after it when no device uid matches the
     * saved one.
     */
    var selectedDevice: XHL_Device? = null
        private set

    var isArtNetAuthorized = false
        private set

    var listener: DeviceListener? = null
        private set

    /**
     * Null or empty means nothing was saved, so refreshDevices selects no device.
     */
    private var deviceUid: String? = ""

    // Looks for a dongle allowing Art-Net and for the device saved in the preferences
    private fun refreshDevices() {
        // Both results are cleared first so that a rescan cannot keep a flag or device from an
        // earlier list.
        isArtNetAuthorized = false
        selectedDevice = null
        for (i in 0 until XHL.libXHW().deviceCount) {
            val device = XHL.libXHW().getDevice(i)
            if (device.interface_Dongle != null && device.interface_Dongle.maxArtNetAutorized > 0) {
                isArtNetAuthorized = true
            }
            // The emptiness check stops an unsaved uid from matching a device with an empty uid;
            // if several devices share the uid, the last one in the list wins.
            if (!deviceUid.isNullOrEmpty() && deviceUid == device.uid) {
                selectedDevice = device
            }
        }
    }

    public fun hasArtNetDevice(): Boolean {
        for (i in 0 until XHL.libXHW().deviceCount) {
            val bus = XHL.libXHW().getDevice(i)
            if (bus != null && bus.busType != null && bus.busType == XHL_Bus.BusType.BT_Artnet) return true
        }
        return false
    }

    fun start(context: Context, sutListener: DeviceListener) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        deviceUid = preferences.getString("PREF_DEVICE_UID", "")
        listener = sutListener
        // The scan runs on a background thread, so onReady is called there and not on the caller's
        // thread.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                refreshDevices()
            } finally {
                // Being in finally, the listener is called even when the scan throws; it then gets
                // whatever device was found before the failure, or null.
                this@DeviceManager.listener?.onReady(selectedDevice)
            }
        }
    }

    interface DeviceListener {
        fun onReady(device: XHL_Device?)
    }
}
