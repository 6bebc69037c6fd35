/*
 * Checks the account screen, log out and the password change against the stub server, through the
 * shared driver. Each test signs in as the e-mail account or the device account from the base
 * class and then launches one screen. It reads results in two places: the server's user record
 * through user(), and the login kept on the device through UserProperties and AppConfig. The
 * visible helper inspects whichever screen is current, so its answer depends on the driver's top
 * activity.
 */
package synorio.mindcafe.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import synorio.mindcafe.R;
import synorio.mindcafe.ui.view.ChangePasswordActivity;
import synorio.mindcafe.ui.view.MyAccountSettingActivity;
import synorio.mindcafe.ui.view.refactoring.login.IntroActivity;
import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.util2.UserProperties;

/** Job 3: my account (GET /api/me), log out, and the password change. */
@RunWith(RobolectricTestRunner.class)
public class MyAccountTest extends SettingsTestBase {

    @Test
    public void accountUserSeesTheAccountLayout() throws Exception {
        signIn(ACCOUNT);
        launch(MyAccountSettingActivity.class);

        // The test polls here because the account layout is shown only once the account reply has
        // arrived.
        waitUntil(() -> visible(R.id.registeredLayout));
        assertFalse(visible(R.id.notRegisteredLayout));
        assertFalse(visible(R.id.notAuthenticatedRl));
        // Only the end of the text is compared, so any prefix the screen puts before the address
        // is allowed.
        assertTrue(((TextView) driver.find("email_text_view")).getText().toString().endsWith("demo@mindcafe.test"));
    }

    @Test
    public void deviceUserSeesTheDeviceLayout() throws Exception {
        signIn(DEVICE);
        launch(MyAccountSettingActivity.class);

        waitUntil(() -> visible(R.id.notRegisteredLayout));
        assertFalse(visible(R.id.registeredLayout));
    }

    @Test
    public void logoutClearsTheStoredLoginAndOpensTheIntroInAClearedTask() throws Exception {
        signIn(ACCOUNT);
        launch(MyAccountSettingActivity.class);
        waitUntil(() -> visible(R.id.registeredLayout));

        // Keeps the intro screen from moving on to the tutorial.
        AppConfig.setStartTutorialEnabled(app, false);
        driver.click("logoutLayout");
        // Log out is confirmed through the popup's right button; only after that are the stored
        // values cleared and the intro screen opened.
        driver.click("popup_right_button");

        assertNull(UserProperties.getUserId(app));
        assertNull(UserProperties.getUserCookie(app));
        assertFalse(AppConfig.isAutoLoginEnabled(app));
        assertTrue(driver.current() instanceof IntroActivity);
    }

    @Test
    public void passwordChangeIsSentAndStored() throws Exception {
        signIn(ACCOUNT);
        launch(ChangePasswordActivity.class);
        // The screen is held before submitting, so isFinishing is polled on this instance even
        // after the driver's current screen changes.
        ChangePasswordActivity screen = (ChangePasswordActivity) driver.current();
        assertEquals("demo@mindcafe.test", ((TextView) driver.find("email_text_view")).getText().toString());

        driver.type("curPasswordEt", "demo1234");
        driver.type("passwordEt", "newpass99");
        driver.type("passwordConfirmEt", "newpass99");
        driver.click("passwordSubmitBt");
        // The change is sent only after the confirmation popup's right button is pressed.
        driver.click("popup_right_button");

        waitUntil(screen::isFinishing);
        // The server's user record and the decoded password stored on the device must both hold
        // the new password.
        assertEquals("newpass99", user(ACCOUNT).password);
        assertEquals("newpass99", UserProperties.getDecodedPassword(app));
    }

    @Test
    public void wrongOldPasswordIsRefusedByTheServer() throws Exception {
        signIn(ACCOUNT);
        launch(ChangePasswordActivity.class);

        driver.type("curPasswordEt", "wrong");
        driver.type("passwordEt", "newpass99");
        driver.type("passwordConfirmEt", "newpass99");
        driver.click("passwordSubmitBt");
        driver.click("popup_right_button");

        // The refusal comes back from the server as a toast. Both the server's and the device's
        // password must still be the old one, and the screen stays open.
        waitUntil(() -> "현재 비밀번호가 올바르지 않습니다.".equals(driver.toast()));
        assertEquals("demo1234", user(ACCOUNT).password);
        assertEquals("demo1234", UserProperties.getDecodedPassword(app));
        assertFalse(driver.current().isFinishing());
    }

    @Test
    public void mismatchedNewPasswordsAreNotSent() throws Exception {
        signIn(ACCOUNT);
        launch(ChangePasswordActivity.class);

        driver.type("curPasswordEt", "demo1234");
        driver.type("passwordEt", "newpass99");
        driver.type("passwordConfirmEt", "other");
        driver.click("passwordSubmitBt");

        // The mismatch is caught on the device: a toast is shown and no confirmation dialog opens,
        // so nothing reaches the server.
        assertEquals(app.getString(R.string.join_pass_alert1), driver.toast());
        assertTrue(driver.dialogs().isEmpty());
    }

    private boolean visible(int id) {
        // findViewById returns null when the current screen has no such view, which counts as not
        // visible.
        View v = driver.current().findViewById(id);
        return v != null && v.getVisibility() == View.VISIBLE;
    }
}
