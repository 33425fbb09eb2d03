package app.core;

/**
 * Told once when something it waits for is ready; ArtNetDevice calls it after the saved virtual
 * Art-Net devices are loaded.
 */
public interface ReadyListener {
    void onReady();
}
