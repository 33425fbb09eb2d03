package rotarybutton;

/**
 * What a DASRotaryButton does: taps only, value drags only, or both. The ordinal is the value of
 * the XML attribute rotary_type.
 */
public enum RotaryButtonType {
    button,
    slider,
    buttonAndSlider;

    /**
     * Returns the type with this ordinal, or null when there is none.
     */
    public static RotaryButtonType fromValue(int value) {
        if (value < 0 || value >= values().length) {
            return null;
        }
        return values()[value];
    }
}
