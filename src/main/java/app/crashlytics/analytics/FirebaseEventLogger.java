/*
 * Logs that the event is skipped instead of sending it; the name and bundle are ignored.
 */
package app.crashlytics.analytics;

import android.os.Bundle;

import logging.AppLogger;

public class FirebaseEventLogger implements EventLogger {
    @Override // app.crashlytics.analytics.EventLogger
    public void logEvent(String name, Bundle bundle) {
        AppLogger.getLogger().log("Skipping logging Crashlytics event to Firebase, no Firebase Analytics");
    }
}
