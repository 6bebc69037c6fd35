/*
 * Checks editing a story from its detail screen. The more-menu's edit action starts the editor
 * with the story's id and type. The edit passes through the tag screen, and the saved text then
 * shows on the same detail instance. A story that carries a counselor answer is refused with a
 * toast, and the detail screen stays on top.
 */
package synorio.mindcafe.stories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import synorio.mindcafe.R;
import synorio.mindcafe.ui.view.refactoring.maincontents.story.view.SelectHashTagActivity;
import synorio.mindcafe.ui.view.refactoring.maincontents.story.view.StoryEditActivityKt;
import synorio.mindcafe.ui.view.refactoring.storydetail.view.StoryDetailActivityKt;

/** Job 6, the story screen's side: its edit action opens the editor, and the change shows after. */
@RunWith(RobolectricTestRunner.class)
public class EditStoryFromDetailTest extends StoriesTestBase {

    private static final String NEW_BODY = "회의에서 용기를 내서 말해 봤어요. 생각보다 잘 들어 주었어요.";

    @Test
    public void anEditedStoryShowsItsNewTextOnTheStoryScreen() throws Exception {
        signIn("1");
        StoryDetailActivityKt screen = openStory("104");

        click(screen.findViewById(R.id.more_layout));
        click(lastDialog().findViewById(R.id.edit_layout));

        assertTrue(driver.current() instanceof StoryEditActivityKt);
        Intent opened = driver.current().getIntent();
        assertEquals("104", opened.getStringExtra("storyId"));
        assertEquals("therapy", opened.getStringExtra("storyType"));
        // Waiting for the existing body confirms that the editor has loaded story 104 before its
        // text is replaced.
        waitUntil(() -> text(driver.current(), R.id.content_edit_text).startsWith("회의 때마다"));

        driver.type("content_edit_text", NEW_BODY);
        // later() lets the typed text reach the editor before the first register click, which
        // opens the tag screen. The second click, on that screen, saves the story.
        later();
        driver.click("register_layout");
        assertTrue(driver.current() instanceof SelectHashTagActivity);
        later();
        driver.click("register_layout");

        // The tag screen sends the body with its tags line; the story screen shows what was saved.
        waitUntil(() -> driver.current() == screen && text(screen, R.id.content_text_view).startsWith(NEW_BODY));
        // assertSame shows that the original detail instance came back, not a newly launched one.
        assertSame(screen, driver.current());
        assertTrue(story("104").contents.startsWith(NEW_BODY));
        assertEquals(story("104").contents, text(screen, R.id.content_text_view));
        // Title and category keep their seeded values, so only the body changed.
        assertEquals("상사와의 관계가 힘들어요", story("104").title);
        assertEquals("1004", story("104").categoryId);
    }

    @Test
    public void aStoryWithACounselorAnswerCannotBeEdited() throws Exception {
        // Story 101 carries the answer of counselor 9001.
        signIn("1");
        StoryDetailActivityKt screen = openStory("101");

        click(screen.findViewById(R.id.more_layout));
        click(lastDialog().findViewById(R.id.edit_layout));

        assertSame(screen, driver.current());
        assertEquals(app.getString(R.string.unable_to_edit_story), driver.toast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.content_text_view).getVisibility());
    }
}
