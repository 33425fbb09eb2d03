package app.device2;

import java.io.File;

/**
 * Events from background tasks arrive on the main thread. Those from direct calls such as
 * createProject or renameProject arrive on the caller's thread. Every method has an empty
 * default, so a listener overrides only the events it uses.
 */
public interface StorageListener {

    default void onProjectCreated(AppStorage storage, File file) {
    }

    default void onProjectDeleted(AppStorage storage, File file, Boolean ok) {
    }

    default void onProjectRenamed(AppStorage storage, File oldFile, File newFile) {
    }

    default void onProjectsListed(AppStorage storage, String[] files) {
    }

    default void onProjectOpened(AppStorage storage, File file) {
    }

    default void onDlmLoaded(AppStorage storage, File file) {
    }

    default void onRootFolderReady(AppStorage storage, File file) {
    }

    default void onError(AppStorage storage, File file, Exception e) {
    }
}
