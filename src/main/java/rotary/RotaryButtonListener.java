package rotary;

import com.gartaro.djapp.design.components.dasRotaryButton.DASRotaryButton;

import app.view.ViewEventListener;

/**
 * Listener of a DASRotaryButton: a tap on the button, and the start/changed/end of a value drag
 * (ViewEventListener, called with value, min and max).
 */
public interface RotaryButtonListener extends ViewEventListener {
    void onRotaryButtonClicked(DASRotaryButton button);
}
