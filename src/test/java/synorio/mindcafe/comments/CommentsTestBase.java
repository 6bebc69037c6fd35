package synorio.mindcafe.comments;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import synorio.mindcafe.AppTestBase;
import synorio.mindcafe.R;
import synorio.mindcafe.stub.State;
import synorio.mindcafe.ui.view.refactoring.comment.view.CommentActivityKt;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared setup of the comments tests: a fresh stub server per test, a signed-in user, the comment
 * screen of a story and its rows. Seed (stubs/server/seed/community.json): story 101 by user 1
 * (마음지기) carries comment 201 by user 2 (새벽별, listener) and the counselor comment 202 by
 * counselor 9001 (article 1 "무기력할 때").
 */
public abstract class CommentsTestBase extends AppTestBase {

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
        RecyclerView list = a == null ? null : a.findViewById(R.id.comment_recycler_view);
        return list == null ? new ArrayList<>() : rows(list);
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

    /** Clicks a view of the app and lets what it started come up. */
    protected void click(View v) {
        v.performClick();
        driver.settle();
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
