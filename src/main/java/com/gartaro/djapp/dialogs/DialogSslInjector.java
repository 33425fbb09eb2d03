/*
 * Sets a DialogListFragment's sslManager; this must happen before that fragment's onViewCreated
 * runs.
 */
package com.gartaro.djapp.dialogs;

import com.gartaro.djapp.core.ssl.SslManager;

public abstract class DialogSslInjector {
    public static void setSslManager(DialogListFragment fragment, SslManager sslManager) {
        fragment.sslManager = sslManager;
    }
}
