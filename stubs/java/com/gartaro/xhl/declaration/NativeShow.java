/*
 * STAND-IN for the JNI entry points of com.gartaro.xhl.XHL_Show in libXHardwareLibrary.so (see
 * NativeLayer): channel layout of a stand-alone show. Scenes and custom files are stand-alone
 * memory, which is not modelled.
 */
package com.gartaro.xhl.declaration;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps each show as a Java object found by handle through NativeLayer; calls on a handle that
 * finds no show do nothing or answer 0, and a channel setting is a new handle holding only its
 * channel number.
 */
public final class NativeShow {

    private NativeShow() {
    }

    static final class Show {
        int channelsCount;
        int firstChannel;
        final List<int[]> highPrecisionChannels = new ArrayList<>();
        final List<String> customFiles = new ArrayList<>();
    }

    private static Show show(long handle) {
        return NativeLayer.get(handle, Show.class);
    }

    public static void jaddCustomFile1(long self, String name, long bytes) {
        Show s = show(self);
        if (s != null)
            s.customFiles.add(name);
    }

    public static void jaddCustomFile2(long self, String name, long stream, double fadingMax) {
        jaddCustomFile1(self, name, stream);
    }

    public static void jaddHighPrecisionChannel(long self, int nominalChannel, int multiplier) {
        Show s = show(self);
        if (s != null)
            s.highPrecisionChannels.add(new int[]{nominalChannel, multiplier});
    }

    public static void jremoveHighPrecisionChannel(long self, int nominalChannel, int multiplier) {
        Show s = show(self);
        if (s != null)
            s.highPrecisionChannels.removeIf(c -> c[0] == nominalChannel && c[1] == multiplier);
    }

    /** A channel setting handle (0 for a channel outside the show). */
    public static long jchannelSetting(long self, int channel) {
        Show s = show(self);
        return s != null && channel >= 0 && channel < s.channelsCount ? NativeLayer.put(new int[]{channel}) : 0;
    }

    public static void jdeleteAndCleanContents(long self) {
        NativeLayer.remove(self);
    }

    public static long jgetChannelsCount(long self) {
        Show s = show(self);
        return s != null ? s.channelsCount : 0;
    }

    public static void jsetChannelsCount(long self, int count) {
        Show s = show(self);
        if (s != null)
            s.channelsCount = count;
    }

    public static long jgetFirstChannel(long self) {
        Show s = show(self);
        return s != null ? s.firstChannel : 0;
    }

    public static void jsetFisrtChannel(long self, int firstChannel) {
        Show s = show(self);
        if (s != null)
            s.firstChannel = firstChannel;
    }

    public static long jgetSceneCount(long self) {
        return 0;
    }
}
