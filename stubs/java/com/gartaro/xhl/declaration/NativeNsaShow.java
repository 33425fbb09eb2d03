/*
 * STAND-IN for the JNI entry points of com.gartaro.xhl.XHL_NsaShow in libXHardwareLibrary.so (see
 * NativeLayer): an NSA show's name, channels, zones and scenes. Writing the NSA XML format is not
 * modelled (FunctionalityNotSupported).
 */
package com.gartaro.xhl.declaration;

import com.gartaro.xhl.XHL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps each show as a Java object in NativeLayer under a long handle; setters on a handle that is
 * not an NsaShow do nothing.
 */
public final class NativeNsaShow {

    private NativeNsaShow() {
    }

    static final class NsaShow {
        String name = "";
        int channelCount;
        int[] channelTypes = new int[0];
        int zoneMergeMode;
        long sceneIndex;
        final List<Long> zones = new ArrayList<>();
        final Map<Integer, Long> scenes = new HashMap<>();
    }

    private static NsaShow show(long handle) {
        return NativeLayer.get(handle, NsaShow.class);
    }

    public static long jCreateShow(int channelCount) {
        NsaShow s = new NsaShow();
        s.channelCount = channelCount;
        return NativeLayer.put(s);
    }

    public static void jDeleteShow(long self) {
        NativeLayer.remove(self);
    }

    public static void jAddZone(long self, long zone) {
        NsaShow s = show(self);
        if (s != null)
            s.zones.add(zone);
    }

    public static void jReindexScenes(long self, long sceneIndex) {
        NsaShow s = show(self);
        if (s != null)
            s.sceneIndex = sceneIndex;
    }

    public static void jSetAllShowChannelTypes(long self, int[] channelInfo) {
        NsaShow s = show(self);
        if (s != null && channelInfo != null)
            s.channelTypes = channelInfo.clone();
    }

    public static void jSetChannelCount(long self, int channelCount) {
        NsaShow s = show(self);
        if (s != null)
            s.channelCount = channelCount;
    }

    public static void jSetName(long self, String name) {
        NsaShow s = show(self);
        if (s != null)
            s.name = name;
    }

    public static void jSetScene(long self, int index, long scene) {
        NsaShow s = show(self);
        if (s != null)
            s.scenes.put(index, scene);
    }

    public static void jSetZoneMergeMode(long self, int mode) {
        NsaShow s = show(self);
        if (s != null)
            s.zoneMergeMode = mode;
    }

    /**
     * This stub writes no file: it ignores fileName and the show's state and only records
     * FunctionalityNotSupported as the last error.
     */
    public static void jWriteToXMLFile(long self, String fileName) {
        NativeLayer.setError(XHL.XHL_ErrorCode.XHL_Error_XHL_FunctionalityNotSupported, null);
    }
}
