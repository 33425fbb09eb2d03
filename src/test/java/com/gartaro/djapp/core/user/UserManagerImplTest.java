/*
 * Runs sign-in and sign-out through the app's screens and its UserManager against the account
 * stubs. Signing in from the drawer shows the user's e-mail there, and logging out in settings
 * clears the user and switches the button text back to login. A forged code shows the login
 * dialog, whose button opens the login page again, and a genuine redirect then signs in. A launch
 * intent, a forged code or a replayed redirect leaves nobody signed in. With nobody signed in, the
 * account calls answer without a request. Each test gets new stubs in a temporary folder; teardown
 * idles posted work, closes the stubs and drops the XHL instance.
 */
package com.gartaro.djapp.core.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.TextView;

import com.gartaro.djapp.MainActivity;
import com.gartaro.djapp.core.models.User;
import com.gartaro.mydmxgo.R;
import com.gartaro.xhl.XHL;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.login.LoginDialog;
import stubs.ServiceStubs;
import testing.Jobs;
import testutil.AppLauncher;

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
        Jobs.idle();                    // a click's debounce (ButterKnife) ends through a post
        stubs.close();
        XHL.destroyInstance();
    }

    @Test
    public void signInFromTheDrawerShowsTheUsersEmailThereAndSignOutFromSettingsClearsIt() throws Exception {
        MainActivity main = AppLauncher.startMain().get();
        Accounts.signInFromDrawer(main);
        User user = Accounts.userManager().getCurrentUser();
        // The stubs map the stored token back to UID, so the sign-in used a token the stubs
        // issued.
        assertEquals(Accounts.UID, stubs.signIn.userOf(user.getToken()));
        // drawerHeader clicks the menu button again to open the drawer before reading the header.
        TextView email = Accounts.drawerHeader(main).findViewById(R.id.menu_header_tv_user_email);
        assertTrue(email.isShown());
        assertEquals(Accounts.EMAIL, email.getText().toString());

        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.menu_item_settings, 0);
        // Settling lets the settings screen appear before its logout button is looked up.
        AppLauncher.settle(main);
        Button button = main.findViewById(R.id.settings_btn_logout);
        assertEquals(main.getString(R.string.user_section_btn_logout), button.getText().toString());
        button.performClick();
        // The user is cleared as soon as the click returns, and the same button now offers login.
        assertNull(Accounts.userManager().getCurrentUser());
        assertEquals(main.getString(R.string.user_section_btn_login), button.getText().toString());
    }

    @Test
    public void aRefusedCodeShowsTheLoginDialogWhoseButtonOpensTheLoginPageAgain() throws Exception {
        MainActivity main = AppLauncher.startMain().get();
        Accounts.drawerHeader(main).findViewById(R.id.menu_header_btn_login).performClick();
        // forgeCode set to true swaps the redirect's code parameter for "forged", so the code
        // exchange is refused.
        Accounts.answerLoginPage(shadowOf(main).getNextStartedActivity(), true);
        // The refusal shows the dialog asynchronously, so the test waits until its tag is present.
        Jobs.until(() -> main.getSupportFragmentManager().findFragmentByTag("LoginDialogFragment") != null);
        assertNull(Accounts.userManager().getCurrentUser());
        LoginDialog dialog = (LoginDialog) main.getSupportFragmentManager().findFragmentByTag("LoginDialogFragment");
        dialog.requireView().findViewById(R.id.dialog_login_btn_positive).performClick();
        // The dialog's positive button started the login page again; this time the redirect is
        // answered unchanged and someone signs in.
        Accounts.answerLoginPage(shadowOf(main).getNextStartedActivity(), false);
        Jobs.until(() -> Accounts.userManager().getCurrentUser() != null);
    }

    @Test
    public void refusedOrForeignAnswersOfTheLoginPageSignNobodyIn() throws Exception {
        Intent redirect = Accounts.loginRedirect();
        UserManager userManager = Accounts.userManager();
        Accounts.Answer launch = new Accounts.Answer();
        // An ACTION_MAIN intent carries no data; outcome is checked at once without await, and it
        // must still be null.
        userManager.onLoginIntentReceived(new Intent(Intent.ACTION_MAIN), launch);
        assertNull(launch.outcome);                      // the launch intent is no answer of the page
        // The same redirect URI with only the code replaced, so its state is still the valid one.
        String badCode = redirect.getData().toString().replaceFirst("code=[^&]*", "code=forged");
        Accounts.Answer answer = new Accounts.Answer();
        userManager.onLoginIntentReceived(new Intent(null, Uri.parse(badCode)), answer);
        assertEquals("invalid_grant", answer.await().outcome);
        answer = new Accounts.Answer();                  // the state was used up by the last try
        userManager.onLoginIntentReceived(redirect, answer);
        // The untouched redirect now fails with invalid_state, because the forged try already used
        // the state.
        assertEquals("invalid_state", answer.await().outcome);
        assertNull(userManager.getCurrentUser());
    }

    @Test
    public void withNobodySignedInTheAccountCallsAnswerWithoutARequest() throws Exception {
        UserManager userManager = Accounts.userManager();
        Accounts.Answer answer = new Accounts.Answer();
        // With no user signed in, getUserInfos reports "failure" through the callback.
        userManager.getUserInfos(answer);
        assertEquals("failure", answer.await().outcome);
        // The same Answer is reused and its outcome is already "failure", so these checks rest on
        // the false return values and the null refresh result.
        assertFalse(userManager.getUserSsl(answer));
        assertFalse(userManager.getDeviceIsRegistered("1234", answer));
        assertFalse(userManager.moveUnregisteredDevice("1234", answer));
        assertNull(userManager.refreshToken());
    }
}
