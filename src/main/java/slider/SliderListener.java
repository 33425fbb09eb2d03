package slider;

import com.gartaro.djapp.design.components.dasSlider.DASSlider;

import app.view.ViewEventListener;

/**
 * Listener of a DASSlider: the start/changed/end of a drag (ViewEventListener, called with value,
 * min and max), a tap on the reset button, and a change of type.
 */
public interface SliderListener extends ViewEventListener {
    void onSliderClicked(DASSlider slider);

    // Listeners that keep one type (ChannelsFragment's faders) need not handle this.
    default void onSliderTypeChanged(DASSlider slider, SliderType oldType, SliderType newType) {
    }
}
