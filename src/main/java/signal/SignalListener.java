package signal;

/**
 * Receives a report each time an envelope's cycle wraps. Every effect listens to its own
 * envelopes.
 */
public interface SignalListener {
    void onSignalUpdate(Envelope signal, long updateTime);
}
