package synorio.mindcafe.diagnosis;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import synorio.mindcafe.AppTestBase;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * A fresh stub server per test, the app pointed at it, a signed-in session and the shared driver.
 * Seed (stubs/server/seed/diagnosis.json): 100 yes/no questions (a_id Y/N), six tendencies, the
 * seven days' contents (30 questions on day six, 3 on day seven). Seed user 1 마음지기 has
 * tendencies 1, 2 and 5 and a birth year and gender.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DiagnosisTestBase extends AppTestBase {
    /** Gives user 1 (signed in) its chosen tendencies' start today, then lets days pass (0: opened today). */
    void startedDaysAgo(int days) {
        locked(st -> st.user("1").applyYmd = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        driver.days(days);
    }

    Activity launch(Class<? extends Activity> cls, int dayNum) throws InterruptedException {
        Intent intent = new Intent(app, cls);
        if (dayNum > 0) intent.putExtra("dayNum", dayNum).putExtra("isFromTest", false);
        driver.launch(intent);
        driver.waitFor(1500);
        return driver.current();
    }

    View view(int id) {
        return driver.current().findViewById(id);
    }
}
