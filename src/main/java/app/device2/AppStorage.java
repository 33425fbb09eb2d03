/*
 * Base for app storage areas that make their folder on a background thread and then announce it.
 * The constructor registers one listener and starts DirectoryCreateTask. Its background step asks
 * the subclass for getFolderPath and runs mkdirs. Its main-thread step marks the storage
 * initialized, then either sends onError to every listener, or stores the folder as root, calls
 * the subclass onReady and sends onRootFolderReady. Until that step runs, getRootFolder returns
 * the application base directory.
 */
package app.device2;

import android.os.AsyncTask;
import android.util.Log;

import com.gartaro.djapp.DJApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

import project.gartaro.dassdk.file.FileManagerException;

public abstract class AppStorage {

    /**
     * Set true on the main thread when the folder task finishes, whether or not the folder was
     * made.
     */
    private boolean initialized;
    private File rootFolder;
    private ArrayList<StorageListener> listeners;

    protected abstract String getFolderPath();

    protected abstract void onReady();

    protected AppStorage(StorageListener listener) {
        File dir = DJApplication.instance.getBaseDir();
        Intrinsics.checkNotNullExpressionValue(dir, "sDJApplication.appPrivateExternalDirectory");
        this.rootFolder = dir;
        this.listeners = new ArrayList();
        this.addListener(listener);
        (new AppStorage.DirectoryCreateTask(this)).execute(new Void[0]);
    }

    public static final void setInitialized(AppStorage storage, boolean value) {
        storage.initialized = value;
    }

    public final void addListener(StorageListener listener) {
        // A null listener is ignored; the same listener added twice is kept twice and hears each
        // event twice.
        if (listener == null) {
        } else {
            this.listeners.add(listener);
        }
    }

    /**
     * Returns the live list, not a copy; every notify loop iterates this same list.
     */
    public final ArrayList getListeners() {
        return this.listeners;
    }

    public final File getRootFolder() {
        return this.rootFolder;
    }

    protected final void setRootFolder(File rootFolder) {
        Intrinsics.checkNotNullParameter(rootFolder, "<set-?>");
        this.rootFolder = rootFolder;
    }

    private static final class DirectoryCreateTask extends AsyncTask {
        private final AppStorage appFile;

        public DirectoryCreateTask(AppStorage appFile) {
            Intrinsics.checkNotNullParameter(appFile, "appFile");
            this.appFile = appFile;
        }

        protected File createDirectory(Void... params) {
            Intrinsics.checkNotNullParameter(params, "params");
            // Runs on the background thread. The mkdirs result is ignored, so success is judged
            // later by isDirectory; a null path yields a null result.
            String path = this.appFile.getFolderPath();
            if (path != null) {
                File file = new File(path);
                file.mkdirs();
                return file;
            } else {
                return null;
            }
        }

        protected void onDirectoryCreated(File directory) {
            AppStorage.setInitialized(this.appFile, true);
            // A null result fails this check and throws before any listener is told.
            Intrinsics.checkNotNull(directory != null ? directory.isDirectory() : null);
            if (!directory.isDirectory()) {
                Log.e("DEBUG_DJ_APP", "Error to create main directory for application");
                Iterator iterator = appFile.getListeners().iterator();

                while (iterator.hasNext()) {
                    StorageListener listener = (StorageListener) iterator.next();
                    listener.onError(this.appFile, directory, new FileManagerException(FileManagerException.FILE_ERROR));
                }
            } else {
                // The root folder is switched before onReady so the subclass sees the new folder,
                // and onReady runs before the listeners so they find the storage ready.
                this.appFile.setRootFolder(directory);
                this.appFile.onReady();
                Iterator iterator = this.appFile.getListeners().iterator();

                while (iterator.hasNext()) {
                    StorageListener listener = (StorageListener) iterator.next();
                    listener.onRootFolderReady(this.appFile, directory);
                }

            }
        }

        @Override
        public Object doInBackground(Object[] params) {
            return this.createDirectory((Void[]) params);
        }

        @Override
        public void onPostExecute(Object result) {
            this.onDirectoryCreated((File) result);
        }
    }
}
