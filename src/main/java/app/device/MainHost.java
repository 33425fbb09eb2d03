/*
 * Declares what the host of the live screen must supply: the LiveFragment, the current XHL_Device
 * with its setter, two stores, screen selection and fragment lookup by tag.
 */
package app.device;

import androidx.fragment.app.Fragment;

import app.device2.ProjectManager;
import app.device2.SettingsManager;

import com.gartaro.xhl.XHL_Device;

public interface MainHost {
        LiveFragment getLiveFragment();
        XHL_Device getDevice();
        void setDevice(XHL_Device device);
        SettingsManager getDeviceStore();
        ProjectManager getSettingsStore();
        void selectScreen(String screenVar);
        Fragment getFragmentByTag(String tag);
}
