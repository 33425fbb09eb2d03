/*
 * Holds a fixed palette of eleven named colors whose selected flags are shared and mutable. A
 * companion object exposes the list, replaces it whole through setPresets, and filters it down to
 * the selected entries. The companion reaches the private static field through the synthetic
 * access methods.
 */
package app.core;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ColorPreset {
    public static final Companion companion;
    /**
     * Built in the static block with every preset unselected. Selection changed through
     * setSelected stays on these shared instances for as long as the list is kept.
     */
    private static List presets;
    private final String name;
    private final int color;
    private boolean selected;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        public final List getPresets() {
            return ColorPreset.access$getPresets$cp();
        }

        public final void setPresets(List list) {
            // A null list throws here, before the static field is changed.
            Intrinsics.checkNotNullParameter(list, "<set-?>");
            ColorPreset.access$setPresets$cp(list);
        }

        /**
         * Builds a new list on each call and keeps the palette order; an empty result means
         * nothing is selected.
         */
        public final List getSelectedPresets() {
            List arrayList = new ArrayList();
            Companion companion = this;
            Iterator it = companion.getPresets().iterator();
            while (it.hasNext()) {
                ColorPreset colorPreset = (ColorPreset) it.next();
                if (colorPreset.isSelected()) {
                    arrayList.add(colorPreset);
                }
            }
            return arrayList;
        }
    }

    static {
        companion = new Companion(null);
        // Each #RRGGBB string is parsed once into a packed ARGB int with full alpha.
        // CollectionsKt.listOf gives a list that cannot be added to, so a different palette goes
        // through setPresets.
        presets = CollectionsKt.listOf(new ColorPreset[]{new ColorPreset("White", Color.parseColor("#FFFFFF"), false), new ColorPreset("Lime green", Color.parseColor("#96FF00"), false), new ColorPreset("Green", Color.parseColor("#00FF00"), false), new ColorPreset("Cyan", Color.parseColor("#00FFFF"), false), new ColorPreset("Blue", Color.parseColor("#0000FF"), false), new ColorPreset("Purple", Color.parseColor("#AA00FF"), false), new ColorPreset("Pink", Color.parseColor("#FF00FF"), false), new ColorPreset("Magenta", Color.parseColor("#FF0096"), false), new ColorPreset("Red", Color.parseColor("#FF0000"), false), new ColorPreset("Orange", Color.parseColor("#FF8200"), false), new ColorPreset("Yellow", Color.parseColor("#FFFF00"), false)});
    }

    public ColorPreset(String name, int color, boolean selected) {
        Intrinsics.checkNotNullParameter(name, "name");
        this.name = name;
        this.color = color;
        this.selected = selected;
    }

    public static final /* synthetic */ List access$getPresets$cp() {
        return presets;
    }

    public static final /* synthetic */ void access$setPresets$cp(List list) {
        presets = list;
    }

    public final int getColor() {
        return this.color;
    }

    public final boolean isSelected() {
        return this.selected;
    }

    public final void setSelected(boolean z) {
        this.selected = z;
    }
}
