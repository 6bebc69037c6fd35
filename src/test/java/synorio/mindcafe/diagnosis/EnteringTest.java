/*
 * Tests the way into the self-diagnosis intro. The main screen is opened with contentsType "4" so
 * that it shows a prompt, and the prompt is accepted. A user with no birth year or gender then
 * fills in the birth/gender dialog, while seed user 1 goes straight to the intro. A separate test
 * drives the dialog on its own to check the age limit, the required gender, and what reaches the
 * stub server.
 */
package synorio.mindcafe.diagnosis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

import synorio.mindcafe.R;
import synorio.mindcafe.stub.State;
import synorio.mindcafe.ui.view.dialog2.GenderBirthDialog;
import synorio.mindcafe.ui.view.refactoring.main.MainActivity;
import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.util2.UserProperties;

import java.util.Calendar;

/** Job 1: from the main screen through the prompt and the birth/gender dialog to the intro. */
public class EnteringTest extends DiagnosisTestBase {

    private void openMainScreenWithExtraFour(String userId) throws InterruptedException {
        signIn(userId);
        UserProperties.setAuthMethod(app, userId, "account");
        AppConfig.setAutoLoginEnabled(app, true);
        AppConfig.setFirstCheck(app, true);
        // The extra contentsType "4" makes the main screen raise the prompt titled with find_me.
        // The test waits for that prompt, checks its title, then accepts it.
        driver.launch(new Intent(app, MainActivity.class).putExtra("contentsType", "4"));
        waitUntil(() -> shown("cancel_button"));
        assertEquals("[" + app.getString(R.string.find_me) + "]", text("title_text_view"));
        driver.click("submit_button");
    }

    @Test
    public void aNewcomerGivesBirthYearAndGenderThenReachesTheIntro() throws Exception {
        // A fresh account has no birth year or gender, so the dialog has to appear.
        State.User newcomer = locked(st -> st.addAccount("new@mindcafe.test", "pw123456", "새내기"));
        openMainScreenWithExtraFour(newcomer.id);

        waitUntil(() -> shown("birth_edit_text"));
        driver.type("birth_edit_text", "1990");
        driver.click("male_radio_button");
        driver.click("submit_button");

        waitUntil(() -> driver.current() instanceof SelfDiagnosisActivity);
        assertEquals(Integer.valueOf(1990), locked(st -> newcomer.birthYear));
        // Choosing male is stored as a gender of true; the last test shows that female is stored
        // as false.
        assertTrue(locked(st -> newcomer.gender));
    }

    @Test
    public void aUserWithBirthYearAndGenderGoesStraightToTheIntro() throws Exception {
        openMainScreenWithExtraFour("1");

        waitUntil(() -> driver.current() instanceof SelfDiagnosisActivity);
        // Seed user 1 already has both values, so the dialog is never shown.
        assertFalse(shown("birth_edit_text"));
    }

    @Test
    public void aBirthYearLaterThanFiveYearsAgoIsRefused() throws Exception {
        State.User newcomer = locked(st -> st.addAccount("young@mindcafe.test", "pw123456", "새싹"));
        signIn(newcomer.id);
        launch(SelfDiagnosisActivity.class, 0);
        // The dialog is built by hand on the intro screen, so its checks can be driven without
        // passing through the main screen.
        GenderBirthDialog dialog = new GenderBirthDialog(driver.current());
        dialog.show();
        int year = Calendar.getInstance().get(Calendar.YEAR);

        // The limit sits at five years: the current year minus 4 is refused, while minus 5 passes
        // the age check.
        driver.type("birth_edit_text", String.valueOf(year - 4));
        driver.click("submit_button");
        driver.waitFor(500);
        assertEquals(app.getString(R.string.age_popup_birth_alert), toast());
        assertNull(locked(st -> newcomer.birthYear));

        driver.type("birth_edit_text", String.valueOf(year - 5));
        driver.click("submit_button");
        driver.waitFor(500);
        // With a valid year but no gender, a different toast appears and still nothing is stored.
        assertEquals(app.getString(R.string.input_birth_and_gender), toast());
        assertNull(locked(st -> newcomer.gender));

        driver.click("female_radio_button");
        driver.click("submit_button");
        waitUntil(() -> !dialog.isShowing());
        // After a submit that succeeds, the dialog closes and reports itself confirmed.
        assertTrue(dialog.getConfirmed());
        assertEquals(Integer.valueOf(year - 5), locked(st -> newcomer.birthYear));
        assertFalse(locked(st -> newcomer.gender));
    }
}
