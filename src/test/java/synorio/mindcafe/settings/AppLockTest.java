/*
 * Checks the app lock by reading the PIN screen's title, its finishing state, the latest toast and
 * the lock values kept in AppConfig. Some tests drive the settings screen through AppDriver, as a
 * user would. Others build SettingsActivity or SetLockPasswordActivity directly with Robolectric
 * and pass on the intent the switch started. Each test seeds its own state first, either by
 * storing a PIN and the lock flag with lockWith or by leaving the lock off. The helper enter
 * presses one digit button per character, so a PIN reaches the screen the same way taps do.
 */
package synorio.mindcafe.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import synorio.mindcafe.AppDriver;
import synorio.mindcafe.R;
import synorio.mindcafe.ui.view.AboutActivity;
import synorio.mindcafe.ui.view.SettingsActivity;
import synorio.mindcafe.ui.view.refactoring.lock.view.SetLockPasswordActivity;
import synorio.mindcafe.util2.AppConfig;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Job 2: the app lock. The lock switch opens the PIN screen (PinPresenter, PinInputModel); the PIN
 * set twice turns the lock on, entered again turns it off; on a return to the foreground every
 * screen (BaseActivity) asks for it. Activities are driven the way the system orders their
 * lifecycles, so that MyApplication counts them as on a device.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
    /**
     * Application of the running Robolectric test, assigned in setUp; every AppConfig read and
     * write in these tests goes through it.
     */
    private Application app;

    @Before
    public void setUp() {
        // Taken again before each test, so each test uses the application Robolectric set up for
        // it.
        app = RuntimeEnvironment.getApplication();
    }

    /** Through the settings screen, as a user would; back on it, nothing more is asked. */
    @Test
    public void pinEnteredTwiceTurnsTheLockOn() {
        AppConfig.setAutoLoginEnabled(app, true);
        // The driver's printed output goes to a stream that discards everything; the second
        // argument is passed as null.
        AppDriver driver = new AppDriver(new PrintStream(OutputStream.nullOutputStream()), null);
        driver.launch(new Intent(app, SettingsActivity.class));
        // The switch is found by its id name; the screen it starts is what current() then returns,
        // and the cast fails with a ClassCastException if any other screen is on top.
        driver.click("personalPasswordSwitch_image_view");
        SetLockPasswordActivity pin = (SetLockPasswordActivity) driver.current();

        // The first four digits only move the screen to its re-entry step, which the title shows;
        // nothing is stored yet.
        enter(pin, "1234");
        assertEquals(app.getString(R.string.lock_re_enter_password), title(pin));
        enter(pin, "1234");
        // The PIN screen finishes on the matching second entry, and settle runs before the checks
        // so that the settings screen is current again.
        driver.settle();

        assertTrue(AppConfig.isAppLockScreenEnabled(app));
        assertEquals("1234", AppConfig.getSavedPassword(app));
        assertEquals(app.getString(R.string.lock_activated), ShadowToast.getTextOfLatestToast());
        assertTrue(driver.current() instanceof SettingsActivity);
        ImageView lockSwitch = (ImageView) driver.find("personalPasswordSwitch_image_view");
        // The switch image is compared by the drawable resource it was created from, so this
        // passes only if the settings screen redrew the switch in its on state.
        assertEquals(R.drawable.switch_on, shadowOf(lockSwitch.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void mismatchedSecondEntryIsRefusedAndTheFirstKept() {
        // With no lock stored, the switch must start the PIN screen with isLockOn false;
        // openFromSwitch asserts that.
        SetLockPasswordActivity pin = openFromSwitch(false);

        enter(pin, "1234");
        // A second entry that differs from the first is refused: the title turns to the
        // incorrect-password text, the lock stays off and the screen stays open.
        enter(pin, "5678");
        assertEquals(app.getString(R.string.lock_incorrect_password), title(pin));
        assertFalse(AppConfig.isAppLockScreenEnabled(app));
        assertFalse(pin.isFinishing());

        // A third entry equal to the first succeeds, which shows that the screen kept the first
        // PIN rather than the mismatched one.
        enter(pin, "1234");
        assertTrue(AppConfig.isAppLockScreenEnabled(app));
        assertTrue(pin.isFinishing());
    }

    @Test
    public void pinEnteredAgainTurnsTheLockOffAndAWrongOneIsRefused() {
        // The lock is stored directly in AppConfig, so the switch sees it as on and opens the PIN
        // screen to turn it off.
        lockWith("1234");
        SetLockPasswordActivity pin = openFromSwitch(true);

        // A wrong PIN leaves the lock on and the screen open, with the incorrect-password title.
        enter(pin, "9999");
        assertEquals(app.getString(R.string.lock_incorrect_password), title(pin));
        assertTrue(AppConfig.isAppLockScreenEnabled(app));

        enter(pin, "1234");
        assertFalse(AppConfig.isAppLockScreenEnabled(app));
        // Turning the lock off also clears the saved PIN, so getSavedPassword returns null
        // afterwards.
        assertNull(AppConfig.getSavedPassword(app));
        assertEquals(app.getString(R.string.lock_disabled), ShadowToast.getTextOfLatestToast());
        assertTrue(pin.isFinishing());
    }

    @Test
    public void lockIsAskedOnReturnToTheForegroundOnly() {
        lockWith("1234");
        // Same null-output driver as in the first test.
        AppDriver driver = new AppDriver(new PrintStream(OutputStream.nullOutputStream()), null);
        // The app's first screen comes up from the background too.
        driver.launch(new Intent(app, SettingsActivity.class));
        // The first screen comes up with the PIN screen on top of it; the stored PIN lets the user
        // in.
        enter((SetLockPasswordActivity) driver.current(), "1234");
        driver.settle();

        // Moving between the app's screens asks nothing.
        driver.launch(new Intent(app, AboutActivity.class).putExtra("url", "about:blank"));
        // Opening a second screen of the app asks for no PIN; the About screen is given an url
        // extra to load.
        assertTrue(driver.current() instanceof AboutActivity);

        // Home, then back to the app.
        driver.home();
        // After home and a return, the PIN screen is on top again and must be passed before the
        // app is usable.
        assertTrue(driver.current() instanceof SetLockPasswordActivity);
        enter((SetLockPasswordActivity) driver.current(), "1234");
        driver.settle();

        // Without the lock nothing is asked.
        AppConfig.setAppLockScreenEnabled(app, false);
        driver.home();
        assertTrue(driver.current() instanceof AboutActivity);
    }

    @Test
    public void lockScreenLetsInOnlyWithThePin() {
        lockWith("1234");
        // The lockScreen extra makes this the PIN screen shown on a return to the foreground, not
        // the one started from the settings switch.
        Intent intent = new Intent(app, SetLockPasswordActivity.class).putExtra("lockScreen", true);
        // setup() takes the activity through create, start and resume, so its buttons can be
        // clicked straight away.
        SetLockPasswordActivity pin = Robolectric.buildActivity(SetLockPasswordActivity.class, intent).setup().get();

        enter(pin, "4321");
        assertEquals(app.getString(R.string.lock_incorrect_password), title(pin));
        assertFalse(pin.isFinishing());

        enter(pin, "1234");
        // Here a correct PIN only closes the screen: the lock stays on, unlike the switch path
        // that turns it off.
        assertTrue(pin.isFinishing());
        assertTrue(AppConfig.isAppLockScreenEnabled(app));
    }

    // ---- helpers ----

    /** Clicks the settings' lock switch and opens the PIN screen it starts. */
    private SetLockPasswordActivity openFromSwitch(boolean lockOn) {
        // The settings screen is built on its own here, without the driver.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Drains any activity the settings screen started while it was set up, so the next read
        // returns the intent the click started.
        next(settings);
        settings.findViewById(R.id.personalPasswordSwitch_image_view).performClick();
        Intent started = next(settings);
        assertEquals(SetLockPasswordActivity.class.getName(), started.getComponent().getClassName());
        // The default is the opposite of the expected value, so a missing isLockOn extra fails
        // this check instead of passing by chance.
        assertEquals(lockOn, started.getBooleanExtra("isLockOn", !lockOn));
        // The PIN screen is built with the intent exactly as the switch started it, extras
        // included.
        return Robolectric.buildActivity(SetLockPasswordActivity.class, started).setup().get();
    }

    /**
     * Stores a PIN and turns the lock on without going through any screen.
     */
    private void lockWith(String pin) {
        AppConfig.setSavedPassword(app, pin);
        AppConfig.setAppLockScreenEnabled(app, true);
    }

    /**
     * Each character is pressed on the button whose id name is "number", the character and
     * "_button"; for a PIN of 1234, that means number1_button through number4_button in order.
     */
    private static void enter(SetLockPasswordActivity pin, String digits) {
        for (char d : digits.toCharArray()) {
            // getIdentifier returns 0 when no id has that name, so a non-digit character leads to
            // a null view and a NullPointerException on the click.
            int id = pin.getResources().getIdentifier("number" + d + "_button", "id", pin.getPackageName());
            pin.findViewById(id).performClick();
        }
    }

    private static String title(SetLockPasswordActivity pin) {
        // The title text view carries the screen's prompts, such as the re-entry and
        // incorrect-password texts compared above.
        return ((TextView) pin.findViewById(R.id.title_text_view)).getText().toString();
    }

    private static Intent next(Activity a) {
        // Returns the oldest started intent not yet read, removing it from the shadow's queue, or
        // null when none is left.
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Passes only for an intent that starts the PIN screen with the lockScreen extra set to true.
     */
    private static void assertLockScreen(Intent intent) {
        assertEquals(SetLockPasswordActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("lockScreen", false));
    }
}
