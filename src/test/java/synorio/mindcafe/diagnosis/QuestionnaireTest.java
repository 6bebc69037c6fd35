/*
 * Tests the self-diagnosis questionnaire. It checks that turning the intro's knob swaps one intro
 * layout for the other. It then walks through ten pages of ten yes/no questions by clicking the
 * activity's button lists. The submission is checked on the stub server and on the result screen.
 * Other tests cover the toast that names unanswered rows, and the local save that restores both
 * the page and the chosen answers.
 */
package synorio.mindcafe.diagnosis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;

import synorio.mindcafe.R;

import java.util.Map;

/** Job 2: the intro's knob, the ten pages of yes/no questions, saving, and the submission. */
public class QuestionnaireTest extends DiagnosisTestBase {

    /** Drags the knob a quarter turn clockwise around its centre and lets go. */
    private void turnKnob() {
        View knob = driver.find("jog_image_view");
        // The radius is half the half-width, so every touch point stays well inside the view.
        float cx = knob.getWidth() / 2f, cy = knob.getHeight() / 2f, r = cx / 2;
        long t = SystemClock.uptimeMillis();
        // The angle runs from 2 to 90 degrees in steps of 4, giving 23 move events. With y
        // pointing down on screen, a growing angle turns clockwise.
        for (int deg = 2; deg <= 90; deg += 4) {
            double a = Math.toRadians(deg);
            // Every event shares the same time t, and no ACTION_DOWN is sent, only moves and then
            // an up.
            knob.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE,
                    cx + (float) (r * Math.cos(a)), cy + (float) (r * Math.sin(a)), 0));
        }
        // The finger lifts at 90 degrees, directly below the centre, where the last move ended.
        knob.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, cx, cy + r, 0));
    }

    /** Opens the intro and starts the test; the questionnaire arrives on the first page. */
    private void startQuestionnaire() throws InterruptedException {
        signIn("1");
        launch(SelfDiagnosisActivity.class, 0);
        driver.click("start_button");
        waitUntil(() -> driver.current() instanceof SelfDiagnosisContentActivity);
    }

    /** Answers the shown page: yes on even rows, no on odd ones. */
    private void answerPage() {
        SelfDiagnosisContentActivity a = (SelfDiagnosisContentActivity) driver.current();
        // Row i on page p is question 10 × (p − 1) + i + 1. So question 1 (row 0) gets yes, and
        // question 100 (row 9 of page 10) gets no.
        for (int i = 0; i < 10; i++) (i % 2 == 0 ? a.yesButtons : a.noButtons).get(i).performClick();
    }

    @Test
    public void turningTheKnobSwapsTheIntro() throws Exception {
        signIn("1");
        launch(SelfDiagnosisActivity.class, 0);
        assertTrue(shown("intro_layout1"));

        turnKnob();
        assertFalse(shown("intro_layout1"));
        assertTrue(shown("intro_layout2"));
    }

    @Test
    public void answeringTenPagesSubmitsTheAnswersAndOffersTheTendencies() throws Exception {
        startQuestionnaire();
        assertEquals("1/10", text("diaContentIndex_text_view"));
        assertEquals("요즘 이유 없이 울적한 날이 많다", ((SelfDiagnosisContentActivity) driver.current()).questionTexts.get(0).getText().toString());

        for (int page = 1; page < 10; page++) {
            answerPage();
            driver.click("diaContentNextBt");
        }
        assertEquals("10/10", text("diaContentIndex_text_view"));
        // On the last page the next button is hidden, and done submits instead.
        assertFalse(shown("diaContentNextBt"));
        answerPage();
        driver.click("diaContentDoneBt");
        // Submitting needs a confirmation in the popup.
        driver.click("popup_right_button");
        waitUntil(() -> driver.current() instanceof SelfDiagnosisResultActivity);

        Map<String, String> sent = locked(st -> st.user("1").questionnaire);
        assertEquals(100, sent.size());
        assertEquals("Y", sent.get("1"));
        assertEquals("N", sent.get("100"));
        // Even rows said yes: questions 1, 3, 5... Tendency 1 (우울 성향) has the most of them.
        assertEquals("우울 성향", text("diaResultTendency_text_view1"));
        // After submitting, the saved index in localDiagnosisSave is -1 rather than a page number.
        assertEquals(-1, app.getSharedPreferences("localDiagnosisSave", 0).getInt("index", 0));
    }

    @Test
    public void nextNamesTheUnansweredQuestions() throws Exception {
        startQuestionnaire();
        SelfDiagnosisContentActivity a = (SelfDiagnosisContentActivity) driver.current();
        // Rows 2 and 6 are zero-based. The toast names them one-based, as questions 3 and 7.
        for (int i = 0; i < 10; i++) if (i != 2 && i != 6) a.yesButtons.get(i).performClick();

        driver.click("diaContentNextBt");
        // Next refuses to leave the page while rows are unanswered.
        assertEquals("3, 7번 항목을 답하지 않았습니다.", toast());
        assertEquals("1/10", text("diaContentIndex_text_view"));
    }

    @Test
    public void savedAnswersComeBackOnTheSavedPage() throws Exception {
        startQuestionnaire();
        answerPage();
        driver.click("diaContentNextBt");
        SelfDiagnosisContentActivity a = (SelfDiagnosisContentActivity) driver.current();
        // Row 0 of page two is question 11, answered no before saving.
        a.noButtons.get(0).performClick();
        driver.click("diaContentSaveBt");
        assertEquals(app.getString(R.string.diagnosis_save_alert), toast());
        driver.back();
        // Two backs leave both the questionnaire and the intro before the intro is opened again.
        driver.back();

        launch(SelfDiagnosisActivity.class, 0);
        driver.click("start_button");
        waitUntil(() -> driver.current() instanceof SelfDiagnosisContentActivity);
        a = (SelfDiagnosisContentActivity) driver.current();
        assertEquals("2/10", text("diaContentIndex_text_view"));
        assertEquals("11.", a.numberTexts.get(0).getText().toString());
        // The chosen answer's button is disabled and the other stays enabled. Row 1 of page two
        // was never answered, so both of its buttons stay enabled.
        assertFalse(a.noButtons.get(0).isEnabled());
        assertTrue(a.yesButtons.get(0).isEnabled());
        assertTrue(a.noButtons.get(1).isEnabled() && a.yesButtons.get(1).isEnabled());

        driver.click("diaContentPreBt");
        assertEquals("1/10", text("diaContentIndex_text_view"));
        // On page one, row 0 was answered yes and row 1 no, as answerPage set them.
        assertFalse(a.yesButtons.get(0).isEnabled());
        assertFalse(a.noButtons.get(1).isEnabled());
    }
}
