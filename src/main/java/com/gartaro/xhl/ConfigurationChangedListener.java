package com.gartaro.xhl;

/**
 * Told when the Art-Net configuration of a device changes.
 */
public interface ConfigurationChangedListener {

    void onConfigurationChanged(XHL_Device device);
}
