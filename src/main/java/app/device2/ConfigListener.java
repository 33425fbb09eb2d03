/*
 * Callbacks telling a listener its configuration was reset or saved.
 */
package app.device2;

public interface ConfigListener {
    void onConfigReset();

    void onConfigSaved(String config);
}
