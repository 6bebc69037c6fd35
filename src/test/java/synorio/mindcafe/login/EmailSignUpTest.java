/*
 * Walks the whole e-mail sign-up from the login screen's join link through EmailJoinActivity and
 * then the shared nickname, gender and birth-year steps. It then checks both sides: the user
 * record the server created and the decoded credentials the app kept for later logins.
 */
package synorio.mindcafe.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import synorio.mindcafe.stub.State;
import synorio.mindcafe.ui.view.refactoring.login.EmailJoinActivity;
import synorio.mindcafe.ui.view.refactoring.login.EmailLoginActivity;
import synorio.mindcafe.ui.view.refactoring.login.NicknameActivity;
import synorio.mindcafe.ui.view.refactoring.main.MainActivity;
import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.util2.UserProperties;

/**
 * Job 3: the e-mail sign-up, from the e-mail login screen through nickname, gender and birth year
 * to the main screen, with the account stored encrypted for the next login.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailSignUpTest extends LoginTestBase {

    @Test
    public void aNewEmailAccountIsRegisteredAndLandsOnTheMainScreen() throws Exception {
        launch(EmailLoginActivity.class);
        click("join_text_view");
        waitFor(EmailJoinActivity.class);
        driver.type("email_edit_text", "new@mindcafe.test");
        driver.type("password_edit_text", "secret12");
        click("next_layout");
        waitFor(NicknameActivity.class);
        // The type extra 1 marks this route as the e-mail sign-up; the instant start arrives with
        // 0 and Facebook with 2.
        assertEquals(1, driver.current().getIntent().getIntExtra("type", -1));

        signUpSteps("잔물결");

        waitFor(MainActivity.class);
        // The server assigns the id, so the new user is found by the nickname typed in
        // signUpSteps.
        State.User user = userByNickname("잔물결");
        assertNotNull(user);
        // authMethod "account" with the typed login id and password shows that the e-mail and
        // password reached the server in readable form.
        assertEquals("account", user.authMethod);
        assertEquals("new@mindcafe.test", user.loginId);
        assertEquals("secret12", user.password);
        assertTrue(AppConfig.isAutoLoginEnabled(app));
        // The decoded preferences must match what was typed, because these are the values a later
        // re-login reads.
        assertEquals("new@mindcafe.test", UserProperties.getDecodedEmail(app));
        assertEquals("secret12", UserProperties.getDecodedPassword(app));
    }
}
