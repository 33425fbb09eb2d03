package buttongroup;

import com.gartaro.djapp.design.components.dasButtonGroup.DASButtonGroup;

/**
 * Taps and long presses on the buttons of a DASButtonGroup.
 */
public interface AutomoodGroupListener {
	void onItemSelected(DASButtonGroup group, AutomoodSelection item);

	void onItemLongClick(DASButtonGroup group, AutomoodSelection item);
}
