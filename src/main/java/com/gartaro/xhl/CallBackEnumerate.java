package com.gartaro.xhl;

/**
 * Told about an enumeration started with XHL.enumerate*(): bus errors and devices found on other
 * threads, then OnEndEnumerate once it is over.
 */
public interface CallBackEnumerate {

    void OnBusError(XHL_Bus.BusType busType, XHL.XHL_ErrorCode errorCode);

    void OnDeviceFound(XHL_Bus.SupportState supportState, String name, String description);

    void OnEndEnumerate(XHL.XHL_ErrorCode errorCode);
}
