package slider;

/**
 * Kinds of DASSlider, in the order of the XML attribute slider_type (0, 1, 2): a plain fader, a
 * fader with a reset button on top, and a fixed bar without a thumb.
 */
public enum SliderType {
    SIMPLE,
    RESET,
    FIXED
}
