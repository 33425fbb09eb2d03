package com.gartaro.djapp.core.ssl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.gartaro.djapp.DJApplication;
import com.gartaro.djapp.core.user.Accounts;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ServiceStubs;

@RunWith(RobolectricTestRunner.class)
public class SslManagerImplTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private ServiceStubs stubs;

    @Before
    public void setUp() throws Exception {
        stubs = Accounts.start(folder.newFolder("accounts"));
    }

    @After
    public void tearDown() {
        stubs.close();
    }

    @Test
    public void theUsersProfilesAreListedByBrandAndDownloadedIntoTheUserLibrary() throws Exception {
        File accounts = new File(folder.getRoot(), "accounts/" + Accounts.UID);
        byte[] profile = {0, 1, 2, (byte) 0xff, 'S', 'S', 'L'};
        new File(accounts, "Acme").mkdirs();
        Files.write(new File(accounts, "Acme/Spot 250.ssl2").toPath(), profile);
        Files.write(new File(accounts, "Acme/Wash.ssl2").toPath(), new byte[] {1});
        new File(accounts, "Beam Co").mkdirs();
        Files.write(new File(accounts, "Beam Co/Beam.ssl2").toPath(), new byte[] {2});
        Accounts.signIn();
        Accounts.Answer list = new Accounts.Answer();
        Accounts.userManager().getUserSsl(list);
        assertEquals("success", list.await().outcome);

        SslManager sslManager = DJApplication.getInstance(RuntimeEnvironment.getApplication()).getClient().getSslManager();
        assertEquals(Arrays.asList("Acme", "Beam Co"), sslManager.getBrandFromUserSsl());
        assertEquals(Arrays.asList("Spot 250", "Wash"), sslManager.getFixturesFromBrand("Acme"));
        Accounts.Answer download = new Accounts.Answer();
        sslManager.getSslFromId("Spot 250", "Acme", download);
        assertEquals("success", download.await().outcome);
        File local = sslManager.getLocalUserFileFromName("Acme", "Spot 250");
        assertEquals(new File(DJApplication.getInstance(RuntimeEnvironment.getApplication()).getUserSslLibraryPath(),
                "Acme/Spot 250.ssl2").getCanonicalFile(), local.getCanonicalFile());
        assertArrayEquals(profile, Files.readAllBytes(local.toPath()));
    }
}
