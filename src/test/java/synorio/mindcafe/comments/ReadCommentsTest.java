/*
 * Checks how the comment screen shows story 101's seeded comments and where taps on a row lead.
 * The counselor answer is row 0, with its article, writer, summary, hashtags and educations. The
 * user comments with their nicknames follow it. Other tests add 25 comments to story 105 to check
 * their order, use story 105 with no comments for the empty state, and check that the story detail
 * shows the same rows.
 */
package synorio.mindcafe.comments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import synorio.mindcafe.R;
import synorio.mindcafe.stub.State;
import synorio.mindcafe.ui.view.refactoring.comment.view.CommentActivityKt;
import synorio.mindcafe.ui.view.refactoring.counselorProfile.CounselorProfileActivity;
import synorio.mindcafe.ui.view.refactoring.maincontents.userinfo.UserInfoActivityKt;
import synorio.mindcafe.ui.view.refactoring.storydetail.view.StoryDetailActivityKt;

import java.util.List;

/** Job 1 (reading a story's comments) and job 7 (going on from a comment). */
@RunWith(RobolectricTestRunner.class)
public class ReadCommentsTest extends CommentsTestBase {

    @Test
    public void theCommentScreenShowsTheCounselorAnswerFirstThenTheCommentsWithTheirWriters() throws Exception {
        signIn("3");
        CommentActivityKt screen = openComments("101", 2);

        List<View> rows = rows();
        View counselor = rows.get(0);
        // Compared together with the trailing space the row shows after the counselor's name.
        assertEquals("한결 상담사 ", text(counselor, R.id.nickname_text_view));
        assertEquals("무기력할 때", text(counselor, R.id.title_text_view));
        assertEquals("몸과 마음이 보내는 쉼의 신호일 수 있습니다.", text(counselor, R.id.summary_text_view));
        assertEquals("#무기력 #휴식", text(counselor, R.id.hashtag_text_view));

        View listener = row("천천히 괜찮아질 거예요");
        assertEquals("새벽별", text(listener, R.id.nickname_text_view));
        assertEquals(View.VISIBLE, listener.findViewById(R.id.role_type_text_view).getVisibility());
        assertEquals("2 명이 마음지기 님의 고백을 공감합니다.",
                ((TextView) screen.findViewById(R.id.empathize_count_text_view)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.blank_image_view).getVisibility());
    }

    @Test
    public void theCounselorsEducationsShowUnderTheirAnswer() throws Exception {
        signIn("3");
        openComments("101", 2);

        // Educations appear in the row only after it is shown, so the test waits for the first
        // child before reading it.
        waitUntil(() -> ((LinearLayout) rows().get(0).findViewById(R.id.education_list_layout)).getChildCount() > 0);
        LinearLayout educations = rows().get(0).findViewById(R.id.education_list_layout);
        assertEquals("상담심리학 석사", ((TextView) educations.getChildAt(0)).getText().toString());
    }

    @Test
    public void theListPagesOnOldestFirst() throws Exception {
        State state = server.state();
        synchronized (state) {
            // Comments c1 to c25 on story 105, each one minute newer than the last. c1 is 99
            // minutes old and c25 is 75, so oldest first puts c1 on top.
            for (int i = 1; i <= 25; i++) {
                State.Comment c = new State.Comment();
                c.id = "c" + i;
                c.storyId = "105";
                c.registererId = "1";
                c.text = "댓글 " + i;
                c.typeString = "user-comment";
                c.time = System.currentTimeMillis() - (100 - i) * 60_000L;
                state.comments.put(c.id, c);
            }
        }
        signIn("3");
        openComments("105", 25);
        // The extra wait lets any further page requests finish, so exactly 25 texts shows that no
        // rows were added twice and none went missing.
        driver.waitFor(500);

        List<String> texts = texts();
        assertEquals(25, texts.size());
        assertEquals("댓글 1", texts.get(0));
        assertEquals("댓글 21", texts.get(20));
        assertEquals("댓글 25", texts.get(24));
    }

    @Test
    public void aStoryWithoutCommentsShowsTheEmptyState() throws Exception {
        signIn("3");
        // Waiting for 0 rows is met at once, so the empty image is waited for separately.
        CommentActivityKt screen = openComments("105", 0);

        waitUntil(() -> screen.findViewById(R.id.blank_image_view).getVisibility() == View.VISIBLE);
        assertTrue(rows().isEmpty());
    }

    @Test
    public void aNicknameOpensItsWritersPage() throws Exception {
        signIn("3");
        openComments("101", 2);
        later();

        View nickname = row("천천히 괜찮아질 거예요").findViewById(R.id.nickname_text_view);
        // The click starts the writer's page with user id 2 as its extra; the intent is read from
        // the application's shadow.
        nickname.performClick();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(UserInfoActivityKt.class.getName(), started.getComponent().getClassName());
        assertEquals("2", started.getStringExtra("userId"));
    }

    @Test
    public void aCounselorAnswerOpensTheCounselorsProfile() throws Exception {
        signIn("3");
        openComments("101", 2);

        rows().get(0).findViewById(R.id.counselor_profile_layout).performClick();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CounselorProfileActivity.class.getName(), started.getComponent().getClassName());
        // 9001 is the counselor who wrote answer 202 in the seed.
        assertEquals("9001", started.getStringExtra("counselorId"));
    }

    @Test
    public void theStoryDetailShowsTheSameComments() throws Exception {
        signIn("3");
        // The story detail holds a comment_recycler_view too, so rows() and row() work on it as
        // well.
        driver.launch(new Intent(app, StoryDetailActivityKt.class).putExtra("storyId", "101"));

        waitUntil(() -> rows().size() >= 2);
        assertEquals("무기력할 때", text(rows().get(0), R.id.title_text_view));
        assertEquals("새벽별", text(row("천천히 괜찮아질 거예요"), R.id.nickname_text_view));
    }
}
