/*
 * Bridges a native USB layer to an Android UsbDevice. open() gets a connection through the parent
 * bus, indexes the endpoints of interface 0 by address and, on API 26 and above, starts a thread
 * that waits for finished UsbRequests. Synchronous control and bulk transfers run directly on the
 * connection. asyncBulkTransfer queues a request and records it in mAsyncRequests; the wait thread
 * later removes it and reports it to native code with the pointer set by setCppObject. Failures
 * are recorded with XHL_SetError and signalled by false or -1, and close() cancels and drains
 * pending requests before dropping the connection, which also stops the wait thread.
 */
package com.gartaro.xhl;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;
import android.os.Build;
import android.util.Log;

import com.gartaro.xhl.declaration.NativeAndroidUsbTransfert;

import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class XHL_AndroidUsbTransfert extends XHL_Object {

    private final int CRT_Read = 0xC0;
    private final int CRT_Write = 0x40;

    /**
     * Native object pointer passed back in every completion report; it stays 0 until setCppObject
     * is called.
     */
    private long mXhlAndroidUsbTransferObj;
    private XHL_AndroidUsbBus mParent;
    private UsbDevice mUsbDevice;
    private UsbInterface mInterface;
    /**
     * Volatile because the completion thread reads it without a lock; setting it to null in
     * close() ends that thread's loop.
     */
    private volatile UsbDeviceConnection mConnection;

    /**
     * Filled by open() from interface 0 and used by both bulk paths to turn an address such as
     * 0x81 into its UsbEndpoint; an address not found here makes the transfer fail.
     */
    private Map<Integer, UsbEndpoint> mEndPointByAddress = new Hashtable<>();

    private Thread mCallbackThread = null;

    private final Object mAsyncRequestsLock = new Object();
    /**
     * Holds at most one request per endpoint address, and every access holds mAsyncRequestsLock so
     * queueing, registering and removal by the completion thread do not interleave.
     */
    private Map<Integer, SafeUsbRequest> mAsyncRequests = new Hashtable<>();

    XHL_AndroidUsbTransfert(final XHL_AndroidUsbBus parent, final UsbDevice usbDevice) {
        mParent = parent;
        mUsbDevice = usbDevice;
    }

    /**
     * Level 26 is where UsbDeviceConnection.requestWait with a timeout exists, and the completion
     * thread started in open() relies on it.
     */
    public static boolean asyncBulkTransferIsSupported() {
        return (Build.VERSION.SDK_INT >= 26);
    }

    private int getSynchronizedAsyncRequestSize() {
        synchronized (mAsyncRequestsLock) {
            return mAsyncRequests.size();
        }
    }

    /**
     * Queues a non-blocking transfer of length bytes from or into data; the timeout argument is
     * not read. Returning true only means the request was queued, and the outcome arrives later
     * through the completion thread. A second request on an address that already has one replaces
     * the map entry, so only the newest is tracked.
     */
    public boolean asyncBulkTransfer(final int endpointAddress, final byte[] data, final int length, final int timeout, final long cppData) {
        final SafeUsbRequest request = new SafeUsbRequest();

        final UsbEndpoint endpoint = mEndPointByAddress.get(endpointAddress);
        final boolean success = (endpoint != null);
        if (endpoint != null) {
            if (!request.initialize(mConnection, endpoint)) {
                XHL_SetError(XHL.XHL_ErrorCode.XHL_Error_XHL_InternalUsbError);
                return false;
            }
            synchronized (mAsyncRequestsLock) {
                // The buffer wraps the caller's array at position 0 with limit length, so
                // transferred bytes land in data and the position afterwards gives the count.
                final ByteBuffer b = ByteBuffer.wrap(data, 0, length);
                // Attached before queueing so the completion thread can get it back from the
                // UsbRequest.
                request.setClientData(new XHL_ClientData(b, data, cppData));
                if (!request.queue(b, length)) {
                    request.close();
                    XHL_SetError(XHL.XHL_ErrorCode.XHL_Error_XHL_InternalUsbError);
                    return false;
                }
                // Registered only after a successful queue, so a failed request never shows up as
                // pending.
                mAsyncRequests.put(endpointAddress, request);
            }
        }

        if (!success) {
            XHL_SetError(XHL.XHL_ErrorCode.XHL_Error_XHL_InternalUsbError);
        }
        return success;
    }

    /**
     * Also returns true when nothing is pending on that address. A successful cancel leaves the
     * entry in place; the completion thread removes it once requestWait hands the cancelled
     * request back.
     */
    public boolean cancelAsyncTransfer(int endpointAddress) {
        synchronized (mAsyncRequestsLock) {
            if (mAsyncRequests.get(endpointAddress) != null) {
                if (!mAsyncRequests.get(endpointAddress).cancel()) {
                    XHL_SetError(XHL.XHL_ErrorCode.XHL_Error_XHL_InternalUsbError);
                    return false;
                }
            }
        }
        return true;
    }

    public void close() {

        final Iterator it;
        synchronized (mAsyncRequestsLock) {
            // The entries are copied under the lock because the completion thread may remove
            // entries while the loop runs, and cancelAsyncTransfer takes the same lock for each
            // address.
            it = new HashSet(mAsyncRequests.entrySet()).iterator();
        }
        while (it.hasNext()) {
            final Map.Entry entry = (Map.Entry) it.next();
            final int addr = (int) entry.getKey();
            cancelAsyncTransfer(addr);
        }

        // Polls every 10 ms for up to 10 s while the completion thread drains the map; on
        // interrupt or deadline it stops waiting even if requests are still listed.
        final long starttimer = System.currentTimeMillis();
        while (getSynchronizedAsyncRequestSize() > 0) {
            if (System.currentTimeMillis() - starttimer < 10000) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            } else {
                break;
            }
        }

        if (mEndPointByAddress != null) {
            mEndPointByAddress.clear();
        }

        // Nulling the field before closing blocks new transfers and ends the completion thread at
        // its next check, which the join then waits for.
        UsbDeviceConnection conn = mConnection;
        mConnection = null;
        if (conn != null) {
            conn.close();

            try {
                if (mCallbackThread != null) {
                    mCallbackThread.join(20000); // 20 s max
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the byte count, or -1 on any failure; an IllegalArgumentException from the
     * connection is reported as a disconnected device.
     */
    public int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
        try {
            if (mConnection == null) {
                XHL_SetError(XHL.XHL_ErrorCode.XHL_Error_XHL_InternalError);
                return -1;
            }
            int ret = mConnection.controlTransfer(requestType, request, value, index, buffer, length, timeout);

            if (ret < 0) {
                XHL_SetError(XHL.XHL_ErrorCode.XHL_Error_XHL_InternalUsbErrorPipe);
                return -1;
            }

            return ret;
        } catch (final IllegalArgumentException e) {
            XHL_SetError(XHL.XHL_ErrorCode.XHL_Error_XHL_DeviceDisconnected);
        } catch (final Exception e) {
            XHL_SetError(XHL.XHL_ErrorCode.XHL_Error_UnknownError);
        }

        return -1;
    }

    /**
     * Asks the owning bus to drop this object from its bookkeeping.
     */
    void destroyed() {
        mParent.removeUsbTranfert(this);
    }

    public String getPath() {
        return mUsbDevice.getDeviceName();
    }

    int getPid() {
        return mUsbDevice.getProductId();
    }

    /**
     * Empty below API 21, where UsbDevice has no product name; on newer levels Android may return
     * null.
     */
    public String getProductName() {
        String productName = "";
        if (Build.VERSION.SDK_INT >= 21) {
            productName = mUsbDevice.getProductName();
        }
        return productName;
    }

    public UsbDevice getUsbDevice() {
        return mUsbDevice;
    }

    int getVid() {
        return mUsbDevice.getVendorId();
    }

    /**
     * With both flags set, any pending request counts and the scan is skipped. Otherwise bit 0x80
     * of the address gives the direction: 0x81 is IN and matches read, 0x02 is OUT and matches
     * write. With both flags false the result is false.
     */
    public boolean hasPendingAsyncTransfer(boolean read, boolean write) {
        final int size = getSynchronizedAsyncRequestSize();
        if (size == 0) {
            return false;
        }
        if (read && write) {
            return true;
        }

        boolean has = false;

        synchronized (mAsyncRequestsLock) {
            for (Map.Entry<Integer, SafeUsbRequest> mAsyncRequest : mAsyncRequests.entrySet()) {
                if (read && ((mAsyncRequest.getKey() & 0x80) == 0x80)) {
                    has = true;
                }
                if (write && ((mAsyncRequest.getKey() & 0x80) == 0x00)) {
                    has = true;
                }
                if (has) {
                    break;
                }
            }
        }

        return has;
    }

    public boolean isAsyncBulkTransferSupported() {
        return XHL_AndroidUsbTransfert.asyncBulkTransferIsSupported();
    }

    public boolean isOpen() {
        return (mConnection != null);
    }

    public boolean open() {

        // Only interface 0 is used, and its endpoints are indexed by address below.
        mConnection = mParent.openDevice(mUsbDevice);
        if (mConnection == null) {
            return false;
        }

        mInterface = mUsbDevice.getInterface(0);
        if (mInterface == null) {
            XHL_SetError(XHL.XHL_ErrorCode.XHL_Error_XHL_InternalError);
            return false;
        }

        for (int i = 0; i < mInterface.getEndpointCount(); i++) {
            final UsbEndpoint endpoint = mInterface.getEndpoint(i);
            mEndPointByAddress.put(endpoint.getAddress(), endpoint);
        }

        if (isAsyncBulkTransferSupported()) {
            // Each requestWait call gives up after 500 ms, which lets the loop notice a null
            // connection. A returned request is removed from the map by endpoint address and
            // reported to native code. An empty data array or missing client data is reported as
            // cancelled with 0 bytes; otherwise it is reported as success with the buffer position
            // as the byte count. Exceptions are logged and the loop goes on.
            mCallbackThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    while (true) {
                        if (mConnection != null) {
                            try {
                                UsbRequest b = mConnection.requestWait(500L);
                                if (b != null) {
                                    if (b.getEndpoint() == null) {
                                        continue;
                                    }
                                    final int addr = b.getEndpoint().getAddress();
                                    synchronized (mAsyncRequestsLock) {
                                        mAsyncRequests.remove(addr);
                                    }

                                    XHL_ClientData data = (XHL_ClientData) b.getClientData();
                                    if (data != null) {
                                        if (data.getData().length == 0) {
                                            NativeAndroidUsbTransfert.jemitOnAsynchronousTransferFinished(mXhlAndroidUsbTransferObj, addr, XHL.XHL_ErrorCode.XHL_Error_XHL_UsbTransferCanceled.getValue(), 0, data.getData(), data.getCppData());
                                        } else {
                                            NativeAndroidUsbTransfert.jemitOnAsynchronousTransferFinished(mXhlAndroidUsbTransferObj, addr, XHL.XHL_ErrorCode.XHL_Error_NoError.getValue(), data.getBuffer().position(), data.getData(), data.getCppData());
                                        }
                                    } else {
                                        NativeAndroidUsbTransfert.jemitOnAsynchronousTransferFinished(mXhlAndroidUsbTransferObj, addr, XHL.XHL_ErrorCode.XHL_Error_XHL_UsbTransferCanceled.getValue(), 0, new byte[0], 0);
                                    }
                                }
                            } catch (Exception ex) {
                                Log.e("exception", "" + ex.getMessage());
                            }
                        }
                        if (mConnection == null) {
                            break;
                        }
                    }
                }
            });
            mCallbackThread.start();
        }
        return true;
    }

    public void setCppObject(long obj) {
        mXhlAndroidUsbTransferObj = obj;
    }

    /**
     * Unlike controlTransfer, a negative result from bulkTransfer is returned as is instead of
     * being turned into -1; zero or more is the byte count.
     */
    public int syncBulkTransfer(final int endpointAddress, final byte[] data, int length, int timeout) {
        try {
            if (mConnection == null) {
                XHL_SetError(XHL.XHL_ErrorCode.XHL_Error_XHL_InternalError);
                return -1;
            }

            final UsbEndpoint endpoint = mEndPointByAddress.get(endpointAddress);
            if(endpoint == null) {
                XHL_SetError(XHL.XHL_ErrorCode.XHL_Error_XHL_InternalUsbError);
                return -1;
            }

            int ret = mConnection.bulkTransfer(endpoint, data, length, timeout);
            if (ret < 0) {
                XHL_SetError(XHL.XHL_ErrorCode.XHL_Error_XHL_InternalUsbErrorPipe);
            }
            return ret;
        } catch (final IllegalArgumentException e) {
            XHL_SetError(XHL.XHL_ErrorCode.XHL_Error_XHL_DeviceDisconnected);
        } catch (final Exception e) {
            XHL_SetError(XHL.XHL_ErrorCode.XHL_Error_UnknownError);
        }
        return -1;
    }

    /**
     * True only while a request on that exact address is still listed, that is, until the
     * completion thread has taken it back.
     */
    public boolean hasPendingAsyncTransfer(int endpointAddress) {
        synchronized (mAsyncRequestsLock) {
            if (mAsyncRequests.get(endpointAddress) != null) {
                return true;
            }
        }
        return false;
    }
}
