package app.resources;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

/**
 * Base of the app's preference screens. The subclasses add their preferences in onCreate with
 * addPreferencesFromResource, so there is nothing to do when the framework asks for them.
 */
public abstract class BasePreferenceFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }
}
