package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeObject;

/**
 * Base of the Java objects the native library drives itself (the Android USB bus and its
 * transfers). An error set here becomes the library's last error, the one XHL.getLastError() and
 * getLastErrorDescription() report.
 */
public class XHL_Object {

    protected void XHL_SetError(XHL.XHL_ErrorCode errorCode) {
        NativeObject.jXHL_SetError(errorCode.getValue());
    }
}
