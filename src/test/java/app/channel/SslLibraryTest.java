/*
 * Loads three unusable library files through Jobs.load, which hands back the error each load
 * reported, and checks its class or type. The files are an empty file, a valid asset cut to half
 * its bytes, and a path that does not exist.
 */
package app.channel;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import project.gartaro.dassdk.core.ssl.SSLLibraryException;
import project.gartaro.dassdk.file.FileManagerException;
import project.gartaro.dassdk.resources.exceptions.SdkException;
import project.gartaro.dassdk.xml.XMLManagerException;
import testing.Jobs;

/** A library file that can't be used is reported once, so the fixtures screen can offer delete and re-download. */
@RunWith(RobolectricTestRunner.class)
public class SslLibraryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        Jobs.runTasksInline();
    }

    @Test
    public void emptyCutOrMissingLibraryFileIsAnError() throws Exception {
        File good = Jobs.copyAsset("RGB.ssl2", tmp.newFile("RGB.ssl2"));
        byte[] bytes = Files.readAllBytes(good.toPath());
        File cut = tmp.newFile("cut.ssl2");
        // Arrays.copyOf with half the length keeps only the first half of the bytes, so the file
        // starts as valid content and then breaks off.
        Files.write(cut.toPath(), Arrays.copyOf(bytes, bytes.length / 2));

        assertEquals(SSLLibraryException.class, Jobs.load(tmp.newFile("empty.ssl2")).getClass());
        assertEquals(XMLManagerException.class, Jobs.load(cut).getClass());
        // Unlike tmp.newFile, new File only builds a path, so nothing exists there and the error
        // has the file-not-found type.
        SdkException missing = (SdkException) Jobs.load(new File(tmp.getRoot(), "missing.ssl2"));
        assertEquals(FileManagerException.fileNotFound, missing.getType());
    }
}
