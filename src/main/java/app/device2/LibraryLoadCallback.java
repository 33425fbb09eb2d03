/*
 * Receives the outcome of SslLibrary.readBrands started by LibraryLoader.initLibraryFile. When
 * reading finishes, it starts the online check and then copies the bundled fixture files. A read
 * error reaches the listener only when the library folder exists and is empty, and only as the
 * error type's label.
 */
package app.device2;

import java.io.File;

import app.channel.SslLibrary;
import app.model.LabeledCount;
import project.gartaro.dassdk.resources.exceptions.SdkException;

public final class LibraryLoadCallback implements SslLibrary.ParseListener {

    final LibraryLoader loader;

    LibraryLoadCallback(LibraryLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onFinish(File file) {
        // The check is started first; copyBundledLibraries runs synchronously on this callback's
        // thread and may throw an unchecked IOException.
        LibraryLoader.access$verifyLibraryFile(this.loader);
        LibraryLoader.access$copyBundledLibraries(this.loader);
    }

    @Override
    public void onStart(File file) {
    }

    @Override
    public void onError(File file, SdkException exception) {
        File libraryDir = LibraryLoader.access$getLibraryDir$p(this.loader);
        boolean isEmpty = false;
        if (libraryDir != null) {
            // A null list, meaning a missing or unreadable folder, leaves isEmpty false and
            // suppresses the report.
            String[] files = libraryDir.list();
            if (files != null && files.length == 0) {
                isEmpty = true;
            }
        }

        // Only report the error when no library is available at all.
        if (isEmpty && exception != null) {
            LabeledCount type = exception.getType();
            if (type != null) {
                String error = type.label;
                if (error != null) {
                    ConfigListener listener = LibraryLoader.access$getListener$p(this.loader);
                    if (listener != null) {
                        listener.onConfigSaved(error);
                    }
                }
            }
        }
    }
}
