package com.gartaro.xhl;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.gartaro.xhl.declaration.NativeAndroidUsbBus;

import java.util.ArrayList;
import java.util.HashMap;

public class XHL_AndroidUsbBus extends XHL_Object {

	private static final boolean DEBUG_USB = true;

	private static XHL_AndroidUsbBus s_Instance = null;

	public final static String ACTION_USB_PERMISSION = "com.gartaro.xhl.USB_PERMISSION";

	/**
	 * NOTE: Never use this action in external applications.
	 * It is an intent used internally to notify a new GartaRo device + permissions.
	 */
	public final static String ACTION_USB_DEVICE_ARRIVED_WITH_PERMISSION = "com.gartaro.xhl.USB_DEVICE_ARRIVED_WITH_PERMISSION";

	private final static int VENDOR_ID_GARTARO = 0x6244;
	private final static long PERMISSION_POLL_INTERVAL_MILLIS = 1000;
	private final static long PERMISSION_WAIT_TIMEOUT_MILLIS = 10*1000;
	private final static String USB_LOG_TAG = "XHL Android USB";

	private UsbManager mUsbManager = null;
	private Context mContext;
	private PendingIntent mPermissionIntent;

	private Object userPermissionLock = new Object();
	private boolean userPermissionReplied = false;
	private boolean userAllowPermission = false;

	private ArrayList<XHL_AndroidUsbTransfert> mListUsbTransfert;

	private long jandroidUsbBus = 0; //c pointeur de la dll java/C++

	@SuppressLint("WrongConstant")
	private XHL_AndroidUsbBus(Context context , UsbManager manager)
	{
		mUsbManager = manager;
		mContext = context;
		//on establit une liste vide de peripherique !
		mListUsbTransfert =  new ArrayList<XHL_AndroidUsbTransfert>();

		//creation du receveur broadcast
		mUsbReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				Log.d("XHL", "onReceive");

				String action = intent.getAction();
				if (ACTION_USB_PERMISSION.equals(action)) {

					UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);//arrive usb

					Log.d("XHL", "ACTION_USB_PERMISSION  ");

					synchronized (userPermissionLock) {

						if(device != null)
						{
							Log.d("XHL", "ACTION_USB_PERMISSION " +" " + device.toString() );
							// Both the intent flag and a fresh hasPermission check must agree
							// before the reply counts as a grant.
							if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)
									&& mUsbManager.hasPermission(device)) {
								Log.d("XHL", "permission OK " + device );
								userAllowPermission = true;
							}
							else {
								Log.d("XHL", "permission denied by user for device " + device );
								userAllowPermission = false;
							}
						}
						else
						{
							Log.d("XHL", "cannot find device we ask for permission");
						}
						// This is set even when the device extra is missing, so
						// askPermissionToUser wakes at once instead of timing out.
						// userAllowPermission then keeps the false it was reset to there.
						userPermissionReplied = true;
						Log.d("XHL", "userPermissionLock Notify!" + device );
						userPermissionLock.notify();
					}
				} else if (ACTION_USB_DEVICE_ARRIVED_WITH_PERMISSION.equals(action)) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                    // Only GartaRo's vendor id is handled. Other devices are logged and
                    // ignored.
                    if (device != null && device.getVendorId() == VENDOR_ID_GARTARO) {
                        Log.d("XHL", "Device arrived with permission " + device);
                        if (mUsbManager.hasPermission(device)) {
                            attachDevice(device);
						} else {
                            Log.d("XHL", "Error: Intent ACTION_USB_DEVICE_ARRIVED_WITH_PERMISSION fired, but device does not have permissions ... !");
						}
					} else {
                        Log.i("XHL", "Non-GartaRo device arrived with permission: " + device + " - ignoring");
					}
				} else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);//arrive usb

                    if (device != null && device.getVendorId() == VENDOR_ID_GARTARO) {
                        Log.d("XHL", "New device connected : " + device.toString());
                        //on demande si on a la permission d'utiliser
						if (!mUsbManager.hasPermission(device))
						{
                            Log.d("XHL", "Device arrived but no permission to use it");

							//on ecoute pour voir si on l'a ...
                            WaitForPermissionThread thread = new WaitForPermissionThread(device, 20000);
							thread.start();
							//On demande a l'utilisateur de valider (on passe un pending intent pour etre notifier de la reponse de l'utilisateur)
                            mUsbManager.requestPermission(device, mPermissionIntent);
						}
						else
						{
							//normal arrival of device
                            attachDevice(device);
						}
					} else {
                        Log.i("XHL", "Non-GartaRo device connected : " + device + " - ignoring");
					}
				} else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
					UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

					//Device detach
                    if (device != null && device.getVendorId() == VENDOR_ID_GARTARO) {
                        Log.d("XHL", "Device disconnected");
                        getUsbTransfert(device);
                        // Native is told the device left by its device name, the same key used
                        // when it arrived.
                        NativeAndroidUsbBus.jandroidUsbTransfertLeft(jandroidUsbBus, device.getDeviceName());
                    } else {
                        Log.i("XHL", "Non-GartaRo device disconnected : " + device + " - ignoring");
                    }
				}
				else
				{
					Log.d("XHL", "Uncaught action: " + action.toString());
				}

			}
		};


		//on cree un evenement pour la permission
		int pendingIntentFlags = 0;
		// The system fills the device and grant extras into this intent, so it must stay mutable.
		// From API 31 a mutability flag is required, and FLAG_MUTABLE exists from that level.
		if (android.os.Build.VERSION.SDK_INT >= 31) {
			pendingIntentFlags = PendingIntent.FLAG_MUTABLE;
		}
		Intent permissionIntent = new Intent(ACTION_USB_PERMISSION);
		// Limiting the intent to this package keeps the permission reply inside the app.
		permissionIntent.setPackage(context.getPackageName());
		mPermissionIntent = PendingIntent.getBroadcast(context, 0, permissionIntent, pendingIntentFlags);

		//on s'enregistre au reception de broadcast
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_USB_PERMISSION);
		filter.addAction(ACTION_USB_DEVICE_ARRIVED_WITH_PERMISSION);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		filter.addAction(UsbManager.EXTRA_DEVICE);
		filter.addAction(UsbManager.EXTRA_PERMISSION_GRANTED);

		// From API 33 a receiver for non-system broadcasts must declare whether it is exported.
		// The flags overload only exists from API 26.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(mUsbReceiver,filter, Context.RECEIVER_NOT_EXPORTED);
		} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			mContext.registerReceiver(mUsbReceiver,filter, 0);
		} else {
			mContext.registerReceiver(mUsbReceiver,filter);
		}
	}

	public BroadcastReceiver mUsbReceiver;


    /**
     * Only the first call builds the instance. Later calls ignore their arguments. The native side
     * is created after the Java object so it can be handed that object.
     */
    public static XHL_AndroidUsbBus createUsbBus(Context context , UsbManager manager)
	{
		debugUSB("createUsbBus()");
        if(s_Instance == null)
		{
            s_Instance = new XHL_AndroidUsbBus(context, manager);
            s_Instance.jandroidUsbBus = NativeAndroidUsbBus.jcreateUsbBus(s_Instance);

		}
		return s_Instance;
	}

	static void debugUSB(String message)
	{
		if (DEBUG_USB) {
			Log.d(USB_LOG_TAG, "===== " + message);
		}
	}


	/**
	 * Unregisters the receiver and clears the native instance. Nulling the field lets the next
	 * createUsbBus build a fresh bus.
	 */
	public static void destroyInstance()
	{
		debugUSB("destroyInstance()");
        if(s_Instance != null) {
            s_Instance.clear();
			s_Instance = null;
        }
	}


    /**
     * Throws instead of returning null when createUsbBus has not run.
     */
    public static XHL_AndroidUsbBus getInstance()
	{
		debugUSB("getInstance()");
        if(s_Instance == null)
            throw new NullPointerException("You MUST call createUsbBus() first !");
        return s_Instance;
	}

	/**
	 * From API 21 the serial comes from UsbDevice directly. Before that a connection is opened
	 * just to read it and closed again. Null is returned if the open fails.
	 */
	private String getSerial(UsbDevice device) {
		String result = null;
		if (Build.VERSION.SDK_INT > 20) {
			result = device.getSerialNumber();
		} else {
			// older APIs need an open connection to read the serial
			UsbDeviceConnection connection = mUsbManager.openDevice(device);
			if (connection == null) {
				Log.d("XHL", "failed to get serial for device : " + device.toString());
				return null;
			}
			result = connection.getSerial();
			connection.close();
		}
		return result;
	}

	/**
	 * A null serial is sent to native as "" so the native side always gets a string.
	 */
	private boolean attachDevice(UsbDevice device) {
        String serial = getSerial(device);
        if (serial == null) {
            Log.w("XHL", "Null serial number for device " + device);
            serial = "";
        }

        XHL_AndroidUsbTransfert transfert = addLibUsbTransfert(device);
        if (transfert == null) {
            Log.e("XHL", "Failed to create USB transfer for device " + device);
            return false;
        }

        Log.d("XHL", "Device arrived, send to XHL");
        NativeAndroidUsbBus.jandroidUsbTransfertArrive(jandroidUsbBus, transfert, device.getDeviceName(), serial);
        return true;
    }


	/**
	 * Reuses the entry whose UsbDevice equals this one, so repeated arrivals of the same device
	 * never add a second list entry.
	 */
	private XHL_AndroidUsbTransfert addLibUsbTransfert(UsbDevice device)
	{
		//on demande si une connection existe
		XHL_AndroidUsbTransfert out = getUsbTransfert(device);
		if(out != null) //encore une connection au transfert
			return out;

		//on ajoute !
		out = new XHL_AndroidUsbTransfert(this, device);

		//on ajoute a la liste
		mListUsbTransfert.add(out);

		return out;
	}

	public void removeUsbTranfert(XHL_AndroidUsbTransfert usb)
	{
		mListUsbTransfert.remove(usb);
	}

	private XHL_AndroidUsbTransfert getUsbTransfert(UsbDevice device)
	{
		for(XHL_AndroidUsbTransfert usb : mListUsbTransfert)
		{
			if(usb.getUsbDevice().equals(device))
				return usb;
		}
		return null;
	}


	/**
	 * Matches on vendor id, product id and serial, with a null device serial compared as "". A new
	 * entry blocks up to 20 s waiting for permission, and it is returned whether or not permission
	 * arrived.
	 */
	private XHL_AndroidUsbTransfert getUsbTransfertWith(int vendorId, int productId,String serial)
	{
		//scan les post usb pour savoir si il ny a pas quelqun correspond a cela !
		HashMap<String, UsbDevice> list = mUsbManager.getDeviceList();
		for (UsbDevice device : list.values()) {
			if (device.getVendorId() == vendorId) {
				//verification du product id
				if (device.getProductId() == productId) {
					String s = getSerial(device);
					if (s == null)
						s = "";
					if (s.compareTo(serial) == 0)
					{
						//trouver !

						XHL_AndroidUsbTransfert out = getUsbTransfert(device);
						if(out != null) //encore une connection au transfert
							return out;

						//on ajoute !
						out = addLibUsbTransfert(device);

						//on demande la permission !
						Log.d("XHL", "Waiting for permission to use device: " + device.toString());

						pollForPermission(device, 20000);

						return out;
					}
				}
			}
		}

		return null;
	}

	/**
	 * The deadline uses elapsedRealtime, so wall-clock changes do not move it. Checks once per
	 * second: with 20000 ms that is about 20 checks. Returns true as soon as permission exists,
	 * and interrupts are ignored.
	 */
	private boolean pollForPermission(UsbDevice device, long timeout_ms) {
		long t = SystemClock.elapsedRealtime() + timeout_ms;
		while (!mUsbManager.hasPermission(device)) {
			if (SystemClock.elapsedRealtime() >= t) {
				return false;
			}
			try {
				Thread.sleep(PERMISSION_POLL_INTERVAL_MILLIS);
			} catch (Throwable ignored) {}
		}
		return true;
	}

	/**
	 * Checks hasPermission every 100 ms. diffTime is taken before each sleep, so with 20000 ms the
	 * loop makes about 200 checks and can run one sleep past the limit. The "device" extra is the
	 * same key as UsbManager.EXTRA_DEVICE, so the receiver reads it back.
	 */
	private class WaitForPermissionThread extends Thread
	{
		private UsbDevice mDevice;
		private long mTimeoutMs;

		public WaitForPermissionThread(UsbDevice device, long timeoutMs)
		{
			mDevice = device;
			mTimeoutMs = timeoutMs;
		}

		public void run()
		{
			if(mDevice == null)
			{
				Log.e("XHL", "[WaitForPermissionThread] Invalid argument. Null device");
				return;
			}

			long start = System.currentTimeMillis();
			long diffTime = 0;

			do {
				diffTime = System.currentTimeMillis() - start;
				//on dort 100ms, pour des reverifie
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}while(!mUsbManager.hasPermission(mDevice) && diffTime < mTimeoutMs);

			//on check
			if (mUsbManager.hasPermission(mDevice))
			{
				//notify de fin de premission
				//on a tous ! ==> on assigne !!!
				Log.d("XHL", "[WaitForPermissionThread] User gave the permission to " + mDevice);
				Intent intent1 = new Intent();
				intent1.setAction(ACTION_USB_DEVICE_ARRIVED_WITH_PERMISSION);
				intent1.setPackage(mContext.getPackageName());
				intent1.putExtra("device",mDevice);
				mContext.sendBroadcast(intent1);
			}
		}

	}

	/**
	 * Blocks the caller for up to 20000 ms. The receiver runs on the main thread, so calling this
	 * from the main thread means the reply cannot be delivered until the wait times out.
	 */
	public boolean askPermissionToUser(UsbDevice device)
	{

		boolean permissionOk = false;

		synchronized (userPermissionLock)
		{
			// Resetting under the lock before the request keeps an earlier reply from being read
			// as the answer to this one. wait() releases the lock so the receiver can enter.
			userPermissionReplied = false;
			userAllowPermission = false;

			mUsbManager.requestPermission(device,mPermissionIntent);

			Log.d("XHL", "wait for permission of device " + device.toString());

			long timeout = 20000;

			//on ecoute le laps de temps
			try {
				if(!userPermissionReplied)
					userPermissionLock.wait(timeout);
			} catch (InterruptedException e) {
			}
			// An interrupt or a spurious wake-up without a reply lands here too and counts as a
			// timeout.
			if(!userPermissionReplied)
			{
				//on sort par timeout
				Log.d("XHL", "wait for permission abort " + device.toString());
				XHL_SetError(XHL.XHL_ErrorCode.XHL_Error_XHL_TimeOut);
				return false;
			}
			else
			{

				Log.d("XHL", "userPermissionReplied set");

				permissionOk = userAllowPermission;
			}
		}
		return permissionOk;
	}

	public void clear() {
		mContext.unregisterReceiver(mUsbReceiver);
		NativeAndroidUsbBus.jclearUsbBusInstance();
	}

	/**
	 * Registers GartaRo devices that are already plugged in. Each device without permission
	 * can block for up to 20 s in askPermissionToUser, and denied devices are skipped. Returns
	 * false only when there is no UsbManager.
	 */
	public boolean fillUsbTransfert() {
		if(mUsbManager == null)
			return false;

		//scan les post usb pour savoir si il y a un peripherique GartaRo
		HashMap<String, UsbDevice> list = mUsbManager.getDeviceList();
		for(UsbDevice device : list.values())
		{
			if(device.getVendorId() == VENDOR_ID_GARTARO)
			{
				//on demande si on a pas deja les permissions ?
				boolean permissionOk = true;
				if(!mUsbManager.hasPermission(device))
				{
					Log.d("XHL", "fillUsbTransfert() for a device without permission. Ask permissions to user for device : " + device.toString());
					permissionOk = askPermissionToUser(device);
				}

				if(!permissionOk) {
					Log.d("XHL", "fillUsbTransfert() User didn't gave permissions. Do not add device " + device.toString());
					continue;
				}

				String serial = getSerial(device);
				if (serial == null)
					serial = "";
				//on ajoute a publique
				XHL_AndroidUsbTransfert usbTransfert = addLibUsbTransfert(device);
				if (usbTransfert != null) {
					Log.d("XHL", "registering device" + device.toString());
					NativeAndroidUsbBus.jaddAndroidUsbTransfert(jandroidUsbBus, usbTransfert, device.getDeviceName(), serial);
				}
				else
				{
					Log.d("XHL", "failed to addLibUsbTransfer" + device.toString());
				}
			}
		}
		return true;
	}

	/**
	 * Stays 0 until createUsbBus has stored the native handle.
	 */
	public long getCppPtr() {
		return jandroidUsbBus;
	}

	/**
	 * On failure sets an XHL error code and returns null: PermissionDenied without permission,
	 * UnknownError when the open fails.
	 */
	public UsbDeviceConnection openDevice(UsbDevice device) {

		//check to see if we have permissions for that device
		if(!mUsbManager.hasPermission(device))
		{
			XHL_SetError(XHL.XHL_ErrorCode.XHL_Error_System_PermissionDenied);
			return null;
		}

		//get a connection to the driver
		UsbDeviceConnection conn = mUsbManager.openDevice(device);
		if (conn == null) {
			XHL_SetError(XHL.XHL_ErrorCode.XHL_Error_UnknownError);
			return null;
		}

		return conn;
	}
}
