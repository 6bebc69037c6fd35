/*
 * Tests the day list screen with user 1's start date set some days back. It checks the start date
 * shown in yyyy.MM.dd, and that only the days opened so far carry click listeners. It also covers
 * the info popup, opening a day with its dayNum, and the redirect to the intro when no start date
 * is set. Last, it checks the review prompt after day five, which a shared-preference flag keeps
 * from appearing twice.
 */
package synorio.mindcafe.diagnosis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

import synorio.mindcafe.R;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** Job 4: the day list, its start date, the days opened so far, the info popup, the review prompt. */
public class DayListTest extends DiagnosisTestBase {

    @Test
    public void theListShowsTheStartDateAndOpensTheDaysUpToToday() throws Exception {
        signIn("1");
        startedDaysAgo(2);
        launch(SelfDiagnosisExpListActivity.class, 0);

        // The date shown is today minus the days passed. Two days passed opens days one to three.
        assertEquals(LocalDate.now().minusDays(2).format(DateTimeFormatter.ofPattern("yyyy.MM.dd")), text("diaList_date_text_view"));
        assertTrue(view(R.id.diaList_rowLayout3).hasOnClickListeners());
        // Row four, one past the last open day, has no listener, so it cannot be opened.
        assertFalse(view(R.id.diaList_rowLayout4).hasOnClickListeners());

        driver.click("diaList_info_image_view");
        assertTrue(shown("digMainLayout2"));
        driver.click("diaList_popup_closeBt");
        assertFalse(shown("digMainLayout2"));

        driver.click("diaList_rowLayout3");
        assertTrue(driver.current() instanceof SelfDiagnosisExpActivity);
        assertEquals(3, driver.current().getIntent().getIntExtra("dayNum", 0));
    }

    @Test
    public void withoutChosenTendenciesTheListOpensTheIntro() throws Exception {
        signIn("1");
        // No start date is set for user 1 here, so the list hands over to the intro screen at
        // once.
        launch(SelfDiagnosisExpListActivity.class, 0);

        assertTrue(driver.current() instanceof SelfDiagnosisActivity);
    }

    @Test
    public void afterDayFiveTheReviewPromptOpensTheStoreOnce() throws Exception {
        signIn("1");
        startedDaysAgo(4);
        launch(SelfDiagnosisExpListActivity.class, 0);
        // Four days passed opens days one to five, so row six stays closed.
        assertFalse(view(R.id.diaList_rowLayout6).hasOnClickListeners());

        driver.click("diaList_rowLayout5");
        // Coming back to the list from day five brings up the review prompt.
        driver.back();
        // The click's intent is caught instead of started, so the store link can be checked
        // without leaving the app.
        Intent market = clickAndCatch("popup_right_button");
        assertEquals("market://details?id=synorio.mindcafe", market.getDataString());
        // This flag in the "ask_review" preferences is what stops the prompt from showing again.
        assertTrue(app.getSharedPreferences("ask_review", 0).getBoolean("isReview", false));

        driver.click("diaList_rowLayout5");
        driver.back();
        // On the second return from day five the prompt no longer appears.
        assertFalse(shown("popup_right_button"));
    }
}
