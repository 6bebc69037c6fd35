package synorio.mindcafe.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import synorio.mindcafe.R;
import synorio.mindcafe.ui.view.refactoring.login.EmailLoginActivity;
import synorio.mindcafe.ui.view.refactoring.main.MainActivity;
import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.util2.UserProperties;

/** Job 4: the e-mail log-in, a wrong password and a lost connection. */
@RunWith(RobolectricTestRunner.class)
public class EmailLoginTest extends LoginTestBase {

    /**
     * Each call launches the login screen again, so every test starts from an empty form; the
     * click goes through click so the double-tap guard does not swallow it.
     */
    private void logIn(String email, String password) {
        launch(EmailLoginActivity.class);
        driver.type("email_edit_text", email);
        driver.type("password_edit_text", password);
        click("next_layout");
    }

    @Test
    public void aKnownAccountLogsInAndLandsOnTheMainScreen() throws Exception {
        logIn("demo@mindcafe.test", "demo1234");

        waitFor(MainActivity.class);
        // "1" and 마음지기 are seed user 1's id and nickname.
        assertEquals("1", UserProperties.getUserId(app));
        assertEquals("마음지기", UserProperties.getNickname(app));
        // The login id is kept encrypted, for the re-login.
        assertFalse("demo@mindcafe.test".equals(UserProperties.getEmail(app)));
        // The stored value differs from the typed address, but the decoded one equals it, so the
        // id went through the cipher both ways.
        assertEquals("demo@mindcafe.test", UserProperties.getDecodedEmail(app));
        assertTrue(AppConfig.isAutoLoginEnabled(app));
    }

    @Test
    public void aWrongPasswordShowsTheAccountMessageAndStays() throws Exception {
        logIn("demo@mindcafe.test", "wrong-password");

        waitForToast("사용자 계정 정보가 올바르지 않습니다.");
        assertTrue(on(EmailLoginActivity.class));
        // Auto-login stays off after a refused password, so a restart would not try this account.
        assertFalse(AppConfig.isAutoLoginEnabled(app));
    }

    @Test
    public void aLostConnectionShowsTheConnectionError() throws Exception {
        // With the server stopped, the request fails before any reply comes, so the toast shows
        // the app's own connection_error text and not a server message.
        server.stop();
        logIn("demo@mindcafe.test", "demo1234");

        waitForToast(string(R.string.connection_error));
        assertTrue(on(EmailLoginActivity.class));
    }
}
