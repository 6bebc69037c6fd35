/*
 * Tests the question days six and seven. Day six takes ten answers on each of three pages, and day
 * seven takes one answer on each of three pages. The tests type answers through the driver and
 * submit them. They then read what the stub server stored, under its lock, and compare it with the
 * result list. They also check the local save and its restore, the 40-character cap on an answer,
 * and that the download-complete receiver is gone after leaving.
 */
package synorio.mindcafe.diagnosis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import synorio.mindcafe.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Job 6: the questions of days six and seven, saved, restored, submitted, and listed. */
public class DaysSixAndSevenTest extends DiagnosisTestBase {

    private SelfDiagnosisExpDay6n7Activity openDay(int dayNum) throws InterruptedException {
        signIn("1");
        // Passing dayNum - 1 days makes the requested day the latest one open.
        startedDaysAgo(dayNum - 1);
        return (SelfDiagnosisExpDay6n7Activity) launch(SelfDiagnosisExpDay6n7Activity.class, dayNum);
    }

    /** Types the answers of a day-six page: "답 N" for question N. */
    private void answerDaySixPage(int page) {
        // The answer carries the question's overall number. For example, page 2 with i = 3 gives
        // "답 13", so the server keys 601 to 630 line up with the answer texts.
        for (int i = 1; i <= 10; i++) driver.type("rowDiaAnswerEt" + i, "답 " + ((page - 1) * 10 + i));
    }

    /** The text of a row of the result list. */
    private String resultRow(int position, int id) {
        ListView list = (ListView) driver.find("diaExpResultLv");
        // getChildAt only reaches rows that have been laid out, so the positions read here are the
        // first rows of the list.
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void daySixTakesTenAnswersAPageAndListsThemAfterSubmitting() throws Exception {
        SelfDiagnosisExpDay6n7Activity day = openDay(6);
        assertEquals("6 일차", text("diaExpIntroTitle_text_view"));
        assertEquals(30, day.questions.size());

        // Nothing saved on this device: the intro leads to the (empty) results, and modify to
        // the questions.
        driver.click("diaExpIntroNextBt");
        // The modify button switches from the empty results to the question pages.
        driver.click("diaExpContentModifyBt");
        for (int page = 1; page <= 3; page++) {
            assertEquals(page + "/3", text("diaExpContentIndex_text_view"));
            answerDaySixPage(page);
            // On the third page, next submits the answers instead of turning the page.
            driver.click("rowDiaNextBt");
        }
        waitUntil(() -> shown("diaExpResultLv"));

        // The answers are copied inside the lock into an ordered map, so the checks see a fixed
        // snapshot.
        Map<String, String> sent = locked(st -> new LinkedHashMap<>(st.user("1").dayAnswers.get("6")));
        assertEquals(30, sent.size());
        // Each key is the day followed by a two-digit question number: 601 for question 1 and 630
        // for question 30.
        assertEquals("답 1", sent.get("601"));
        assertEquals("답 30", sent.get("630"));
        assertEquals("1. 나는 어릴 때", resultRow(0, R.id.rowDiaQuestion_text_view));
        // Question rows get a number and a dot, and answer rows are indented by three spaces.
        assertEquals("   답 1", resultRow(0, R.id.rowDiaAnswer_text_view));
    }

    @Test
    public void daySevenAsksOneQuestionAPageWithItsHint() throws Exception {
        openDay(7);
        driver.click("diaExpIntroNextBt");
        driver.click("diaExpContentModifyBt");

        String[] answers = {"나를 조금 더 알게 되었다", "괜찮아", "웃고 있기를"};
        for (int page = 1; page <= 3; page++) {
            assertEquals(page + "/3", text("diaExpContentIndex_text_view"));
            driver.type("diaExpDay7ContentEt", answers[page - 1]);
            if (page == 1) {
                String detail = "지난 일주일 동안 나에 대해 새롭게 알게 된 것은 무엇인가요?";
                // The hint repeats the question text without its "1) " prefix.
                assertEquals("1) " + detail, text("diaExpDay7Question_text_view"));
                assertEquals(detail, ((TextView) driver.find("diaExpDay7ContentEt")).getHint().toString());
            }
            driver.click("diaExpDay7NextBt2");
        }
        waitUntil(() -> shown("diaExpResultLv"));

        // The day-seven keys come back as 701 to 703, in order.
        assertEquals(List.of("701", "702", "703"), locked(st -> List.copyOf(st.user("1").dayAnswers.get("7").keySet())));
        assertEquals("괜찮아", locked(st -> st.user("1").dayAnswers.get("7").get("702")));
        assertEquals("   웃고 있기를", resultRow(2, R.id.rowDiaAnswer_text_view));
    }

    @Test
    public void savedDaySixAnswersComeBack() throws Exception {
        openDay(6);
        driver.click("diaExpIntroNextBt");
        driver.click("diaExpContentModifyBt");
        answerDaySixPage(1);
        driver.click("rowDiaNextBt");
        // Page one is filled and the first answer on page two is typed. Save then keeps them on
        // the device without submitting.
        driver.type("rowDiaAnswerEt1", "저장한 답");
        driver.click("diaExpContentSaveBt");
        driver.back();

        SelfDiagnosisExpDay6n7Activity day = (SelfDiagnosisExpDay6n7Activity) launch(SelfDiagnosisExpDay6n7Activity.class, 6);
        assertEquals("답 1", day.questions.get(0).answerText);
        // Index 10 is the first question of page two, question 11.
        assertEquals("저장한 답", day.questions.get(10).answerText);
        driver.click("diaExpIntroNextBt");
        assertEquals("1/3", text("diaExpContentIndex_text_view"));
        assertEquals("답 10", text("rowDiaAnswerEt10"));
        // Saving stays on the device, so the server still holds no day-six answers.
        assertTrue(locked(st -> st.user("1").dayAnswers.get("6") == null));
    }

    @Test
    public void leavingTheDayStopsListeningForDownloads() throws Exception {
        openDay(6);
        driver.back();

        // No registered receiver may still listen for ACTION_DOWNLOAD_COMPLETE once the day screen
        // has been left.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .noneMatch(r -> r.getIntentFilter().hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));
    }

    @Test
    public void anAnswerIsCutAtFortyCharacters() throws Exception {
        openDay(6);
        driver.click("diaExpIntroNextBt");
        driver.click("diaExpContentModifyBt");

        driver.type("rowDiaAnswerEt1", "가".repeat(45));
        // Of the 45 characters typed, 40 remain, and a toast explains the cap.
        assertEquals(40, text("rowDiaAnswerEt1").length());
        assertEquals(app.getString(R.string.dia_day6_answer_alert), toast());
    }
}
