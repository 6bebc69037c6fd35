package synorio.mindcafe;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import synorio.mindcafe.stub.State;
import synorio.mindcafe.stub.StubServer;
import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.util2.UserProperties;

import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

/**
 * Shared ground of the tests of every area: a fresh stub server per test with the app pointed at
 * it, the driver that follows the app's screens, a signed-in session, and waits that end only once
 * the app has handled the server's answers.
 */
public abstract class AppTestBase {
    protected StubServer server;
    protected Application app;
    protected AppDriver driver;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        System.setProperty("mindcafe.api.url", server.url());
        System.setProperty("mindcafe.log.url", server.url());
        app = RuntimeEnvironment.getApplication();
        driver = new AppDriver(new PrintStream(OutputStream.nullOutputStream()), server);
        AppDriver.trackRequests(app);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Opens a session on the stub server for the user and stores it the way a login does, with
     * auto-login on; the main screen's self-diagnosis and review prompts count as seen.
     */
    protected void signIn(String userId) {
        String token = "test-" + userId + "-" + System.nanoTime();
        State state = server.state();
        synchronized (state) {
            state.sessions.put(token, userId);
            UserProperties.setUserId(app, userId);
            UserProperties.setNickname(app, state.user(userId).nickname);
        }
        UserProperties.setCookie(app, "session=" + token + "; Path=/");
        UserProperties.setAuthMethod(app, userId, "account");
        AppConfig.setAutoLoginEnabled(app, true);
        AppConfig.setFirstCheck(app, true);
        UserProperties.setReviewPromptShown(app, true);
    }

    /**
     * Lets Volley's answers arrive until the condition holds (at most about 10 s), then until the
     * app has handled the answer of every request still in flight.
     */
    protected void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) driver.waitFor(50);
        if (!condition.getAsBoolean()) fail("condition not met; top screen " + driver.current() + ", toast " + driver.toast());
        AppDriver.awaitRequests();
        driver.settle();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the main looper's clock on and lets what it started come up. */
    protected void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        driver.settle();
    }

    /** Moves the clock on, so that the splash and the screens' double-tap guards (2 s) pass. */
    protected void later() {
        pass(3000);
    }

    /** The latest toast's text, or null. */
    protected String toast() {
        return driver.toast();
    }

    protected String text(String id) {
        return ((TextView) driver.find(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected boolean shown(String id) {
        try {
            driver.find(id);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** Clicks without following what it starts, and returns the intent it started. */
    protected Intent clickAndCatch(String target) {
        driver.find(target).performClick();
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /** The newest showing dialog of the process. */
    protected static Dialog lastDialog() {
        Dialog last = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) last = d;
        return last;
    }

    /** Lays a view out at a phone's size, so that lists create their rows. */
    protected static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 20000);
    }

    /** The bound rows of a list, top first. */
    protected static List<View> rows(RecyclerView list) {
        layout(list);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(list.getChildAt(i));
        return out;
    }

    /** Reads or writes the server's state under its lock. */
    protected <T> T locked(Function<State, T> read) {
        State st = server.state();
        synchronized (st) {
            return read.apply(st);
        }
    }
}
