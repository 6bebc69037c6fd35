package synorio.mindcafe.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import synorio.mindcafe.R;
import synorio.mindcafe.stub.State;
import synorio.mindcafe.ui.view.refactoring.login.BirthActivity;
import synorio.mindcafe.ui.view.refactoring.login.GenderActivity;
import synorio.mindcafe.ui.view.refactoring.login.IntroActivity;
import synorio.mindcafe.ui.view.refactoring.login.NicknameActivity;
import synorio.mindcafe.ui.view.refactoring.main.MainActivity;
import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.util2.UserProperties;

/**
 * Job 2: the instant start. An unknown device signs up (nickname, gender, birth year) and lands on
 * the main screen; a registered device is logged in and stays there.
 */
@RunWith(RobolectricTestRunner.class)
public class InstantStartTest extends LoginTestBase {

    @Test
    public void anUnknownDeviceSignsUpAndLandsOnTheMainScreen() throws Exception {
        Activity intro = launch(IntroActivity.class);
        click("instant_layout");
        waitFor(NicknameActivity.class);
        assertEquals(0, driver.current().getIntent().getIntExtra("type", -1));

        signUpSteps("새벽달");

        waitFor(MainActivity.class);
        State.User user = userByNickname("새벽달");
        assertNotNull(user);
        assertEquals("device", user.authMethod);
        assertEquals(DEVICE, user.deviceId);
        assertFalse(user.gender);
        assertTrue(AppConfig.isAutoLoginEnabled(app));
        assertEquals(user.id, UserProperties.getUserId(app));
        assertEquals("새벽달", UserProperties.getNickname(app));
        // The start and sign-up screens went with the cleared task.
        assertTrue(intro.isDestroyed());
    }

    @Test
    public void aRegisteredDeviceIsLoggedInAndStaysOnTheMainScreen() throws Exception {
        android.provider.Settings.Secure.putString(app.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "seed-device-3");
        launch(IntroActivity.class);
        click("instant_layout");

        waitFor(MainActivity.class);
        assertEquals("3", UserProperties.getUserId(app));
        assertTrue(AppConfig.isAutoLoginEnabled(app));
        driver.waitFor(500);
        assertTrue(on(MainActivity.class));
    }

    /** Nickname (checked), female, a birth year from the dialog, then the last step's button. */
    static void signUpSteps(LoginTestBase t, String nickname) throws InterruptedException {
        t.driver.type("nickname_edit_text", nickname);
        t.click("check_duplicate_text_view");
        t.waitForToast(t.string(R.string.join_nickname_confirm));
        t.click("next_layout");
        t.waitFor(GenderActivity.class);

        t.click("female_layout");
        t.click("next_layout");
        t.waitFor(BirthActivity.class);

        t.click("year_layout");
        Dialog years = t.driver.dialogs().get(t.driver.dialogs().size() - 1);
        LinearLayout list = years.findViewById(R.id.year_list_layout);
        View row = list.getChildAt(80);
        row.performClick();
        t.driver.settle();
        t.click("next_layout");
    }

    private void signUpSteps(String nickname) throws InterruptedException {
        signUpSteps(this, nickname);
    }
}
