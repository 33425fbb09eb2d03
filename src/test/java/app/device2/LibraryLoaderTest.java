/*
 * Starts LibraryLoader the way the app does and records its listener callbacks. It waits until an
 * event arrives and the _Generic library folder holds 15 files. Offline, the catalogue holds only
 * _Generic, and its device names match the copied files. With a local library server set through
 * the ServiceHosts system property, the served brands Acme and Beta replace it, with sizes and
 * dates taken from the served files. A later offline start still lists those brands.
 */
package app.device2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import app.channel.SslLibrary;
import app.http.ServiceHosts;
import library.LibraryEntry;

import com.gartaro.djapp.DJApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.LibraryServer;
import testing.Jobs;

/** The fixture-library catalogue at start, through LibraryLoader as the splash screen starts it. */
@RunWith(RobolectricTestRunner.class)
public class LibraryLoaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        Jobs.runTasksInline();
        // Brands are held in static state, so clearing them keeps one test's catalogue out of the
        // next.
        SslLibrary.clearBrands();
    }

    private List<String> start() {
        List<String> events = new ArrayList<>();
        LibraryLoader loader = new LibraryLoader(RuntimeEnvironment.getApplication());
        // Success is recorded as "ready" and failure as the error text, so a failed start shows up
        // in the returned list.
        loader.setListener(new ConfigListener() {
            @Override
            public void onConfigReset() {
                events.add("ready");
            }

            @Override
            public void onConfigSaved(String error) {
                events.add("error " + error);
            }
        });
        loader.onOpen();
        // the loader's thread copies the generic libraries after the catalogue is saved
        Jobs.until(() -> !events.isEmpty() && generic().list() != null && generic().list().length == 15);
        // Every event seen is returned; each test expects exactly one, "ready".
        return events;
    }

    private static File generic() {
        // The generic libraries are copied into the _Generic folder under the app's library path.
        return new File(DJApplication.instance.getSslLibraryPath(), "_Generic");
    }

    private static void offline() {
        // A null active network makes the device appear offline to the loader.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    @Test
    public void offlineStartListsLibrariesDataAndCopiesTheGenericLibraries() {
        offline();
        assertEquals(Collections.singletonList("ready"), start());

        // Offline, only the bundled _Generic brand is listed.
        assertEquals(Collections.singletonList("_Generic"), SslLibrary.getBrandNames());
        List<String> listed = new ArrayList<>(SslLibrary.findBrand("_Generic").getDeviceNames());
        List<String> copied = Arrays.asList(generic().list());
        // File.list guarantees no order, so both lists are sorted before comparing.
        Collections.sort(listed);
        Collections.sort(copied);
        assertEquals(listed, copied);
    }

    @Test
    public void libraryServerCatalogueReplacesAndIsKeptForTheNextStart() throws Exception {
        File served = tmp.newFolder("served");
        // The served tree has two brand folders, each holding one fixture file.
        File spot = Jobs.copyAsset("MOVING HEAD.ssl2", new File(served, "Acme/Spot 1.ssl2"));
        Jobs.copyAsset("RGBW.ssl2", new File(served, "Beta/Par.ssl2"));
        LibraryServer server = new LibraryServer(served).start();
        // Points the service hosts at the local server for this start only; the finally block
        // clears the property and stops the server even if the start fails.
        System.setProperty(ServiceHosts.PROPERTY, server.getBaseUrl());
        try {
            assertEquals(Collections.singletonList("ready"), start());
        } finally {
            System.clearProperty(ServiceHosts.PROPERTY);
            server.stop();
        }
        assertEquals(Arrays.asList("Acme", "Beta"), SslLibrary.getBrandNames());
        assertEquals(Arrays.asList("Spot 1.ssl2"), new ArrayList<>(SslLibrary.findBrand("Acme").getDeviceNames()));
        LibraryEntry entry = SslLibrary.findBrand("Acme").findEntry("Spot 1.ssl2");
        // The size comes from the served file's length.
        assertEquals(spot.length(), (long) entry.getSize());
        // Dates are compared after dividing by 1000, so only whole seconds must agree: 5123 ms and
        // 5999 ms both give 5.
        assertEquals(spot.lastModified() / 1000, SslLibrary.dateFormat.parse(entry.getDate()).getTime() / 1000);

        SslLibrary.clearBrands();
        // With the in-memory brands cleared and no network, the brands must come from what the
        // previous start kept.
        offline();
        assertEquals(Collections.singletonList("ready"), start());
        assertEquals(Arrays.asList("Acme", "Beta"), SslLibrary.getBrandNames());
        // The entry's URL survives the restart unchanged.
        assertEquals(entry.getUrl(), SslLibrary.findBrand("Acme").findEntry("Spot 1.ssl2").getUrl());
    }
}
