/*
 * Returns the current version as text, or null when its class cannot be loaded.
 */
package app.heartbeat2;

import app.util.functional.Version;

public abstract class VersionProvider {
    public static String getVersion() {
        try {
            return Version.CURRENT.toString();
        } catch (NoClassDefFoundError e2) {
            return null;
        }
    }
}
