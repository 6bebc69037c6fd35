/*
 * Drives the comment menu on story 101's comment screen for different signed-in users, checking
 * both which entries the menu offers and what each entry does. Each test opens the screen with its
 * two seeded rows and opens the menu from the listener comment via openMenu. It then clicks an
 * entry and, where a confirmation dialog follows, that dialog's positive button. Results are read
 * back from the stub server state under its lock, and from the list rows and the screen's result
 * code.
 */
package synorio.mindcafe.comments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import synorio.mindcafe.R;
import synorio.mindcafe.stub.State;
import synorio.mindcafe.ui.view.CommentModifyActivity;
import synorio.mindcafe.ui.view.dialog2.CommentMoreDialog;
import synorio.mindcafe.ui.view.refactoring.comment.view.CommentActivityKt;
import synorio.mindcafe.ui.view.refactoring.storydetail.view.StoryDetailActivityKt;

import java.util.List;
import java.util.Map;

/** Job 6: the comment menu (CommentMoreDialog): modify, delete, report, exclude, show the story. */
@RunWith(RobolectricTestRunner.class)
public class CommentMenuTest extends CommentsTestBase {
    /**
     * Words inside comment 201 by user 2; row() matches by containment, so this picks out that
     * row.
     */
    private static final String LISTENER_COMMENT = "천천히 괜찮아질 거예요";

    @Test
    public void modifyingACommentSavesItAndReloadsTheList() throws Exception {
        // User 2 wrote comment 201, so the menu opens in the writer's mode.
        signIn("2");
        openComments("101", 2);

        CommentMoreDialog menu = openMenu(LISTENER_COMMENT);
        click(menu.findViewById(R.id.modify_layout));
        assertTrue(driver.current() instanceof CommentModifyActivity);
        EditText field = driver.current().findViewById(R.id.comment_edit_text);
        // The modify screen fills in the comment's full text itself, so the test waits for it
        // before replacing it.
        waitUntil(() -> field.getText().toString().equals("저도 그런 시기가 있었어요. 천천히 괜찮아질 거예요."));

        field.setText("저도 그랬어요. 조금씩 나아질 거예요.");
        click(driver.current().findViewById(R.id.register_text_view));
        // Saving returns to the comment screen, which must show the new text. The server copy and
        // the unchanged row count of 2 confirm an edit rather than a new comment.
        waitUntil(() -> driver.current() instanceof CommentActivityKt);
        waitUntil(() -> texts().contains("저도 그랬어요. 조금씩 나아질 거예요."));

        assertEquals("저도 그랬어요. 조금씩 나아질 거예요.", comment("201").text);
        assertEquals(2, rows().size());
        assertEquals(20, shadowOf(driver.current()).getResultCode());
    }

    @Test
    public void modifyingAReplyWithAnotherMentionKeepsItsTarget() throws Exception {
        signIn("2");
        // Makes comment 201 a reply to user 1 (마음지기 in the seed) before the screen loads, so the
        // modify field opens with that mention in front.
        locked(st -> st.comments.get("201").targetUserId = "1");
        openComments("101", 2);

        click(openMenu(LISTENER_COMMENT).findViewById(R.id.modify_layout));
        EditText field = driver.current().findViewById(R.id.comment_edit_text);
        waitUntil(() -> field.getText().toString().startsWith("@마음지기 "));
        // Only the leading mention names the target. The server text drops it but keeps the second
        // mention, and the target stays user 1.
        field.setText("@마음지기 저도 그랬어요. @가랑비 님도 힘내요.");
        click(driver.current().findViewById(R.id.register_text_view));
        waitUntil(() -> driver.current() instanceof CommentActivityKt);

        assertEquals("저도 그랬어요. @가랑비 님도 힘내요.", comment("201").text);
        assertEquals("1", comment("201").targetUserId);
    }

    @Test
    public void deletingACommentTakesItOutOfTheList() throws Exception {
        signIn("2");
        CommentActivityKt screen = openComments("101", 2);

        CommentMoreDialog menu = openMenu(LISTENER_COMMENT);
        click(menu.findViewById(R.id.delete_layout));
        // android:button1 is the positive button of the confirmation dialog.
        click(driver.find("android:button1"));
        // The deleted comment leaves the list, so rows fall from 2 to 1, while the server keeps
        // 201 with its deleted flag set.
        waitUntil(() -> rows().size() == 1);

        assertTrue(comment("201").deleted);
        assertFalse(menu.isShowing());
        assertEquals(20, shadowOf(screen).getResultCode());
    }

    @Test
    public void reportingACommentReachesTheServer() throws Exception {
        // User 3 wrote neither the story nor the comment, so the menu offers report and exclude.
        signIn("3");
        openComments("101", 2);

        CommentMoreDialog menu = openMenu(LISTENER_COMMENT);
        click(menu.findViewById(R.id.declare_layout));
        click(driver.find("android:button1"));
        waitUntil(() -> !menu.isShowing());

        assertEquals(app.getString(R.string.report_comment_success_message), driver.toast());
        State state = server.state();
        synchronized (state) {
            // The report record names its kind, the reporter, the target comment and room 10.
            assertTrue(state.reports.contains(Map.of("kind", "comment", "reporter", "3", "target", "201", "room", "10")));
        }
    }

    @Test
    public void excludingTheWriterTakesTheirCommentsOutOfTheList() throws Exception {
        signIn("3");
        openComments("101", 2);

        CommentMoreDialog menu = openMenu(LISTENER_COMMENT);
        click(menu.findViewById(R.id.exclude_layout));
        click(driver.find("android:button1"));
        // Excluding user 2 hides their comment 201 and stores "2" in user 3's excluded set.
        waitUntil(() -> rows().size() == 1);

        assertTrue(server.state().user("3").excluded.contains("2"));
        assertFalse(texts().contains("저도 그런 시기가 있었어요. 천천히 괜찮아질 거예요."));
    }

    @Test
    public void onlyTheWritersOwnCommentOffersModifyAndDelete() throws Exception {
        signIn("2");
        openComments("101", 2);
        // Flags in order: modify, delete, report, exclude.
        assertShown(openMenu(LISTENER_COMMENT), true, true, false, false);
    }

    @Test
    public void anotherUsersCommentOffersReportAndExcludeOnly() throws Exception {
        signIn("3");
        openComments("101", 2);
        assertShown(openMenu(LISTENER_COMMENT), false, false, true, true);
    }

    @Test
    public void theStorysWriterMayDeleteACommentOnIt() throws Exception {
        signIn("1");
        openComments("101", 2);
        // User 1 wrote story 101, so on someone else's comment the menu adds delete to report and
        // exclude, but not modify.
        assertShown(openMenu(LISTENER_COMMENT), false, true, true, true);

        click(driver.dialogs().get(0).findViewById(R.id.delete_layout));
        click(driver.find("android:button1"));
        waitUntil(() -> rows().size() == 1);
        assertTrue(comment("201").deleted);
    }

    @Test
    public void theFullMenuShowsTheStory() throws Exception {
        signIn("3");
        CommentActivityKt screen = openComments("101", 2);
        // Built by hand in MODE_DEFAULT with a story id, unlike the menus opened from a row, which
        // hide the show-story entry.
        CommentMoreDialog menu = new CommentMoreDialog(screen);
        menu.setStoryId("101");
        menu.applyMode(CommentMoreDialog.MODE_DEFAULT);
        menu.show();

        menu.findViewById(R.id.show_story_layout).performClick();

        // The click starts the story detail with the id given to setStoryId and dismisses the
        // menu.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(StoryDetailActivityKt.class.getName(), started.getComponent().getClassName());
        assertEquals("101", started.getStringExtra("storyId"));
        assertFalse(menu.isShowing());
    }

    /**
     * Clicks the row's more button and returns the newest dialog, which is the menu that click
     * opened.
     */
    private CommentMoreDialog openMenu(String words) {
        click(row(words).findViewById(R.id.more_layout));
        List<Dialog> dialogs = driver.dialogs();
        return (CommentMoreDialog) dialogs.get(dialogs.size() - 1);
    }

    /**
     * The show-story entry must be GONE whenever a row opened the menu.
     */
    private static void assertShown(Dialog menu, boolean modify, boolean delete, boolean report, boolean exclude) {
        assertEquals(modify, menu.findViewById(R.id.modify_layout).getVisibility() == View.VISIBLE);
        assertEquals(delete, menu.findViewById(R.id.delete_layout).getVisibility() == View.VISIBLE);
        assertEquals(report, menu.findViewById(R.id.declare_layout).getVisibility() == View.VISIBLE);
        assertEquals(exclude, menu.findViewById(R.id.exclude_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, menu.findViewById(R.id.show_story_layout).getVisibility());
    }
}
