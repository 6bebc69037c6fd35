package synorio.mindcafe.diagnosis;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import synorio.mindcafe.AppDriver;
import synorio.mindcafe.stub.State;
import synorio.mindcafe.stub.StubServer;
import synorio.mindcafe.util2.UserProperties;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

/**
 * A fresh stub server per test, the app pointed at it, a signed-in session and the shared driver.
 * Seed (stubs/server/seed/diagnosis.json): 100 yes/no questions (a_id Y/N), six tendencies, the
 * seven days' contents (30 questions on day six, 3 on day seven). Seed user 1 마음지기 has
 * tendencies 1, 2 and 5 and a birth year and gender.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DiagnosisTestBase {
    StubServer server;
    AppDriver driver;
    Application app;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        System.setProperty("mindcafe.api.url", server.url());
        System.setProperty("mindcafe.log.url", server.url());
        app = RuntimeEnvironment.getApplication();
        driver = new AppDriver(System.out);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Signs the app in as a user: a stub session and the preferences a login leaves behind. */
    void signIn(String userId) {
        State st = server.state();
        synchronized (st) {
            st.sessions.put("test-" + userId, userId);
            UserProperties.setUserId(app, userId);
            UserProperties.setNickname(app, st.user(userId).nickname);
        }
        UserProperties.setCookie(app, "session=test-" + userId + "; Path=/");
    }

    /** Gives user 1 its chosen tendencies' start date, days before today (0: opened today). */
    void startedDaysAgo(int days) {
        locked(st -> st.user("1").applyYmd = LocalDate.now().minusDays(days).format(DateTimeFormatter.ofPattern("yyyyMMdd")));
    }

    Activity launch(Class<? extends Activity> cls, int dayNum) throws InterruptedException {
        Intent intent = new Intent(app, cls);
        if (dayNum > 0) intent.putExtra("dayNum", dayNum).putExtra("isFromTest", false);
        driver.launch(intent);
        driver.waitFor(1500);
        return driver.current();
    }

    /** Lets background replies arrive until the condition holds (at most about 5 s). */
    void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) driver.waitFor(100);
        if (!condition.getAsBoolean()) fail("condition not met");
    }

    void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        driver.settle();
    }

    String text(String id) {
        return ((TextView) driver.find(id)).getText().toString();
    }

    boolean shown(String id) {
        try {
            driver.find(id);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** Clicks without following what it starts, and returns the intent it started. */
    Intent clickAndCatch(String target) {
        driver.find(target).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    View view(int id) {
        return driver.current().findViewById(id);
    }

    <T> T locked(Function<State, T> read) {
        State st = server.state();
        synchronized (st) {
            return read.apply(st);
        }
    }
}
