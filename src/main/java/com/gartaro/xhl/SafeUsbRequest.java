package com.gartaro.xhl;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbRequest;
import android.os.Build;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * A UsbRequest whose calls report failure by their result instead of throwing, as a request on a
 * device that was just unplugged does.
 */
public class SafeUsbRequest extends UsbRequest {

    private static final String LOG_TAG = "XHL";

    @Override
    public boolean initialize(UsbDeviceConnection connection, UsbEndpoint endpoint) {
        try {
            return super.initialize(connection, endpoint);
        } catch (Exception e) {
            Log.e(LOG_TAG, "UsbRequest.initialize failed", e);
            return false;
        }
    }

    /**
     * From API 26 the buffer's remaining bytes are queued, and on completion its position has
     * moved by the number of bytes transferred, which XHL_AndroidUsbTransfert reports.
     */
    @Override
    public boolean queue(ByteBuffer buffer, int length) {
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                return super.queue(buffer);
            }
            return super.queue(buffer, length);
        } catch (Exception e) {
            Log.e(LOG_TAG, "UsbRequest.queue failed", e);
            return false;
        }
    }

    @Override
    public boolean cancel() {
        try {
            return super.cancel();
        } catch (Exception e) {
            Log.e(LOG_TAG, "UsbRequest.cancel failed", e);
            return false;
        }
    }

    @Override
    public void close() {
        try {
            super.close();
        } catch (Exception e) {
            Log.e(LOG_TAG, "UsbRequest.close failed", e);
        }
    }
}
