package com.gartaro.djapp.core.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.gartaro.djapp.core.models.User;
import com.gartaro.djapp.core.user.responses.DeviceRegisteredResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ServiceStubs;

@RunWith(RobolectricTestRunner.class)
public class UserManagerImplTest {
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
    public void signInExchangesTheLoginPageCodeForTokensOfTheUser() throws Exception {
        assertEquals("success", Accounts.signIn().outcome);
        User user = Accounts.userManager().getCurrentUser();
        assertEquals(Accounts.UID, user.getUserId());
        assertEquals(Accounts.UID, stubs.signIn.userOf(user.getToken()));
    }

    @Test
    public void refusedOrForeignAnswersOfTheLoginPageSignNobodyIn() throws Exception {
        Intent redirect = Accounts.loginRedirect();
        UserManager userManager = Accounts.userManager();
        Accounts.Answer launch = new Accounts.Answer();
        userManager.onLoginIntentReceived(new Intent(Intent.ACTION_MAIN), launch);
        assertNull(launch.outcome);                      // the launch intent is no answer of the page
        String badCode = redirect.getData().toString().replaceFirst("code=[^&]*", "code=forged");
        Accounts.Answer answer = new Accounts.Answer();
        userManager.onLoginIntentReceived(new Intent(null, Uri.parse(badCode)), answer);
        assertEquals("invalid_grant", answer.await().outcome);
        answer = new Accounts.Answer();                  // the state was used up by the last try
        userManager.onLoginIntentReceived(redirect, answer);
        assertEquals("invalid_state", answer.await().outcome);
        assertNull(userManager.getCurrentUser());
    }

    @Test
    public void withNobodySignedInTheAccountCallsAnswerWithoutARequest() throws Exception {
        UserManager userManager = Accounts.userManager();
        Accounts.Answer answer = new Accounts.Answer();
        userManager.getUserInfos(answer);
        assertEquals("failure", answer.await().outcome);
        assertFalse(userManager.getUserSsl(answer));
        assertFalse(userManager.getDeviceIsRegistered("1234", answer));
        assertFalse(userManager.moveUnregisteredDevice("1234", answer));
        assertNull(userManager.refreshToken());
    }

    @Test
    public void aMovedCardIsRegisteredToTheUser() throws Exception {
        Accounts.signIn();
        UserManager userManager = Accounts.userManager();
        Accounts.Answer before = new Accounts.Answer();
        assertTrue(userManager.getDeviceIsRegistered("1234", before));
        assertFalse(((DeviceRegisteredResponse) before.await().data).isRegistered());
        Accounts.Answer move = new Accounts.Answer();
        assertTrue(userManager.moveUnregisteredDevice("1234", move));
        assertEquals("success", move.await().outcome);
        Accounts.Answer after = new Accounts.Answer();
        userManager.getDeviceIsRegistered("1234", after);
        assertTrue(((DeviceRegisteredResponse) after.await().data).isRegistered());
        assertEquals(Accounts.UID, stubs.account.ownerOf("1234"));
    }
}
