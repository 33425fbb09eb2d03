/*
 * Lists the fader and pan/tilt show modes, codes 0 and 1.
 */
package app.show;

public enum ShowModeFaderPan {

	SHOW_MODE_FADERS(0),
	SHOW_MODE_PAN_TILT(1);

	private final int value;
	private ShowModeFaderPan(int i_value){
		value = i_value;
	}
}
