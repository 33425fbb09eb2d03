/*
 * STAND-IN for the JNI entry points of com.gartaro.xhl.XHL in libXHardwareLibrary.so (see
 * NativeLayer): the library instance, software profile, buses, enumeration, device list, last
 * error, version, and the sunrise/sunset helper.
 */
package com.gartaro.xhl.declaration;

import android.content.Context;
import android.hardware.usb.UsbManager;

import com.gartaro.xhl.MillisecondPair;
import com.gartaro.xhl.XHL;
import com.gartaro.xhl.XHL_AndroidUsbBus;
import com.gartaro.xhl.XHL_Bus;
import com.gartaro.xhl.XHL_SoftwareProfile;
import com.gartaro.xhl.YearMonthDay;

/**
 * Keeps one library object, created by jXHL and held both under its handle and as
 * NativeLayer.library, with its listeners, enabled buses, bus configurations and device list. Most
 * calls look it up by the xhl handle and do nothing or answer 0, false or -1 when none is found,
 * and shared fields change only while the library's monitor is held. Enumeration sets the
 * enumerating flag before library.enumerate() runs, on the caller's thread or on a new one, and
 * jenumerateAsyncWaitFor waits on that monitor while the flag stays set. Sunrise and sunset are
 * computed in Java from the date and position.
 */
public final class NativeXHL {

    private static final String VERSION_NAME = "Java stand-in";
    private static final int BACK_END_VERSION = 1;
    private static final long COMPILATION_DATE = 0L;

    private NativeXHL() {
    }

    public static long jXHL() {
        NativeLayer.Library library = new NativeLayer.Library();
        library.handle = NativeLayer.put(library);
        NativeLayer.library = library;
        return library.handle;
    }

    public static void jdestroyInstance() {
        NativeLayer.Library library = NativeLayer.library;
        if (library != null) {
            library.destroy();
            NativeLayer.remove(library.handle);
        }
        NativeLayer.library = null;
    }

    public static long jaddCallBackEnumerate(long xhl, XHL listener) {
        NativeLayer.Library library = NativeLayer.library(xhl);
        if (library == null)
            return 0;
        long id = NativeLayer.put(listener);
        synchronized (library) {
            library.enumerateListeners.put(id, listener);
        }
        return id;
    }

    public static long jaddCallBackHotPlug(long xhl, XHL listener) {
        NativeLayer.Library library = NativeLayer.library(xhl);
        if (library == null)
            return 0;
        long id = NativeLayer.put(listener);
        synchronized (library) {
            library.hotPlugListeners.put(id, listener);
        }
        return id;
    }

    public static void jremoveCallBackEnumerate(long xhl, long id) {
        NativeLayer.Library library = NativeLayer.library(xhl);
        if (library != null) {
            synchronized (library) {
                library.enumerateListeners.remove(id);
            }
        }
        NativeLayer.remove(id);
    }

    public static void jremoveCallBackHotPlug(long xhl, long id) {
        NativeLayer.Library library = NativeLayer.library(xhl);
        if (library != null) {
            synchronized (library) {
                library.hotPlugListeners.remove(id);
            }
        }
        NativeLayer.remove(id);
    }

    /**
     * Keeps the profile and enables each bus it supports. With the DAS USB bus, the Android USB
     * bus is created on the profile's context and UsbManager, as the library does through JNI.
     */
    public static void jsetSoftware(long xhl, int software, String version, XHL_SoftwareProfile profile) {
        NativeLayer.Library library = NativeLayer.library(xhl);
        if (library == null)
            return;
        synchronized (library) {
            library.software = software;
            library.version = version;
            library.profile = profile;
            library.enabledBuses.clear();
        }
        for (XHL_Bus.BusType busType : XHL_Bus.BusType.values()) {
            if (busType != XHL_Bus.BusType.BT_Unknown && NativeLayer.profileBoolean(profile, "getBusSupport", busType))
                jenableBus(xhl, busType.getValue());
        }
    }

    public static int jgetSoftware(long xhl) {
        NativeLayer.Library library = NativeLayer.library(xhl);
        return library != null ? library.software : -1;
    }

    public static boolean jenableBus(long xhl, int busType) {
        NativeLayer.Library library = NativeLayer.library(xhl);
        if (library == null || busType < XHL_Bus.BusType.BT_DasUsb.getValue() || busType > XHL_Bus.BusType.BT_DasTest.getValue()) {
            NativeLayer.setError(XHL.XHL_ErrorCode.XHL_Error_InvalidArgument, null);
            return false;
        }
        synchronized (library) {
            if (!library.enabledBuses.contains(busType))
                library.enabledBuses.add(busType);
        }
        if (busType == NativeLayer.BT_DAS_USB && library.usbBus == null) {
            Context context = (Context) NativeLayer.profileObject(library.profile, "getContext");
            UsbManager usbManager = (UsbManager) NativeLayer.profileObject(library.profile, "getUsbManager");
            if (context != null && usbManager != null)
                library.usbBus = XHL_AndroidUsbBus.createUsbBus(context, usbManager);
        }
        return true;
    }

    public static void jdisableBus(long xhl, int busType) {
        NativeLayer.Library library = NativeLayer.library(xhl);
        if (library == null)
            return;
        synchronized (library) {
            library.enabledBuses.remove(Integer.valueOf(busType));
        }
    }

    /**
     * Enumerates on the calling thread; the callbacks (devices found, list changed, end of
     * enumeration) are made before it returns.
     */
    public static boolean jenumerate(long xhl) {
        NativeLayer.Library library = NativeLayer.library(xhl);
        if (library == null)
            return false;
        synchronized (library) {
            library.enumerating = true;
        }
        library.enumerate();
        return true;
    }

    public static void jenumerateAsync(long xhl) {
        final NativeLayer.Library library = NativeLayer.library(xhl);
        if (library == null)
            return;
        synchronized (library) {
            if (library.enumerating)
                return;
            library.enumerating = true;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                library.enumerate();
            }
        }, "XHL enumerate").start();
    }

    public static boolean jenumerateAsyncIsRunning(long xhl) {
        NativeLayer.Library library = NativeLayer.library(xhl);
        if (library == null)
            return false;
        synchronized (library) {
            return library.enumerating;
        }
    }

    public static boolean jenumerateAsyncWaitFor(long xhl) {
        NativeLayer.Library library = NativeLayer.library(xhl);
        if (library == null)
            return false;
        synchronized (library) {
            while (library.enumerating) {
                try {
                    library.wait();
                } catch (InterruptedException e) {
                    return false;
                }
            }
        }
        return true;
    }

    public static long jgetDeviceCount(long xhl) {
        NativeLayer.Library library = NativeLayer.library(xhl);
        if (library == null)
            return 0;
        synchronized (library) {
            return library.devices.size();
        }
    }

    public static long jgetDevice(long xhl, long index) {
        NativeLayer.Library library = NativeLayer.library(xhl);
        if (library == null)
            return 0;
        synchronized (library) {
            if (index < 0 || index >= library.devices.size())
                return 0;
            return library.devices.get((int) index).handle;
        }
    }

    public static long jgetBusConfiguration(long xhl, int busType) {
        NativeLayer.Library library = NativeLayer.library(xhl);
        if (library == null)
            return 0;
        synchronized (library) {
            Long handle = library.busConfigurations.get(busType);
            if (handle == null) {
                handle = NativeLayer.put(new NativeArtNetBusConfiguration.BusConfiguration(library, busType));
                library.busConfigurations.put(busType, handle);
            }
            return handle;
        }
    }

    public static long jwaitForDeviceWithUID(long xhl, String uid, int maxNumberOfEnumeration, boolean forceEnumeration) {
        NativeLayer.Library library = NativeLayer.library(xhl);
        if (library == null)
            return 0;
        // With maxNumberOfEnumeration 2 the loop makes 3 passes: the first only searches the
        // current list unless forceEnumeration is set, and each later pass first waits out any
        // async run, then enumerates again. A negative count gives one pass.
        for (int attempt = 0; attempt <= Math.max(0, maxNumberOfEnumeration); attempt++) {
            if (attempt > 0 || forceEnumeration) {
                jenumerateAsyncWaitFor(xhl);
                jenumerate(xhl);
            }
            for (NativeLayer.Device device : library.devices())
                if (device.uid.equalsIgnoreCase(uid))
                    return device.handle;
        }
        NativeLayer.setError(XHL.XHL_ErrorCode.XHL_Error_XHL_DeviceDisconnected, "No device " + uid);
        return 0;
    }

    public static int jgetLastError(long xhl) {
        return NativeLayer.getLastError();
    }

    public static String jgetLastErrorDescription(long xhl) {
        return NativeLayer.getLastErrorDescription();
    }

    /**
     * No Sushi licence server can be had: initialisation succeeds and no device holds a licence.
     */
    public static boolean jinitializeSushi(long xhl) {
        return true;
    }

    public static void jrefreshNetworksList(long xhl) {
    }

    public static String jgetVersionName() {
        return VERSION_NAME;
    }

    public static int jgetBackEndVersionNumber() {
        return BACK_END_VERSION;
    }

    public static long jgetCompilationDate() {
        return COMPILATION_DATE;
    }

    /**
     * Sunrise into out.millisecond1 and sunset into out.millisecond2, milliseconds from local
     * midnight (timezone in hours east of UTC); -1 when the sun does not rise or set that day.
     * Standard sunrise equation (Almanac for Computers, 1990), zenith 90 deg 50'.
     */
    public static void jgetSunriseAndSunsetAtPos(YearMonthDay date, int timezone, double latitude, double longitude, MillisecondPair out) {
        out.millisecond1 = sunEvent(date, timezone, latitude, longitude, true);
        out.millisecond2 = sunEvent(date, timezone, latitude, longitude, false);
    }

    private static long sunEvent(YearMonthDay date, int timezone, double latitude, double longitude, boolean rising) {
        int n1 = 275 * date.month / 9;
        int n2 = (date.month + 9) / 12;
        int n3 = 1 + (date.year - 4 * (date.year / 4) + 2) / 3;
        int dayOfYear = n1 - n2 * n3 + date.day - 30;
        double lngHour = longitude / 15.0;
        double t = dayOfYear + ((rising ? 6.0 : 18.0) - lngHour) / 24.0;
        double meanAnomaly = 0.9856 * t - 3.289;
        double trueLongitude = normalize(meanAnomaly + 1.916 * Math.sin(Math.toRadians(meanAnomaly))
                + 0.020 * Math.sin(Math.toRadians(2 * meanAnomaly)) + 282.634, 360.0);
        double rightAscension = normalize(Math.toDegrees(Math.atan(0.91764 * Math.tan(Math.toRadians(trueLongitude)))), 360.0);
        rightAscension += Math.floor(trueLongitude / 90.0) * 90.0 - Math.floor(rightAscension / 90.0) * 90.0;
        rightAscension /= 15.0;
        double sinDec = 0.39782 * Math.sin(Math.toRadians(trueLongitude));
        double cosDec = Math.cos(Math.asin(sinDec));
        double cosH = (Math.cos(Math.toRadians(90.833)) - sinDec * Math.sin(Math.toRadians(latitude)))
                / (cosDec * Math.cos(Math.toRadians(latitude)));
        if (cosH > 1 || cosH < -1)
            return -1;
        double hourAngle = (rising ? 360.0 - Math.toDegrees(Math.acos(cosH)) : Math.toDegrees(Math.acos(cosH))) / 15.0;
        double localMeanTime = hourAngle + rightAscension - 0.06571 * t - 6.622;
        double local = normalize(localMeanTime - lngHour + timezone, 24.0);
        return Math.round(local * 3600000.0);
    }

    private static double normalize(double value, double range) {
        double r = value % range;
        return r < 0 ? r + range : r;
    }
}
