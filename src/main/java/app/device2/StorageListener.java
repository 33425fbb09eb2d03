package app.device2;

import java.io.File;

/**
 * Events from background tasks arrive on the main thread. Those from direct calls such as
 * createProject or renameProject arrive on the caller's thread.
 */
public interface StorageListener {

    void onProjectCreated(AppStorage storage, File file);

    void onProjectDeleted(AppStorage storage, File file, Boolean ok);

    void onProjectRenamed(AppStorage storage, File file1, File filen);

    void onProjectsListed(AppStorage storage, String[] files);

    void onProjectOpened(AppStorage storage, File file);

    void onDlmLoaded(AppStorage storage, File file);

    void onRootFolderReady(AppStorage storage, File file);

    void onError(AppStorage storage, File file, Exception e);
}
