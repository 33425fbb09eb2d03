/*
 * STAND-IN for the JNI entry points of com.gartaro.xhl.XHL_CsaStep in libXHardwareLibrary.so
 * (see NativeLayer): a step of a computed stand-alone show (channel values, fade and wait). The
 * stand-alone memory format of DAS devices is not modelled: export and load answer
 * FunctionalityNotSupported.
 */
package com.gartaro.xhl.declaration;

import com.gartaro.xhl.XHL;

/**
 * Holds a step's channel values and its fade and wait times, in ticks and in milliseconds, behind
 * a NativeLayer handle. A duration is fade plus wait, and the memory size is just the channel
 * count. The show handle passed to the constructor is ignored. jgetValueAtTick2 ignores the tick
 * and gives its default only for an unknown handle or a channel out of range.
 */
public final class NativeCsaStep {

    private NativeCsaStep() {
    }

    static final class Step {
        short[] values = new short[0];
        int fadeTick;
        int waitTick;
        int fadeTime;
        int waitTime;
    }

    private static Step step(long handle) {
        return NativeLayer.get(handle, Step.class);
    }

    public static long jCsaStep(long csaShow) {
        return NativeLayer.put(new Step());
    }

    public static boolean jexportToByteArray(long self, long bytes, int endianness) {
        NativeLayer.setError(XHL.XHL_ErrorCode.XHL_Error_XHL_FunctionalityNotSupported, null);
        return false;
    }

    public static boolean jloadFromByteArray(long self, long bytes, int endianness, int version) {
        NativeLayer.setError(XHL.XHL_ErrorCode.XHL_Error_XHL_FunctionalityNotSupported, null);
        return false;
    }

    public static long jgetChannelsCount(long self) {
        Step s = step(self);
        return s != null ? s.values.length : 0;
    }

    public static void jsetChannelsCount(long self, int count) {
        Step s = step(self);
        if (s != null)
            s.values = java.util.Arrays.copyOf(s.values, Math.max(0, count));
    }

    public static long jgetDuration(long self) {
        Step s = step(self);
        return s != null ? s.fadeTime + s.waitTime : 0;
    }

    public static long jgetDurationInTick(long self) {
        Step s = step(self);
        return s != null ? s.fadeTick + s.waitTick : 0;
    }

    public static int jgetFadeTick(long self) {
        Step s = step(self);
        return s != null ? s.fadeTick : 0;
    }

    public static void jsetFadeTick(long self, int fadeTick) {
        Step s = step(self);
        if (s != null)
            s.fadeTick = fadeTick;
    }

    public static long jgetFadeTime(long self) {
        Step s = step(self);
        return s != null ? s.fadeTime : 0;
    }

    public static void jsetFadeTime(long self, int milli) {
        Step s = step(self);
        if (s != null)
            s.fadeTime = milli;
    }

    public static int jgetWaitTick(long self) {
        Step s = step(self);
        return s != null ? s.waitTick : 0;
    }

    public static void jsetWaitTick(long self, int waitTick) {
        Step s = step(self);
        if (s != null)
            s.waitTick = waitTick;
    }

    public static long jgetWaitTime(long self) {
        Step s = step(self);
        return s != null ? s.waitTime : 0;
    }

    public static void jsetWaitTime(long self, int milli) {
        Step s = step(self);
        if (s != null)
            s.waitTime = milli;
    }

    public static long jgetMemorySize(long self) {
        Step s = step(self);
        return s != null ? s.values.length : 0;
    }

    public static short jgetValue(long self, int channel) {
        Step s = step(self);
        return s != null && channel >= 0 && channel < s.values.length ? s.values[channel] : 0;
    }

    public static void jsetValue(long self, int channel, short value) {
        Step s = step(self);
        if (s != null && channel >= 0 && channel < s.values.length)
            s.values[channel] = value;
    }

    /** The step's value; fading from the previous step is not modelled. */
    public static short jgetValueAtTick1(long self, int channel, int tick) {
        return jgetValue(self, channel);
    }

    public static short jgetValueAtTick2(long self, int channel, int tick, short defaultValue) {
        Step s = step(self);
        return s != null && channel >= 0 && channel < s.values.length ? s.values[channel] : defaultValue;
    }
}
