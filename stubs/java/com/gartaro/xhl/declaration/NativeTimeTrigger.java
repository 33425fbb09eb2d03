/*
 * STAND-IN for the JNI entry points of com.gartaro.xhl.XHL_TimeTrigger in libXHardwareLibrary.so
 * (see NativeLayer): a day (day number, day name) or an hour (hour, minute) coded in one int,
 * first value in the high 16 bits.
 */
package com.gartaro.xhl.declaration;

public final class NativeTimeTrigger {

    private NativeTimeTrigger() {
    }

    public static int jtoCodedDay(char dayNum, char dayName) {
        return (dayNum << 16) | dayName;
    }

    public static int jtoCodedHour(char hour, char minute) {
        return (hour << 16) | minute;
    }
}
