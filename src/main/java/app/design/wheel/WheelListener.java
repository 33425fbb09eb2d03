/*
 * Receives the press and the release of a WheelItem, together with the wheel that owns it.
 */
package app.design.wheel;

import com.gartaro.djapp.design.components.dasControlWheel.DASControlWheel;

public interface WheelListener {
	void onItemPressed(DASControlWheel wheel, WheelItem item);

	void onItemReleased(DASControlWheel wheel, WheelItem item);
}
