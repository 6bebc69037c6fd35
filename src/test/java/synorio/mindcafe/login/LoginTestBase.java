package synorio.mindcafe.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Before;

import synorio.mindcafe.AppTestBase;
import synorio.mindcafe.R;
import synorio.mindcafe.stub.State;
import synorio.mindcafe.ui.view.refactoring.login.BirthActivity;
import synorio.mindcafe.ui.view.refactoring.login.GenderActivity;
import synorio.mindcafe.util2.AppConfig;

/**
 * Shared setup of the start and account tests: a fresh stub server per test, a device with an
 * Android id, the tutorial already seen (unless a test says otherwise) and the app's own screens
 * followed by the shared driver. Seed (stubs/server/seed/community.json): user 1 마음지기
 * (demo@mindcafe.test / demo1234), user 3 가랑비 (device seed-device-3).
 */
public abstract class LoginTestBase extends AppTestBase {
    protected static final String DEVICE = "test-device-1";

    @Before
    public void setUpDevice() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        AppConfig.setStartTutorialEnabled(app, false);
    }

    /** Starts one of the app's screens as the activity before it would. */
    protected Activity launch(Class<? extends Activity> screen, Object... extras) {
        Intent intent = new Intent(app, screen);
        for (int i = 0; i + 1 < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
            else intent.putExtra((String) extras[i], (String) extras[i + 1]);
        }
        return driver.launch(intent);
    }

    /** Clicks a view of the top screen past the double-tap guards (2 s). */
    protected void click(String id) {
        later();
        driver.click(id);
    }

    protected boolean on(Class<? extends Activity> screen) {
        return screen.isInstance(driver.current());
    }

    /** Waits until the given screen is on top. */
    protected void waitFor(Class<? extends Activity> screen) throws InterruptedException {
        waitUntil(() -> on(screen));
    }

    /** Waits until a toast with this text shows. */
    protected void waitForToast(String text) throws InterruptedException {
        waitUntil(() -> text.equals(driver.toast()));
    }

    /** Nickname (checked), female, a birth year from the dialog, then the last step's button. */
    protected void signUpSteps(String nickname) throws InterruptedException {
        driver.type("nickname_edit_text", nickname);
        click("check_duplicate_text_view");
        waitForToast(string(R.string.join_nickname_confirm));
        click("next_layout");
        waitFor(GenderActivity.class);

        click("female_layout");
        click("next_layout");
        waitFor(BirthActivity.class);

        click("year_layout");
        Dialog years = driver.dialogs().get(driver.dialogs().size() - 1);
        LinearLayout list = years.findViewById(R.id.year_list_layout);
        View row = list.getChildAt(80);
        row.performClick();
        driver.settle();
        click("next_layout");
    }

    protected String string(int id) {
        return app.getString(id);
    }

    protected State.User userByNickname(String nickname) {
        return server.state().findUserByNickname(nickname);
    }
}
