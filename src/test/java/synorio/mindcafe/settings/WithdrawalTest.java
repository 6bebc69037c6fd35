/*
 * Drives the withdrawal flow through the real screens against the stub server from
 * SettingsTestBase, then checks the server's user record and the app's stored login. Each test
 * signs in first, then moves through the screens with driver clicks and typing. The requests
 * finish asynchronously, so the tests wait on a condition instead of a fixed delay. The account
 * path asks for a password and the device path does not. The last test sets the server's withdrawn
 * flag directly to see how an ordinary request reacts.
 */
package synorio.mindcafe.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import synorio.mindcafe.R;
import synorio.mindcafe.ui.view.MyAccountSettingActivity;
import synorio.mindcafe.ui.view.WithdrawalActivity;
import synorio.mindcafe.ui.view.refactoring.login.IntroActivity;
import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.util2.UserProperties;

/** Job 5: withdrawal (POST /api/withdraw-user), and what a withdrawn user's next request meets. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawalTest extends SettingsTestBase {

    @Test
    public void accountWithdrawsClearsTheLoginAndReturnsToTheIntro() throws Exception {
        signIn(ACCOUNT);
        launch(MyAccountSettingActivity.class);
        // The registered layout turns visible once the account settings have loaded, and the
        // withdrawal entry is clicked only after that.
        waitUntil(() -> driver.current().findViewById(R.id.registeredLayout).getVisibility() == View.VISIBLE);
        driver.click("withdrawalemail");
        assertTrue(driver.current() instanceof WithdrawalActivity);

        // Keeps the intro screen from moving on to the tutorial.
        AppConfig.setStartTutorialEnabled(app, false);
        // A correct password lets the withdrawal go through; the wrong-password test below shows
        // the refusal path.
        driver.type("passwordEt", "demo1234");
        driver.click("withdrawalSubmitBt");
        // The submit button opens a confirmation popup, and its right button sends the withdrawal.
        driver.click("popup_right_button");

        waitUntil(() -> driver.current() instanceof IntroActivity);
        assertTrue(user(ACCOUNT).withdrawn);
        // A cleared user id and disabled auto-login mean a restart would not sign back in.
        assertNull(UserProperties.getUserId(app));
        assertFalse(AppConfig.isAutoLoginEnabled(app));
    }

    @Test
    public void deviceWithdrawsWithoutAPassword() throws Exception {
        signIn(DEVICE);
        driver.launch(new Intent(app, WithdrawalActivity.class).putExtra("withdrawalType", "device"));
        // A device withdrawal asks for no password, so the field is hidden and submit goes
        // straight to the confirmation.
        assertFalse(driver.current().findViewById(R.id.passwordEt).isShown());

        driver.click("withdrawalSubmitBt");
        driver.click("popup_right_button");

        waitUntil(() -> user(DEVICE).withdrawn);
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        signIn(ACCOUNT);
        driver.launch(new Intent(app, WithdrawalActivity.class).putExtra("withdrawalType", "account"));

        driver.type("passwordEt", "wrong");
        driver.click("withdrawalSubmitBt");
        driver.click("popup_right_button");

        waitUntil(() -> "비밀번호가 올바르지 않습니다.".equals(driver.toast()));
        assertFalse(user(ACCOUNT).withdrawn);
        assertEquals(ACCOUNT, UserProperties.getUserId(app));
        // The loading overlay is hidden again after the refusal, so the screen stays usable.
        assertEquals(View.GONE, driver.current().findViewById(R.id.loadingBarLayout).getVisibility());
    }

    /** Withdrawn elsewhere: the next request is refused, and the app logs out and restarts. */
    @Test
    public void withdrawnUsersNextRequestLogsOut() throws Exception {
        signIn(ACCOUNT);
        user(ACCOUNT).withdrawn = true;
        launch(MyAccountSettingActivity.class);

        waitUntil(() -> UserProperties.getUserId(app) == null);
        assertFalse(AppConfig.isAutoLoginEnabled(app));
        assertEquals("탈퇴한 회원입니다.", driver.toast());
        // The launcher restarts in a cleared task.
        assertFalse(driver.current() instanceof MyAccountSettingActivity);
    }
}
