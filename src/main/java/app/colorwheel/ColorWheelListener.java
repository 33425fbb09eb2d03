package app.colorwheel;

import com.gartaro.djapp.design.components.dasColorWheel.DASColorWheel;

/**
 * Callbacks for wheel visibility and selector movement; release carries no arguments.
 */
public interface ColorWheelListener {
    void onColorWheelHidden(DASColorWheel colorWheel);

    void onColorWheelShown(DASColorWheel colorWheel);

    void onSelectorMoved(DASColorWheel colorWheel, ColorSelectorView selectorView);

    void onSelectorReleased();
}
