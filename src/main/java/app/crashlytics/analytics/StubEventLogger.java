/*
 * Event logger whose constructor takes an analytics connector but keeps no reference to it.
 */
package app.crashlytics.analytics;

import android.os.Bundle;

import connector.AnalyticsConnector;

public class StubEventLogger implements EventLogger {
    public StubEventLogger(AnalyticsConnector analyticsConnector) {
    }

    @Override // app.crashlytics.analytics.EventLogger
    public void logEvent(String name, Bundle bundle) {
        throw null;
    }
}
