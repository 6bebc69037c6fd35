/*
 * Checks posting comments and replies from the comment screen and the story detail, reading the
 * results from the stub server's comments on story 101. A reply starts with a click on a row's
 * mention text, which puts "@nickname" in the field and sets the screen's reply target. The server
 * stores the text without the mention and keeps the target user id separately. Other tests cover
 * switching the target, dropping it, and refusing a blank comment.
 */
package synorio.mindcafe.comments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import synorio.mindcafe.R;
import synorio.mindcafe.stub.State;
import synorio.mindcafe.ui.view.refactoring.comment.view.CommentActivityKt;
import synorio.mindcafe.ui.view.refactoring.storydetail.view.StoryDetailActivityKt;

import java.util.List;

/** Job 2: writing a comment and replying to one, from the comment screen and the story detail. */
@RunWith(RobolectricTestRunner.class)
public class WriteCommentTest extends CommentsTestBase {

    @Test
    public void aWrittenCommentIsPostedAndJoinsTheList() throws Exception {
        signIn("3");
        CommentActivityKt screen = openComments("101", 2);
        later();

        ((EditText) screen.findViewById(R.id.comment_edit_text)).setText("함께 힘내요");
        click(screen.findViewById(R.id.register_comment_layout));
        waitUntil(() -> texts().contains("함께 힘내요"));

        List<State.Comment> onStory = commentsOn("101");
        // The new comment is expected last, after the two seeded ones.
        State.Comment posted = onStory.get(onStory.size() - 1);
        assertEquals(3, onStory.size());
        assertEquals("3", posted.registererId);
        assertNull(posted.targetUserId);
        // Posting clears the field and gives the story's writer, user 1, one notice.
        assertEquals("", ((EditText) screen.findViewById(R.id.comment_edit_text)).getText().toString());
        assertEquals(1, server.state().noticesOf("1").size());

        // After going back, the screen's result intent carries the new comment count of 3 and the
        // isCommented flag.
        driver.back();
        assertEquals(3, shadowOf(screen).getResultIntent().getIntExtra("nComment", 0));
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("isCommented", false));
    }

    @Test
    public void theStoryDetailPostsACommentTheSameWay() throws Exception {
        signIn("3");
        driver.launch(new Intent(app, StoryDetailActivityKt.class).putExtra("storyId", "101"));
        waitUntil(() -> rows().size() >= 2);
        later();

        ((EditText) driver.current().findViewById(R.id.comment_edit_text)).setText("상세에서 남기는 댓글");
        click(driver.current().findViewById(R.id.register_comment_layout));
        waitUntil(() -> texts().contains("상세에서 남기는 댓글"));

        List<State.Comment> onStory = commentsOn("101");
        assertEquals("상세에서 남기는 댓글", onStory.get(onStory.size() - 1).text);
        assertEquals("3", onStory.get(onStory.size() - 1).registererId);
        // Posted as a comment, not as empathy: user 3's empathy on the story (seed) is left alone.
        assertTrue(server.state().stories.get("101").empathies.contains("3"));
    }

    @Test
    public void aReplyNamesItsTarget() throws Exception {
        signIn("3");
        CommentActivityKt screen = openComments("101", 2);
        later();

        // Clicking user 2's mention text fills the field with "@새벽별"; the list row later shows the
        // mention together with the reply text.
        click(row("천천히 괜찮아질 거예요").findViewById(R.id.mention_text_view));
        EditText field = screen.findViewById(R.id.comment_edit_text);
        assertEquals("@새벽별", field.getText().toString());
        field.append(" 고마워요");
        click(screen.findViewById(R.id.register_comment_layout));
        waitUntil(() -> texts().contains("@새벽별 고마워요"));

        List<State.Comment> onStory = commentsOn("101");
        State.Comment reply = onStory.get(onStory.size() - 1);
        // The stored text drops the mention, while the target is kept as user id 2.
        assertEquals("고마워요", reply.text);
        assertEquals("2", reply.targetUserId);
    }

    @Test
    public void switchingTheReplyTargetKeepsTheTypedText() throws Exception {
        signIn("3");
        // Adds comment 206 by user 1 as a second reply target, so the screen is opened waiting for
        // 3 rows.
        locked(st -> {
            State.Comment c = new State.Comment();
            c.id = "206";
            c.storyId = "101";
            c.registererId = "1";
            c.text = "모두 고마워요.";
            c.typeString = "user-comment";
            c.time = System.currentTimeMillis() - 10 * 60_000;
            st.comments.put(c.id, c);
            return c;
        });
        CommentActivityKt screen = openComments("101", 3);

        click(row("천천히 괜찮아질 거예요").findViewById(R.id.mention_text_view));
        EditText field = screen.findViewById(R.id.comment_edit_text);
        field.append(" 같이 힘내요");
        // Switching to user 1's comment replaces the leading mention but keeps the text typed
        // after it, and the target becomes "1".
        click(row("모두 고마워요").findViewById(R.id.mention_text_view));

        assertEquals("@마음지기 같이 힘내요", field.getText().toString());
        assertEquals("1", screen.getReplyTargetId());
    }

    @Test
    public void removingTheNameEndsTheReply() throws Exception {
        signIn("3");
        CommentActivityKt screen = openComments("101", 2);

        click(row("천천히 괜찮아질 거예요").findViewById(R.id.mention_text_view));
        EditText field = screen.findViewById(R.id.comment_edit_text);
        // Without the leading "@", the text names no one, so the reply target is cleared.
        field.setText("새벽별 안녕");

        assertNull(screen.getReplyTargetId());
    }

    @Test
    public void anEmptyCommentIsNotPosted() throws Exception {
        signIn("3");
        CommentActivityKt screen = openComments("101", 2);
        later();

        ((EditText) screen.findViewById(R.id.comment_edit_text)).setText("   ");
        // Spaces alone count as empty: a toast asks for content, and neither the server nor the
        // list gains a comment.
        click(screen.findViewById(R.id.register_comment_layout));
        waitUntil(() -> "댓글 내용을 입력해주세요.".equals(driver.toast()));

        assertEquals(2, commentsOn("101").size());
        assertEquals(2, rows().size());
    }
}
