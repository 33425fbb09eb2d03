/*
 * Holds selection mode and orientation constants, plus arrays of raw attribute ids that each form
 * one styleable set. Every array is listed in ascending numeric order. Several sets share ids:
 * attrsMargin starts with the same id as attrsSpec, and attrsBorder repeats two of the three ids
 * in attrsPadding.
 */
package app.res2;

/**
 * Styleable attribute sets and indexes kept as raw values.
 */
public abstract class StyleableIds {
    /**
     * The mode values are 0 to 2 and the orientation values are 0 and 1. The two groups overlap
     * numerically, so an int alone does not tell them apart.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_SINGLE = 1;
    public static final int MODE_MULTI = 2;
    public static final int ORIENT_HORIZONTAL = 0;
    public static final int ORIENT_VERTICAL = 1;

    public static final int[] attrsSpec = new int[] {
            16843173,
            16843551,
            16844359,
            2130968619,
            2130968991
    };

    public static final int[] attrsLayout = new int[] {
            2130968916,
            2130968917,
            2130968918,
            2130968919,
            2130968920,
            2130968921,
            2130968922
    };

    public static final int[] attrsStyle = new int[] {
            16844082,
            16844083,
            16844095,
            16844143,
            16844144,
            2130968914,
            2130968923,
            2130968924,
            2130968925,
            2130969405
    };

    public static final int[] attrsPadding = new int[] {
            16842755,
            16842960,
            16842961,
    };

    /**
     * This is attrsPadding without its middle entry.
     */
    public static final int[] attrsBorder = new int[] {
            16842755,
            16842961,
    };

    public static final int[] attrsText = new int[] {
            16843165,
            16843166,
            16843169,
            16843170,
            16843171,
            16843172,
            16843265,
            16843275,
            16844048,
            16844049,
            16844050,
            16844051,
    };

    public static final int[] attrsMargin = new int[] {
            16843173,
            16844052
    };
}
