/*
 * Declares callbacks for a fixture change and a fixture selection.
 */
package app.show;

public interface FixtureChangeListener {

	void onFixtureChanged(String i_SelectionStatus, int count);
	void onFixtureSelected(String i_SelectionStatus, int count);
}
