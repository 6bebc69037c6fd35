/*
 * Checks e-mail registration for a device account against the stub server. fillAndSubmit enters
 * the address and password twice, submits, and waits for the code dialog. The code the server
 * mailed is then read from the server's state by user id and typed in, or deliberately mistyped.
 * The tests check the server's user record, the login stored on the device and whether the screen
 * finished. After a wrong code, the screen must ask the server again for a new code.
 */
package synorio.mindcafe.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import synorio.mindcafe.R;
import synorio.mindcafe.ui.view.MyAccountSettingActivity;
import synorio.mindcafe.ui.view.RegisterEmailActivity;
import synorio.mindcafe.util2.UserProperties;

/**
 * Job 4: a device account registers an e-mail (register-user with transfer), confirms the code the
 * server mailed (read here from the server's state) and keeps the login.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterEmailTest extends SettingsTestBase {

    @Test
    public void deviceAccountRegistersAnEmailWithTheMailedCode() throws Exception {
        signIn(DEVICE);
        launch(MyAccountSettingActivity.class);
        // The register entry is shown only in the device layout, so the test waits for it before
        // clicking.
        waitUntil(() -> driver.current().findViewById(R.id.notRegisteredLayout).getVisibility() == View.VISIBLE);
        driver.click("registerLayout");
        // Held so the test can later poll isFinishing on this instance.
        Activity screen = driver.current();
        assertTrue(screen instanceof RegisterEmailActivity);

        fillAndSubmit("spring@mindcafe.test");
        // Non-null means the server generated and mailed a code to this user.
        String code = server.state().validationCode(DEVICE);
        assertNotNull(code);
        driver.type("authEt", code);
        driver.click("submitBt");

        waitUntil(screen::isFinishing);
        // The server must turn the device account into an e-mail account, and the device must keep
        // the new e-mail, the password and the auth method.
        assertEquals("account", user(DEVICE).authMethod);
        assertEquals("spring@mindcafe.test", user(DEVICE).loginId);
        assertEquals("spring@mindcafe.test", UserProperties.getDecodedEmail(app));
        assertEquals("spring99", UserProperties.getDecodedPassword(app));
        assertEquals("account", UserProperties.getAuthMethod(app));
    }

    @Test
    public void wrongCodeIsRefusedAndANewCodeSent() throws Exception {
        signIn(DEVICE);
        launch(RegisterEmailActivity.class);
        fillAndSubmit("spring@mindcafe.test");
        String first = server.state().validationCode(DEVICE);

        // Picks a code certain to differ from the mailed one: 111111 when the mailed code is
        // 000000, otherwise 000000.
        driver.type("authEt", "000000".equals(first) ? "111111" : "000000");
        driver.click("submitBt");

        waitUntil(() -> "인증번호가 올바르지 않습니다.".equals(driver.toast()));
        // A refused code leaves the server record unchanged: no login id is set and the auth
        // method stays device.
        assertNull(user(DEVICE).loginId);
        assertEquals("device", user(DEVICE).authMethod);
        assertFalse(driver.current().isFinishing());
        // The screen registers again, which mails a new code and shows a new dialog.
        waitUntil(() -> !first.equals(server.state().validationCode(DEVICE)) && !driver.dialogs().isEmpty());
        assertNotEquals(first, server.state().validationCode(DEVICE));
    }

    private void fillAndSubmit(String email) throws InterruptedException {
        driver.type("emailEt", email);
        driver.type("passEt", "spring99");
        driver.type("confirmPassEt", "spring99");
        driver.click("submitBt");
        // Returns only once a dialog is showing, the point where the code can be entered.
        waitUntil(() -> !driver.dialogs().isEmpty());
    }
}
