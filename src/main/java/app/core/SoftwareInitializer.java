/*
 * Starts the XHL hardware library on a background thread and reports completion to the caller on
 * the main thread. The worker installs a software profile, sets the asset manager, initializes the
 * library and registers the enumerate and hot-plug callbacks. It then queues a ready listener on
 * ArtNetDevice, which starts the device store loading, and only after that posts initCallback.
 * Calls that skip setup get their callback synchronously, so callers must handle both timings.
 */
package app.core;

import android.content.Context;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;

import com.gartaro.xhl.CallBackEnumerate;
import com.gartaro.xhl.CallBackHotPlug;
import com.gartaro.xhl.XHL;
import com.gartaro.xhl.XHL_Bus;
import com.gartaro.xhl.XHL_SoftwareProfile;
import com.gartaro.xhl.XHL_System;

import app.device3.PreferencesHelper;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SoftwareInitializer {
    /**
     * getAndSet returns the old value, so only the first call in a process sees false here.
     */
    private static final AtomicBoolean setupStarted = new AtomicBoolean(false);

    /**
     * The preference is set false before setup starts and is never reset here; setup runs while it
     * is still true, and always on the first call in a process, so a process restored without the
     * splash screen sets XHL up too. Other calls call initCallback at once on the caller's thread.
     */
    public static void initialize(final Context context, final CallBackEnumerate callBackEnumerate, final CallBackHotPlug callBackHotPlug, InitCallback initCallback) {
        if (!setupStarted.getAndSet(true) || PreferencesHelper.instance.getDefaultPrefs(context).getBoolean("firstInitMain", true)) {
            PreferencesHelper.instance.getDefaultPrefs(context).edit().putBoolean("firstInitMain", false).apply();
            // Bound to the main looper, so on the setup path the completion callback runs on the
            // UI thread whichever thread called initialize.
            final Handler handler = new Handler(Looper.getMainLooper());
            final InitCallback initCallback2 = initCallback;
            new Thread(new Runnable() {
                private static void notifyInitialized(InitCallback initCallback3) {
                    initCallback3.onInitialized();
                }

                @Override // java.lang.Runnable
                public void run() {
                    // Gives the worker thread its own Looper, so a Handler created on this thread
                    // during library setup has a looper to attach to.
                    Looper.prepare();
                    // The profile's answers steer the library: only the DAS USB, DAS network and
                    // Art-Net buses are enabled, and both nap tests are turned off.
                    XHL.libXHW().setSoftware(XHL.XHL_SoftwareCode.XHL_SC_LightRider, "Light Rider", new XHL_SoftwareProfile() {
                        @Override // com.gartaro.xhl.XHL_SoftwareProfile
                        protected boolean shouldPerformServerDataBaseNapTest() {
                            return false;
                        }

                        @Override // com.gartaro.xhl.XHL_SoftwareProfile
                        protected boolean getBusSupport(XHL_Bus.BusType busType) {
                            switch (busType) {
                                case BT_DasUsb:
                                case BT_DasNet:
                                case BT_Artnet:
                                    return true;
                                default:
                                    return false;
                            }
                        }

                        @Override // com.gartaro.xhl.XHL_SoftwareProfile
                        protected boolean updateDeviceListOnManualChange(XHL_Bus.BusType busType) {
                            return true;
                        }

                        @Override // com.gartaro.xhl.XHL_SoftwareProfile
                        protected boolean enumerateCloseAllDevices() {
                            return false;
                        }

                        @Override // com.gartaro.xhl.XHL_SoftwareProfile
                        protected boolean enumerateUsedDevice() {
                            return true;
                        }

                        @Override // com.gartaro.xhl.XHL_SoftwareProfile
                        protected boolean canPartialOpenWrongDongleDevice() {
                            return true;
                        }

                        @Override // com.gartaro.xhl.XHL_SoftwareProfile
                        protected boolean shouldPerformLocaldatabaseNapTest() {
                            return false;
                        }

                        @Override // com.gartaro.xhl.XHL_SoftwareProfile
                        protected boolean shouldBeDeletedByXHL() {
                            return false;
                        }

                        @Override // com.gartaro.xhl.XHL_SoftwareProfile
                        protected Context getContext() {
                            return context;
                        }

                        @Override // com.gartaro.xhl.XHL_SoftwareProfile
                        protected UsbManager getUsbManager() {
                            // "usb" is the value of Context.USB_SERVICE.
                            return (UsbManager) context.getSystemService("usb");
                        }

                        @Override // com.gartaro.xhl.XHL_SoftwareProfile
                        protected boolean enumerateWrongNapDevice() {
                            return true;
                        }
                    });
                    XHL_System.setAssetManager(context.getAssets());
                    XHL.libXHW().initializeSushi();
                    XHL.libXHW().addCallBackEnumerate(callBackEnumerate);
                    XHL.libXHW().addCallBackHotPlug(callBackHotPlug);
                    // The listener is empty, but registering it still calls
                    // deviceStore.loadDevices().
                    ArtNetDevice.addReadyListener(new ReadyListener() {
                        @Override // app.core.ReadyListener
                        public void onReady() {
                        }
                    });
                    // Posted last, so the caller is told only after every step above has returned
                    // on the worker.
                    handler.post(() -> notifyInitialized(initCallback2));
                }
            }).start();
            return;
        }
        initCallback.onInitialized();
    }

    public interface InitCallback {
        void onInitialized();
    }
}
