/*
 * Handles the result of SslLibrary.saveBrands started by LibraryLoader.handleFileCheck. A save
 * stamps the loader's last-update time and calls onConfigReset. A save error reports a
 * file-not-created label through onConfigSaved, then also the earlier check error's label when the
 * library folder is empty.
 */
package app.device2;

import java.io.File;
import java.util.Date;

import app.channel.SslLibrary;
import app.model.LabeledCount;
import project.gartaro.dassdk.file.FileManagerException;
import project.gartaro.dassdk.resources.exceptions.SdkException;

public final class LibraryCheckCallback implements SslLibrary.SaveListener {

    final LibraryLoader loader;

    /**
     * The error handed to the checkAndDownload callback; it may be null, which suppresses the
     * second report.
     */
    final SdkException checkError;

    LibraryCheckCallback(LibraryLoader loader, SdkException error) {
        this.loader = loader;
        this.checkError = error;
    }

    @Override
    public void onSaved(File file) {
        // The loader returns this Date from getLastModified.
        this.loader.setLastUpdate(new Date());
        ConfigListener listener = LibraryLoader.access$getListener$p(this.loader);
        if (listener != null) {
            listener.onConfigReset();
        }

    }

    @Override
    public void onSaveError(File file, SdkException exception) {
        ConfigListener listener = LibraryLoader.access$getListener$p(this.loader);
        if (listener != null) {
            // onConfigSaved is used here to carry an error label string, not a success.
            listener.onConfigSaved(new FileManagerException(FileManagerException.FILE_NOT_CREATED).getType().label);
        }

        File libraryDir = LibraryLoader.access$getLibraryDir$p(this.loader);
        boolean isEmpty = false;
        if (libraryDir != null) {
            // File.list returns null when the path is not a readable directory, so isEmpty is true
            // only for an existing folder with zero entries.
            String[] files = libraryDir.list();
            if (files != null && files.length == 0) {
                isEmpty = true;
            }
        }

        if (isEmpty && this.checkError != null) {
            LabeledCount type = this.checkError.getType();
            if (type != null) {
                String error = type.label;
                if (error != null) {
                    ConfigListener errorListener = LibraryLoader.access$getListener$p(this.loader);
                    if (errorListener != null) {
                        errorListener.onConfigSaved(error);
                    }
                }
            }
        }
    }
}
