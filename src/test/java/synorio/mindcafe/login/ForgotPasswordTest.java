/*
 * Covers the forgot-password screen, reached from the e-mail login screen's link. A seeded address
 * opens a TitleDialog and leaves a temporary password on the server, and the dialog's button then
 * closes the screen. An unknown address shows the server's own text and leaves the screen open.
 */
package synorio.mindcafe.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import synorio.mindcafe.R;
import synorio.mindcafe.ui.view.refactoring.login.EmailLoginActivity;
import synorio.mindcafe.ui.view.refactoring.login.ForgotPasswordActivity;
import synorio.mindcafe.util.TitleDialog;

/**
 * Job 6: forgot password. The e-mail goes AES-encrypted to find_pwd; the server (same key) finds
 * the account and the screen closes after the dialog; an unknown address shows the server's text.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest extends LoginTestBase {

    /**
     * Every call starts at the login screen, so EmailLoginActivity lies under
     * ForgotPasswordActivity and is what shows once that screen closes.
     */
    private void send(String email) {
        launch(EmailLoginActivity.class);
        click("forgot_password_text_view");
        driver.type("email_edit_text", email);
        click("next_layout");
    }

    @Test
    public void aKnownAddressGetsTheMailAndTheScreenCloses() throws Exception {
        send("demo@mindcafe.test");

        // The dialog only opens after the server's reply, so the test polls for it.
        waitUntil(() -> !driver.dialogs().isEmpty());
        Dialog dialog = driver.dialogs().get(0);
        assertTrue(dialog instanceof TitleDialog);
        assertEquals(string(R.string.forgot_email_sent2),
                ((TextView) dialog.findViewById(R.id.message_text_view)).getText().toString());
        // A temporary password held for this address on the server proves that the request matched
        // the account.
        assertNotNull(server.state().temporaryPassword("demo@mindcafe.test"));

        driver.click("positive_text_view");
        // The dialog's button also finishes the forgot-password screen, which leaves the login
        // screen below on top.
        assertTrue(on(EmailLoginActivity.class));
    }

    @Test
    public void anUnknownAddressShowsTheServersMessage() throws Exception {
        send("nobody@mindcafe.test");

        waitForToast("가입되지 않은 이메일입니다.");
        assertTrue(on(ForgotPasswordActivity.class));
    }
}
