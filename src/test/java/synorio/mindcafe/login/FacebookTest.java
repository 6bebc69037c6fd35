package synorio.mindcafe.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import synorio.mindcafe.stub.State;
import synorio.mindcafe.ui.view.MyAccountSettingActivity;
import synorio.mindcafe.ui.view.refactoring.login.FacebookLoginActivity;
import synorio.mindcafe.ui.view.refactoring.login.IntroActivity;
import synorio.mindcafe.ui.view.refactoring.login.NicknameActivity;
import synorio.mindcafe.ui.view.refactoring.main.MainActivity;
import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.util2.UserProperties;

/**
 * Job 5: Facebook log-in and sign-up. Facebook's own sign-in is out of reach: the driver hands a
 * local access token to the login button's callback the way Facebook's login screen answers; the
 * app's code does the rest against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest extends LoginTestBase {

    @Test
    public void aKnownFacebookUserIsLoggedInWithTheStoredPassword() throws Exception {
        State.User known;
        State state = server.state();
        synchronized (state) {
            known = state.addAccount("fb@mindcafe.test", "fbpass12", "페북지기");
            known.facebookId = "fb-known-token";
            known.authMethod = "account";
        }
        launch(IntroActivity.class);
        driver.facebook("fb-known-token");

        waitFor(MainActivity.class);
        assertEquals(known.id, UserProperties.getUserId(app));
        assertEquals("fb@mindcafe.test", UserProperties.getDecodedEmail(app));
        assertEquals("fbpass12", UserProperties.getDecodedPassword(app));
        assertTrue(AppConfig.isAutoLoginEnabled(app));
    }

    @Test
    public void aNewFacebookUserSignsUpWithPasswordNicknameGenderAndBirthYear() throws Exception {
        Activity intro = launch(IntroActivity.class);
        driver.facebook("fb-test-token");
        waitFor(FacebookLoginActivity.class);
        assertEquals("fbuser@example.com", driver.current().getIntent().getStringExtra("email"));
        // No password yet: next does not go on.
        click("next_layout");
        assertTrue(on(FacebookLoginActivity.class));

        driver.type("password_edit_text", "fbpass34");
        click("next_layout");
        waitFor(NicknameActivity.class);
        assertEquals(2, driver.current().getIntent().getIntExtra("type", -1));
        signUpSteps("큰파도");

        waitFor(MainActivity.class);
        // The last step's result, forwarded along the sign-up screens, closes the intro.
        assertTrue(intro.isDestroyed());
        State.User user = userByNickname("큰파도");
        assertNotNull(user);
        assertEquals("account", user.authMethod);
        assertEquals("fb-test-token", user.facebookId);
        assertEquals("fbuser@example.com", user.loginId);
        assertEquals("fbpass34", user.password);
        assertEquals("fbuser@example.com", UserProperties.getDecodedEmail(app));
        assertTrue(AppConfig.isAutoLoginEnabled(app));

        // My account offers the log-out, and the same token logs in again.
        driver.launch(new Intent(app, MyAccountSettingActivity.class));
        waitUntil(() -> shown("logoutLayout"));
        driver.click("logoutLayout");
        driver.click("popup_right_button");
        driver.facebook("fb-test-token");
        waitFor(MainActivity.class);
        assertEquals(user.id, UserProperties.getUserId(app));
    }
}
