/*
 * Prepares the fixture-library folder and its libraries.data file on a background thread, then
 * reads brands from it with SslLibrary. onOpen starts initLibraryFile, which creates the folder
 * and file, fills a new file from the bundled asset, and calls readBrands with
 * LibraryLoadCallback. That callback then runs verifyLibraryFile, which leads through
 * checkAndDownload and handleFileCheck to saveBrands with LibraryCheckCallback, and
 * copyBundledLibraries. Storage failures become a Toast through the handler or a label passed to
 * ConfigListener.onConfigSaved. The static access$ methods let the callback classes reach private
 * state.
 */
package app.device2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.gartaro.djapp.DJApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

import app.channel.SslLibrary;
import app.device3.StreamToFileKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.ByteStreamsKt;

import project.gartaro.dassdk.file.FileManagerException;
import project.gartaro.dassdk.resources.exceptions.SdkException;

public final class LibraryLoader implements ProjectSource {

    private final Context                   context;
    private final String                    libraryFileName;
    private final List<String>              libraryNames;
    /**
     * Built without an explicit Looper, so it binds to the Looper of the thread that runs the
     * constructor; that thread must have one, and the Toast is shown there.
     */
    private       Handler                   handler;
    private       File                      libraryDir;
    /**
     * May be null; every use checks before calling it.
     */
    private       ConfigListener            listener;
    /**
     * Null until LibraryCheckCallback reports a successful save.
     */
    private       Date                      lastUpdate;

    public LibraryLoader(Context context) {
        this.context = context;
        this.libraryFileName = "libraries.data";
        // Each name maps to an asset file "<name>.ssl2" that copyBundledLibraries copies.
        this.libraryNames = CollectionsKt.listOf(new String[]{
                "CMY", "CWWW", "LASER", "MOVING HEAD", "PAR 36",
                "PAR 56", "PAR 64", "RGB", "RGBA", "RGBD", "RGBY",
                "RGBW", "SCANNER", "single channel", "WWCW"
        });
        // Any message posted here means the library storage could not be created.
        this.handler = new Handler(message -> showLoadError(this, message));
    }

    @Override
    public void onOpen() {
        // Disk work runs off the calling thread, so listener callbacks may arrive on this or
        // SslLibrary's threads.
        new Thread(() -> initLibraryFile(this)).start();
    }

    @Override
    public void setListener(ConfigListener listener) {
        this.listener = listener;
    }

    /**
     * Copies only when the _Generic folder is absent and mkdirs succeeds, so an existing folder is
     * never refilled, even if it is incomplete.
     */
    private final void copyBundledLibraries() {
        try {
            String libDirPath = libraryDir != null ? libraryDir.getPath() : null;
            File libDir = new File(libDirPath + "/_Generic/");
            if (!libDir.exists() && libDir.mkdirs()) {
                for (String it : libraryNames) {
                    InputStream stream = context.getAssets().open(it + ".ssl2");
                    StreamToFileKt.copyToFile(stream, libDir.getPath() + File.separator + it + ".ssl2");
                }
            }
        } catch (IOException e) {
            // Rethrows the IOException unchecked, out of the LibraryLoadCallback.onFinish call.
            throw sneakyThrow(e);
        }
    }

    private static final void initLibraryFile(LibraryLoader loader) {
        loader.libraryDir = new File(DJApplication.instance.getSslLibraryPath());
        // A failure is only reported; the code goes on and the file checks below fail on their
        // own.
        if (!loader.libraryDir.exists() && !loader.libraryDir.mkdirs()) {
            loader.handler.sendMessage(new Message());
        }
        File file = new File(loader.libraryDir.getPath() + File.separator + loader.libraryFileName);
        if (!file.exists()) {
            boolean notCreated;
            try {
                notCreated = !file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                notCreated = true;
            }

            if (notCreated) {
                loader.handler.sendMessage(new Message());
            }

            // Fill the new file with the library data bundled in the assets.
            try (FileOutputStream out = new FileOutputStream(file);
                 InputStream input = loader.context.getAssets().open(loader.libraryFileName)) {
                // Copies the bundled libraries.data asset with an 8192-byte buffer.
                ByteStreamsKt.copyTo(input, out, 8192);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (file.exists()) {
            SslLibrary.readBrands(file, new LibraryLoadCallback(loader));
        }

    }

    /**
     * Handler callback: it ignores the message content and always shows the same file-not-created
     * label.
     */
    private static final boolean showLoadError(LibraryLoader loader, Message it) {
        // Returning false leaves the message unhandled, so the Handler's own handleMessage still
        // runs.
        Toast.makeText(loader.context, new FileManagerException(FileManagerException.FILE_NOT_CREATED).getType().label, Toast.LENGTH_LONG).show();
        return false;
    }

    private final void verifyLibraryFile() {
        // The callback receives the check's error, which may be null, and passes it on to
        // handleFileCheck.
        SslLibrary.checkAndDownload(this.context, error -> handleFileCheck(this, error));
    }

    /**
     * A missing file is only created empty, reporting failure if that fails, and the method
     * returns without saving. Only an existing file is passed to saveBrands.
     */
    private static final void handleFileCheck(LibraryLoader loader, SdkException error) {
        String libDirPath = loader.libraryDir != null ? loader.libraryDir.getPath() : null;
        File file = new File(libDirPath + File.separator + loader.libraryFileName);
        if (!file.exists()) {
            boolean created;
            try {
                created = file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                ConfigListener listener = loader.listener;
                if (listener != null) {
                    listener.onConfigSaved(new FileManagerException(FileManagerException.FILE_NOT_CREATED).getType().label);
                }

                return;
            }

            if (!created) {
                ConfigListener listener = loader.listener;
                if (listener != null) {
                    listener.onConfigSaved(new FileManagerException(FileManagerException.FILE_NOT_CREATED).getType().label);
                }
            }

            return;
        }

        SslLibrary.saveBrands(file, new LibraryCheckCallback(loader, error));
    }

    @Override
    public Date getLastModified() {
        return this.lastUpdate;
    }

    /**
     * Called by LibraryCheckCallback after a successful save.
     */
    public final void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    /**
     * Static bridges that let LibraryLoadCallback and LibraryCheckCallback call private methods
     * and read private fields.
     */
    public static final void access$copyBundledLibraries(LibraryLoader $this) {
        $this.copyBundledLibraries();
    }

    public static final File access$getLibraryDir$p(LibraryLoader $this) {
        return $this.libraryDir;
    }

    public static final ConfigListener access$getListener$p(LibraryLoader $this) {
        return $this.listener;
    }

    public static final void access$verifyLibraryFile(LibraryLoader $this) {
        $this.verifyLibraryFile();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generics are erased, so the cast checks nothing and the original exception is thrown
        // unchanged. The return type lets callers write "throw sneakyThrow(e)".
        throw (T) thrown;
    }
}
