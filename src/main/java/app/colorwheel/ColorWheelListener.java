package app.colorwheel;

import com.gartaro.djapp.design.components.dasColorWheel.DASColorWheel;

/**
 * Callbacks for changes of the static and dynamic colour selections and for an added selector;
 * release carries no arguments.
 */
public interface ColorWheelListener {
    void onStaticColorsChanged(DASColorWheel colorWheel);

    void onDynamicColorsChanged(DASColorWheel colorWheel);

    void onSelectorAdded(DASColorWheel colorWheel, ColorSelectorView selectorView);

    void onSelectorReleased();
}
