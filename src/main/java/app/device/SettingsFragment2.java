/*
 * Loads the settings preference screen, then fills two summaries: the package's version name and
 * code, and the string XHL reports for the activity.
 */
package app.device;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.gartaro.mydmxgo.R;
import com.gartaro.xhl.XHL;

import app.resources.BasePreferenceFragment;

public class SettingsFragment2 extends BasePreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.settings);
        String versionName = "";
        String versionCode = "";
        try {
            // Prefixing with "" turns a null versionName into the text "null", so the summary
            // never receives a null.
            versionName = "" + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "No version found.";
        }
        try {
            versionCode = "" + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionCode = "No version code found.";
        }
        // The summary joins name and code with " - ", and either half may be its own fallback
        // text.
        findPreference(getResources().getString(R.string.version_section_set_version_prefs))
                .setSummary(versionName + " - " + versionCode);

        findPreference(getResources().getString(R.string.xhl_version_section_set_version_prefs))
                .setSummary(XHL.getXHLSourceString(getActivity()));
    }

}
