/*
 * Lists the fixture and fixture-group show modes, codes 0 and 1.
 */
package app.show;

public enum ShowModeFixtureType {

	SHOW_MODE_FIXTURE(0),
	SHOW_MODE_FIXTURE_GROUP(1);

	private final int value;
	private ShowModeFixtureType(int i_value){
		value = i_value;
	}
}
