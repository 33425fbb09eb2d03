/*
 * STAND-IN for the JNI entry points of com.gartaro.xhl.XHL_Scene in libXHardwareLibrary.so (see
 * NativeLayer): the settings of a stand-alone scene. Recorded DMX content (values per cycle) is
 * stand-alone memory, which is not modelled: the scene holds none.
 */
package com.gartaro.xhl.declaration;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps each scene's settings and time-trigger handles in a Scene held by NativeLayer; getters on
 * an unknown handle give 0, false or an empty name, and out-of-range trigger indexes are ignored.
 */
public final class NativeScene {

    private NativeScene() {
    }

    static final class Scene {
        String name = "";
        short loopCount;
        int nextSceneIndex;
        boolean useNextScene;
        boolean jumped;
        int portTrigger;
        long picture;
        final List<Long> timeTriggers = new ArrayList<>();
    }

    private static Scene scene(long handle) {
        return NativeLayer.get(handle, Scene.class);
    }

    public static void jaddTimeTriger(long self, long timeTrigger) {
        Scene s = scene(self);
        if (s != null)
            s.timeTriggers.add(timeTrigger);
    }

    public static void jdeleteAndCleanContents(long self) {
        NativeLayer.remove(self);
    }

    /**
     * This stub keeps no recorded DMX values, so this method and jgetMemorySize give 0 for any
     * handle.
     */
    public static long jgetDurationCycle(long self) {
        return 0;
    }

    public static short jgetLoopCount(long self) {
        Scene s = scene(self);
        return s != null ? s.loopCount : 0;
    }

    public static void jsetLoopCount(long self, short loopCount) {
        Scene s = scene(self);
        if (s != null)
            s.loopCount = loopCount;
    }

    public static long jgetMemorySize(long self) {
        return 0;
    }

    public static String jgetName(long self) {
        Scene s = scene(self);
        return s != null ? s.name : "";
    }

    public static void jsetName(long self, String name) {
        Scene s = scene(self);
        if (s != null)
            s.name = name;
    }

    public static int jgetNextSceneIndex(long self) {
        Scene s = scene(self);
        return s != null ? s.nextSceneIndex : 0;
    }

    public static void jsetNextSceneIndex(long self, int index) {
        Scene s = scene(self);
        if (s != null)
            s.nextSceneIndex = index;
    }

    public static long jgetPicture(long self) {
        Scene s = scene(self);
        return s != null ? s.picture : 0;
    }

    public static void jsetPicture(long self, long stream) {
        Scene s = scene(self);
        if (s != null)
            s.picture = stream;
    }

    public static int jgetPortTriger(long self) {
        Scene s = scene(self);
        return s != null ? s.portTrigger : 0;
    }

    public static void jsetPortTriger(long self, short portTrigger) {
        Scene s = scene(self);
        if (s != null)
            s.portTrigger = portTrigger;
    }

    public static long jgetTimeTriger(long self, int index) {
        Scene s = scene(self);
        return s != null && index >= 0 && index < s.timeTriggers.size() ? s.timeTriggers.get(index) : 0;
    }

    public static void jsetTimeTrigger(long self, int index, long timeTrigger) {
        Scene s = scene(self);
        if (s != null && index >= 0 && index < s.timeTriggers.size())
            s.timeTriggers.set(index, timeTrigger);
    }

    public static void jremoveTimeTriger(long self, int index) {
        Scene s = scene(self);
        if (s != null && index >= 0 && index < s.timeTriggers.size())
            s.timeTriggers.remove(index);
    }

    public static long jgetTimeTriggerCount(long self) {
        Scene s = scene(self);
        return s != null ? s.timeTriggers.size() : 0;
    }

    public static boolean jgetUseNextScene(long self) {
        Scene s = scene(self);
        return s != null && s.useNextScene;
    }

    public static void jsetUseNextScene(long self, boolean useNextScene) {
        Scene s = scene(self);
        if (s != null)
            s.useNextScene = useNextScene;
    }

    public static boolean jisJumpedScene(long self) {
        Scene s = scene(self);
        return s != null && s.jumped;
    }

    public static void jsetJumpedScene(long self, boolean jumped) {
        Scene s = scene(self);
        if (s != null)
            s.jumped = jumped;
    }

    public static boolean jisValid(long self) {
        return scene(self) != null;
    }

    /**
     * This stub gives 0 and ignores every argument, and jgetValuesAt below has an empty body.
     */
    public static int jgetValueAt(long self, int channel, int cycle) {
        return 0;
    }

    public static void jgetValuesAt(long self, short channelCount, int cycle) {
    }
}
