/*
 * Serves an Acme brand with two fixture files from a local library server and points ServiceHosts
 * at it. setUp loads the catalogue and expects a single listed callback with a null error. The
 * download helper creates the target file, starts DownloadManager for a catalogue entry and
 * records progress, finish and error callbacks as strings. One test checks that the bytes arrive
 * with progress ending at the full size and that the file loads with two modes. The other checks
 * that a file gone from the server gives an IO error callback and that having no network makes
 * downloadFile throw NetworkException.
 */
package app.dlm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import app.channel.SslLibrary;
import app.http.ServiceHosts;
import library.LibraryEntry;

import com.gartaro.djapp.DJApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import project.gartaro.dassdk.network.NetworkException;
import project.gartaro.dassdk.resources.exceptions.SdkException;
import stubs.LibraryServer;
import testing.Jobs;

/** A catalogue entry not yet on this device is fetched from the library server, as the fixtures screen does it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private File served;
    private LibraryServer server;

    @Before
    public void setUp() throws Exception {
        Jobs.runTasksInline();
        SslLibrary.clearBrands();
        served = tmp.newFolder("served");
        Jobs.copyAsset("MOVING HEAD.ssl2", new File(served, "Acme/Spot 1.ssl2"));
        Jobs.copyAsset("RGB.ssl2", new File(served, "Acme/Par.ssl2"));
        server = new LibraryServer(served).start();
        System.setProperty(ServiceHosts.PROPERTY, server.getBaseUrl());
        // The callback records the error as text, so success appears as "listed null".
        SslLibrary.checkAndDownload(context, error -> events.add("listed " + error));
        // Waits for that callback, so the catalogue is loaded before any test runs.
        Jobs.until(() -> !events.isEmpty());
        assertEquals(Arrays.asList("listed null"), events);
        events.clear();
    }

    @After
    public void tearDown() {
        // Clears the host override so that later tests do not reach this server.
        System.clearProperty(ServiceHosts.PROPERTY);
        server.stop();
    }

    private File download(String name) throws Exception {
        LibraryEntry entry = SslLibrary.findBrand("Acme").findEntry(name);
        // Concatenation puts Acme inside the library folder only if getSslLibraryPath ends with a
        // separator.
        File file = new File(DJApplication.instance.getSslLibraryPath() + "Acme", name);
        file.getParentFile().mkdirs();
        // The folder and an empty file exist before the download begins.
        file.createNewFile();
        DownloadManager.getInstance().downloadFile(context, entry.getUrl(), entry.getSize(), file, new DownloadManager.DownloadProgressListener() {
            @Override
            public void onProgress(File f, int length, int total, int progress, int id) {
                // Progress is recorded as progress/total; a complete download ends with size/size.
                events.add(progress + "/" + total);
            }

            @Override
            public void onFinished(File f, boolean success, int id) {
                events.add("finished");
            }

            @Override
            public void onError(SdkException exception, File f, int id) {
                events.add("error " + exception.getType().label);
            }
        }, 0);
        // Runs queued work so that all callbacks have arrived when the helper returns.
        Jobs.idle();
        return file;
    }

    @Test
    public void entryIsDownloadedWithProgressThenLoads() throws Exception {
        File source = new File(served, "Acme/Spot 1.ssl2");
        File file = download("Spot 1.ssl2");

        int size = (int) source.length();
        // More than three events means at least two progress steps come before the final size/size
        // and finished.
        assertTrue(events.size() > 3);
        assertEquals(Arrays.asList(size + "/" + size, "finished"), events.subList(events.size() - 2, events.size()));
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(file.toPath()));
        // The served Spot 1 file is the MOVING HEAD asset, and the downloaded copy loads with two
        // modes.
        assertEquals(2, ((SslLibrary) Jobs.load(file)).getModeCount());
    }

    @Test
    public void missingOnServerOrOfflineIsReported() throws Exception {
        // Par.ssl2 stays in the catalogue loaded in setUp but is gone from the server.
        new File(served, "Acme/Par.ssl2").delete();
        download("Par.ssl2");
        // The IO error is the only event: no progress or finished is reported.
        assertEquals(Arrays.asList("error " + project.gartaro.dassdk.file.FileManagerException.IO_ERROR.label), events);

        // With no active network, the call throws instead of reporting through onError.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        try {
            download("Spot 1.ssl2");
            // Reached only if no exception was thrown.
            fail();
        } catch (NetworkException e) {
            assertEquals(NetworkException.noInternetConnection, e.getType());
        }
    }
}
