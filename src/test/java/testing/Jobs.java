package testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gartaro.djapp.DJApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPausedLooper;

import app.channel.SslLibrary;
import project.gartaro.dassdk.resources.exceptions.SdkException;

/** Shared steps of the project and fixture-library tests. */
public final class Jobs {

    private Jobs() {
    }

    /** AsyncTasks run where they are started; their results still arrive through the main looper. */
    public static void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, waiting for posts from the app's own threads. */
    public static void until(BooleanSupplier condition) {
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        // poll returns at once while other threads keep posting, so the wait is counted in time
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            looper.idle();
            if (!condition.getAsBoolean()) {
                looper.poll(25);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Copies a generic library of the assets to SSLLibrary/<brand>/ as LibraryLoader does. */
    public static File copyGeneric(String name, String brand) throws IOException {
        return copyAsset(name + ".ssl2", new File(DJApplication.instance.getSslLibraryPath() + brand, name + ".ssl2"));
    }

    public static File copyAsset(String asset, File file) throws IOException {
        file.getParentFile().mkdirs();
        try (InputStream in = DJApplication.instance.getAssets().open(asset)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /** Loads a library file through SslLibrary.loadLibrary; returns the library or the error, told once. */
    public static Object load(File file) {
        List<Object> results = new ArrayList<>();
        SslLibrary.loadLibrary(file, new SslLibrary.LoadListener() {
            @Override
            public void onLoaded(SslLibrary library, int id) {
                results.add(library);
            }

            @Override
            public void onLoadError(SdkException exception, int id) {
                results.add(exception);
            }
        }, 0);
        until(() -> !results.isEmpty());
        idle();
        assertEquals(1, results.size());
        return results.get(0);
    }
}
