/*
 * Checks how a 401 is handled by refreshing the token. Setup starts the account stubs in a
 * temporary folder, signs in, and then expires the access tokens, so the next account call meets a
 * 401. With a valid refresh token, getUserInfos succeeds, returns the stub user's e-mail, and
 * leaves a new token that the stubs map to UID. With the refresh token replaced by "revoked", the
 * call ends with "invalid_token" and the stored user keeps an empty e-mail.
 */
package com.gartaro.djapp.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.gartaro.djapp.core.models.User;
import com.gartaro.djapp.core.user.Accounts;
import com.gartaro.djapp.core.user.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ServiceStubs;

@RunWith(RobolectricTestRunner.class)
public class TokenAuthenticatorTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private ServiceStubs stubs;
    private UserManager userManager;

    @Before
    public void setUp() throws Exception {
        stubs = Accounts.start(folder.newFolder("accounts"));
        Accounts.signIn();
        userManager = Accounts.userManager();
        // Expiring after sign-in makes the token just stored stale, so the first request of each
        // test gets the 401.
        stubs.signIn.expireAccessTokens();
    }

    @After
    public void tearDown() {
        stubs.close();
    }

    @Test
    public void anExpiredTokenIsRefreshedOnA401AndTheCallRetried() throws Exception {
        String expired = userManager.getCurrentUser().getToken();
        Accounts.Answer answer = new Accounts.Answer();
        userManager.getUserInfos(answer);
        assertEquals("success", answer.await().outcome);
        User user = userManager.getCurrentUser();
        assertEquals(Accounts.EMAIL, user.getEmail());
        assertNotEquals(expired, user.getToken());
        // The stubs map the new token back to the signed-in user, which shows it is a real issued
        // token.
        assertEquals(Accounts.UID, stubs.signIn.userOf(user.getToken()));
    }

    @Test
    public void aRefusedRefreshLetsThe401Stand() throws Exception {
        User user = userManager.getCurrentUser();
        user.setRefreshToken("revoked");
        // Saved so the user manager reads the changed refresh token when it tries to refresh.
        userManager.saveUser(user);
        Accounts.Answer answer = new Accounts.Answer();
        userManager.getUserInfos(answer);
        assertEquals("invalid_token", answer.await().outcome);
        assertEquals("", userManager.getCurrentUser().getEmail());
    }
}
