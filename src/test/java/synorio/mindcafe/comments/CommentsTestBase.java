package synorio.mindcafe.comments;

import static org.junit.Assert.fail;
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
import org.robolectric.RuntimeEnvironment;

import synorio.mindcafe.AppDriver;
import synorio.mindcafe.R;
import synorio.mindcafe.stub.State;
import synorio.mindcafe.stub.StubServer;
import synorio.mindcafe.ui.view.refactoring.comment.view.CommentActivityKt;
import synorio.mindcafe.util2.UserProperties;

import java.io.PrintStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Shared setup of the comments tests: a fresh stub server per test, a signed-in user, the comment
 * screen of a story and its rows. Seed (stubs/server/seed/community.json): story 101 by user 1
 * (마음지기) carries comment 201 by user 2 (새벽별, listener) and the counselor comment 202 by
 * counselor 9001 (article 1 "무기력할 때").
 */
public abstract class CommentsTestBase {
    protected StubServer server;
    protected AppDriver driver;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        System.setProperty("mindcafe.api.url", server.url());
        System.setProperty("mindcafe.log.url", server.url());
        app = RuntimeEnvironment.getApplication();
        driver = new AppDriver(new PrintStream(OutputStream.nullOutputStream()));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens a session on the stub server for the user and stores it the way a login does. */
    protected void signIn(String userId) {
        String token = "test-" + userId + "-" + System.nanoTime();
        State state = server.state();
        synchronized (state) {
            state.sessions.put(token, userId);
        }
        UserProperties.setUserId(app, userId);
        UserProperties.setCookie(app, "session=" + token + "; Path=/");
        UserProperties.setAuthMethod(app, userId, "account");
    }

    /** Starts the comment screen of a story and waits until its rows came. */
    protected CommentActivityKt openComments(String storyId, int rows) throws InterruptedException {
        Intent intent = new Intent(app, CommentActivityKt.class).putExtra("storyId", storyId);
        driver.launch(intent);
        waitUntil(() -> rows().size() >= rows);
        return (CommentActivityKt) driver.current();
    }

    /** The bound rows of the comment list, top first. */
    protected List<View> rows() {
        Activity a = driver.current();
        List<View> out = new ArrayList<>();
        if (a == null) return out;
        RecyclerView list = a.findViewById(R.id.comment_recycler_view);
        if (list == null) return out;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getChildCount(); i++) out.add(list.getChildAt(i));
        return out;
    }

    /** The row whose text holds the given words. */
    protected View row(String words) {
        for (View r : rows()) {
            TextView content = r.findViewById(R.id.content_text_view);
            if (content != null && content.getText().toString().contains(words)) return r;
        }
        throw new AssertionError("no row with \"" + words + "\" in " + texts());
    }

    protected List<String> texts() {
        List<String> out = new ArrayList<>();
        for (View r : rows()) {
            TextView content = r.findViewById(R.id.content_text_view);
            out.add(content == null ? "" : content.getText().toString());
        }
        return out;
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Clicks a view of the app and lets what it started come up. */
    protected void click(View v) {
        v.performClick();
        driver.settle();
    }

    /** Moves the clock on, so that the screens' double-tap guards (2 s) let the next tap through. */
    protected void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        driver.settle();
    }

    /** Lets Volley's answers arrive until the condition holds (at most about 5 s). */
    protected void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            if (condition.getAsBoolean()) return;
            driver.waitFor(100);
        }
        if (!condition.getAsBoolean()) fail("condition not met; rows: " + texts() + ", toast: " + driver.toast());
    }

    /** Server-side reads, under the state's lock. */
    protected State.Comment comment(String id) {
        State state = server.state();
        synchronized (state) {
            return state.comments.get(id);
        }
    }

    protected List<State.Comment> commentsOn(String storyId) {
        return server.state().commentsOn(storyId);
    }

    /** Adds an AI comment (by the bot user 4, whose comments the lists show as AI comments). */
    protected State.Comment addAiComment(String id, String storyId, String text) {
        State state = server.state();
        synchronized (state) {
            State.Comment c = new State.Comment();
            c.id = id;
            c.storyId = storyId;
            c.registererId = "4";
            c.text = text;
            c.typeString = "ai-comment";
            c.time = System.currentTimeMillis() - 30 * 60_000;
            state.comments.put(c.id, c);
            return c;
        }
    }
}
