package app.device;

import com.gartaro.mydmxgo.R;

/**
 * The styleable attribute arrays of the app's own controls (res/values/attrs.xml). The controls read
 * them by raw index, so each array keeps its attributes in the order attrs.xml declares them.
 */
public abstract class StyleableIds {
    public static final int[] DAS_AREA = R.styleable.DASArea;
    public static final int[] DASDipSwitch = R.styleable.DASDipSwitch;
    public static final int[] DASLevel = R.styleable.DASLevel;
    public static final int[] DAS_BUTTON = R.styleable.DASButton;
    public static final int[] DASCircleButton = R.styleable.DASCircleButton;
    public static final int[] dasButtonGroup = R.styleable.DASButtonGroup;
    // DASColorWheel and the ColorWheelView it holds read the same styleable, each its own indices.
    public static final int[] colorWheel = R.styleable.DASColorWheel;
    public static final int[] colorWheelAttributes = R.styleable.DASColorWheel;
    // Shared by DASPanTiltGrid and its PanTiltView.
    public static final int[] panTiltGrid = R.styleable.DASPanTiltGrid;
    public static final int[] rotaryButton = R.styleable.DASRotaryButton;
    public static final int[] DASRotarySlider = R.styleable.DASRotarySlider;
    public static final int[] DASSlider = R.styleable.DASSlider;
    public static final int[] DAS_CONTROL_WHEEL = R.styleable.DASControlWheel;
}
