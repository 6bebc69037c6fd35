/*
 * Tests the intro's instant-start button, which identifies the device by its Android id. With the
 * base class's test-device-1, no account exists, so the nickname, gender and birth-year steps run
 * and the server records a device user. With seed-device-3, seed user 3 is logged in at once and
 * never sees the sign-up screens.
 */
package synorio.mindcafe.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import synorio.mindcafe.stub.State;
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
        // Type 0 marks the device route on the nickname screen.
        assertEquals(0, driver.current().getIntent().getIntExtra("type", -1));

        signUpSteps("새벽달");

        waitFor(MainActivity.class);
        State.User user = userByNickname("새벽달");
        assertNotNull(user);
        assertEquals("device", user.authMethod);
        // The server's deviceId equals the id that setUpDevice put in the settings, so that is the
        // value the app sends.
        assertEquals(DEVICE, user.deviceId);
        // signUpSteps picks female, which the server record holds as false.
        assertFalse(user.gender);
        assertTrue(AppConfig.isAutoLoginEnabled(app));
        assertEquals(user.id, UserProperties.getUserId(app));
        assertEquals("새벽달", UserProperties.getNickname(app));
        // The start and sign-up screens went with the cleared task.
        assertTrue(intro.isDestroyed());
    }

    @Test
    public void aRegisteredDeviceIsLoggedInAndStaysOnTheMainScreen() throws Exception {
        // Replacing the Android id before the intro launches makes the app send the seeded
        // device's id instead.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "seed-device-3");
        launch(IntroActivity.class);
        click("instant_layout");

        waitFor(MainActivity.class);
        assertEquals("3", UserProperties.getUserId(app));
        assertTrue(AppConfig.isAutoLoginEnabled(app));
        // Waiting half a second and checking again catches any later move away from the main
        // screen right after it showed.
        driver.waitFor(500);
        assertTrue(on(MainActivity.class));
    }
}
