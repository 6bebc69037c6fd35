/*
 * Tests the tendency-choice screen. offer() queues four tendencies in DisplayCache, best first,
 * the way the questionnaire hands them on, and then opens the screen. The tests tap tendencies by
 * their shown names and press next. They then check the chosen ids and the start date on the stub
 * server, the toasts for fewer or more than three, and a refusal by the server.
 */
package synorio.mindcafe.diagnosis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import synorio.mindcafe.R;
import synorio.mindcafe.cache.DisplayCache;
import synorio.mindcafe.volley.counseling.IdNamePair;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

/** Job 3: choosing exactly three of the offered tendencies starts the seven days. */
public class TendenciesTest extends DiagnosisTestBase {

    /** Offers tendencies as the questionnaire screen hands them on, best first; the fourth's id. */
    private void offer(String fourthId) throws InterruptedException {
        // queuedItems is a static list, so it is cleared first to keep items left by an earlier
        // test off the screen.
        DisplayCache.queuedItems.clear();
        String[][] offered = {{"3", "완벽주의 성향"}, {"6", "자기비판 성향"}, {"1", "우울 성향"}, {fourthId, "관계 민감 성향"}};
        for (String[] t : offered) DisplayCache.queuedItems.add(new IdNamePair(t[0], t[1]));
        signIn("1");
        launch(SelfDiagnosisResultActivity.class, 0);
    }

    @Test
    public void threeChosenTendenciesStartTheDaysWithTheInfoPopup() throws Exception {
        offer("4");
        // The best-first item fills the top tendency text.
        assertEquals("완벽주의 성향", text("diaResultTendency_text_view1"));
        driver.click("\"우울 성향\"");
        driver.click("\"완벽주의 성향\"");
        driver.click("\"관계 민감 성향\"");
        driver.click("diaResultNextBt");

        waitUntil(() -> driver.current() instanceof SelfDiagnosisExpListActivity);
        assertEquals(List.of("1", "3", "4"), locked(st -> List.copyOf(st.user("1").diagnoses)));
        // Taking three tendencies sets the start date to today in yyyyMMdd form, and this start
        // opens the day list.
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd")), locked(st -> st.user("1").applyYmd));
        assertEquals("[" + app.getString(R.string.diagnosis_info_title) + "]", text("diaList_popup_title_text_view"));
    }

    @Test
    public void exactlyThreeAreTaken() throws Exception {
        offer("4");
        driver.click("\"우울 성향\"");
        driver.click("\"완벽주의 성향\"");
        driver.click("diaResultNextBt");
        // With only two chosen, next is refused with a toast.
        assertEquals(app.getString(R.string.less_three_diagnosis), toast());

        driver.click("\"관계 민감 성향\"");
        driver.click("\"자기비판 성향\"");
        // A fourth tap is refused, so 자기비판 성향 is not added.
        assertEquals(app.getString(R.string.over_three_diagnosis), toast());

        // A second tap takes a tendency back, which makes room for another.
        driver.click("\"우울 성향\"");
        // With one taken back, the fourth tendency now fits as the third choice.
        driver.click("\"자기비판 성향\"");
        driver.click("diaResultNextBt");
        waitUntil(() -> driver.current() instanceof SelfDiagnosisExpListActivity);
        assertEquals(List.of("3", "4", "6"), locked(st -> List.copyOf(st.user("1").diagnoses)));
    }

    @Test
    public void aRefusalShowsTheServersMessageAndStays() throws Exception {
        // An id the server does not know.
        offer("99");
        driver.click("\"우울 성향\"");
        driver.click("\"완벽주의 성향\"");
        driver.click("\"관계 민감 성향\"");
        driver.click("diaResultNextBt");
        driver.waitFor(1000);

        assertEquals("진단을 세 개 선택해주세요.", toast());
        assertTrue(driver.current() instanceof SelfDiagnosisResultActivity);
        // The start date stays unset, so the seven days are never started.
        assertNull(locked(st -> st.user("1").applyYmd));
    }
}
