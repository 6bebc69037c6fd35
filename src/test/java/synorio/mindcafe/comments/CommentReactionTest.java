/*
 * Checks reactions on story 101's comment list: toggling empathy on the listener comment, sharing
 * the counselor answer, and giving or taking back a dislike on an AI comment added for the test.
 * Each test clicks a control in a row and waits for the stub server state to change. It then
 * checks the row's count text, or the drawable resource its icon was created from.
 */
package synorio.mindcafe.comments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import synorio.mindcafe.R;
import synorio.mindcafe.stub.State;
import synorio.mindcafe.ui.view.refactoring.comment.view.AiDeclareDialog;

import java.util.List;
import java.util.Map;

/** Jobs 3 to 5: empathy on a comment, sharing a counselor answer, feedback on an AI comment. */
@RunWith(RobolectricTestRunner.class)
public class CommentReactionTest extends CommentsTestBase {

    @Test
    public void empathyOnACommentTogglesAndShowsTheCount() throws Exception {
        signIn("3");
        openComments("101", 2);
        later();

        // The first click adds user 3 to comment 201's empathies; the row then shows a count of 1
        // and the filled heart.
        click(row("천천히 괜찮아질 거예요").findViewById(R.id.empathy_layout));
        waitUntil(() -> comment("201").empathies.contains("3"));
        assertEquals("1", text(row("천천히 괜찮아질 거예요"), R.id.like_text_view));
        assertEquals(R.drawable.ic_comment_heart_on, imageOf(row("천천히 괜찮아질 거예요"), R.id.like_image_view));

        later();
        // The second click takes the empathy back. The count text follows the server, so it is
        // waited for rather than asserted at once.
        click(row("천천히 괜찮아질 거예요").findViewById(R.id.empathy_layout));
        waitUntil(() -> !comment("201").empathies.contains("3"));
        waitUntil(() -> "0".equals(text(row("천천히 괜찮아질 거예요"), R.id.like_text_view)));
        assertEquals(R.drawable.ic_comment_heart_off, imageOf(row("천천히 괜찮아질 거예요"), R.id.like_image_view));
    }

    @Test
    public void sharingACounselorAnswerOpensTheChooserAndCountsTheShare() throws Exception {
        signIn("3");
        openComments("101", 2);

        // Row 0 is the counselor answer, which carries the share button.
        rows().get(0).findViewById(R.id.share_layout).performClick();

        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the story's link under the stub server's address, and comment 202's
        // share count goes to 1.
        assertEquals(server.url() + "/story?id=101", shared.getStringExtra(Intent.EXTRA_TEXT));
        waitUntil(() -> comment("202").shares == 1);
    }

    @Test
    public void feedbackOnAnAiCommentIsSentAndShown() throws Exception {
        signIn("3");
        // AI comment 301 makes a third row on story 101, so openComments waits for 3.
        addAiComment("301", "101", "AI가 남긴 위로의 말");
        openComments("101", 3);
        later();

        click(row("AI가 남긴 위로의 말").findViewById(R.id.dislike_image_view));
        Dialog dialog = lastDialog();
        assertTrue(dialog instanceof AiDeclareDialog);
        ((RadioButton) dialog.findViewById(R.id.irrelevant_radio_button)).setChecked(true);
        // Confirming with the irrelevant reason checked sends a dislike report whose feedback is
        // that option's label.
        click(dialog.findViewById(R.id.positive_text_view));
        waitUntil(() -> !dialog.isShowing());

        State.Comment ai = comment("301");
        assertTrue(ai.dislikes.contains("3"));
        assertTrue(reports("dislike").contains(Map.of("kind", "dislike", "reporter", "3", "target", "301",
                "feedback", app.getString(R.string.ai_declare_irrelevant))));
        assertEquals(R.drawable.ic_ai_dislike_on, imageOf(row("AI가 남긴 위로의 말"), R.id.dislike_image_view));
    }

    @Test
    public void aDislikeCanBeTakenBack() throws Exception {
        signIn("3");
        State.Comment ai = addAiComment("301", "101", "AI가 남긴 위로의 말");
        // The dislike is seeded under the state's lock before the screen loads, so the row starts
        // with the filled icon.
        synchronized (server.state()) {
            ai.dislikes.add("3");
        }
        openComments("101", 3);
        later();
        assertEquals(R.drawable.ic_ai_dislike_on, imageOf(row("AI가 남긴 위로의 말"), R.id.dislike_image_view));

        click(row("AI가 남긴 위로의 말").findViewById(R.id.dislike_image_view));
        // On an already disliked comment, the dialog takes the dislike back: confirming removes
        // user 3 and shows the cancel toast.
        click(lastDialog().findViewById(R.id.positive_text_view));
        waitUntil(() -> app.getString(R.string.ai_dislike_cancel_message).equals(driver.toast()));
        assertTrue(!comment("301").dislikes.contains("3"));
        assertEquals(R.drawable.ic_ai_dislike_off, imageOf(row("AI가 남긴 위로의 말"), R.id.dislike_image_view));
    }

    /**
     * Copies the matching records into a new list while the lock is held, so the caller reads them
     * without holding it.
     */
    private List<Map<String, String>> reports(String kind) {
        State state = server.state();
        synchronized (state) {
            return state.reports.stream().filter(r -> kind.equals(r.get("kind"))).collect(java.util.stream.Collectors.toList());
        }
    }

    /**
     * The resource id the icon's drawable was created from, so icons can be compared by resource.
     */
    private static int imageOf(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
