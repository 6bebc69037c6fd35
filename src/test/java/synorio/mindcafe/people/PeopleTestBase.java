package synorio.mindcafe.people;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import synorio.mindcafe.AppDriver;
import synorio.mindcafe.stub.State;
import synorio.mindcafe.stub.StubServer;
import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.util2.UserProperties;

import java.time.Duration;

/**
 * A fresh stub server per test, the app pointed at it, a signed-in session and the shared driver.
 * Seed users: 1 마음지기 (follows 2), 2 새벽별 (follows 1 and 3), 3 봄비, 4 운영지기 (AI).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PeopleTestBase {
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
        UserProperties.setAuthMethod(app, userId, "account");
        AppConfig.setAutoLoginEnabled(app, true);
        // The self-diagnosis and review prompts of the main screen count as seen.
        AppConfig.setFirstCheck(app, true);
        UserProperties.setReviewPromptShown(app, true);
    }

    Activity launch(Class<? extends Activity> cls, String... extras) throws InterruptedException {
        Intent intent = new Intent(app, cls);
        for (int i = 0; i + 1 < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        Activity a = driver.launch(intent);
        driver.waitFor(1500);
        return a;
    }

    /** Lets the 2 s debounce of the app's click listeners pass. */
    void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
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

    int rows(String recyclerId) {
        RecyclerView rv = (RecyclerView) driver.find(recyclerId);
        return rv.getAdapter().getItemCount();
    }

    /** Clicks without following the activity it starts, and returns the intent it started. */
    Intent clickAndCatch(String target) {
        View v = driver.find(target);
        v.performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    <T> T locked(java.util.function.Function<State, T> read) {
        State st = server.state();
        synchronized (st) {
            return read.apply(st);
        }
    }
}
