/*
 * Tests editing an existing story end to end against the stub server's shared state. serverStory
 * puts a story owned by user 1 into that state, and editIntent opens the editor with its storyId.
 * The test waits until the title field is filled from the server. The first tap on register moves
 * to SelectHashTagActivity; a second tap there, after passDebounce, sends the update. Assertions
 * then read the same State.Story object that the server changes in place.
 */
package synorio.mindcafe.storywrite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import synorio.mindcafe.R;
import synorio.mindcafe.stub.State;
import synorio.mindcafe.ui.view.refactoring.maincontents.story.view.SelectHashTagActivity;
import synorio.mindcafe.ui.view.refactoring.maincontents.story.view.StoryEditActivityKt;

import java.util.ArrayList;
import java.util.List;

/** Job 6, editing a story: StoryEditActivityKt(storyId) is filled by GET /api/stories/{id} and sends POST /api/update-story. */
@RunWith(RobolectricTestRunner.class)
public class EditStoryTest extends StoryWriteFixture {

    @Test
    public void editorIsFilledFromTheServerAndSendsTheChange() throws Exception {
        State.Story story = serverStory("9101", "2", "발표가 두려워요", "내일 발표가 있는데 걱정이 돼요. #불안");
        // Giving hashTags explicitly matters: the category label is checked against the story's
        // stored data, and the tag screen starts from this list.
        story.hashTags = new ArrayList<>(List.of("불안"));
        Activity editor = driver.launch(editIntent("9101"));
        waitUntil(() -> "발표가 두려워요".equals(text("title_edit_text")));
        assertEquals("내일 발표가 있는데 걱정이 돼요. #불안", text("content_edit_text"));
        // Category id "2" shows as "불안" because the fixture seeds that id with that name in Realm.
        assertEquals("불안", text("category_text_view"));

        driver.type("title_edit_text", "발표가 끝났어요");
        // This tap only moves to the tag screen; the update is sent by the second register tap,
        // after the clock passes the debounce guard.
        driver.click("register_layout");
        passDebounce();
        driver.click("register_layout");
        // Waits on the server-side object itself, since the update arrives asynchronously.
        waitUntil(() -> "발표가 끝났어요".equals(story.title));

        assertEquals("2", story.categoryId);
        assertEquals("내일 발표가 있는데 걱정이 돼요. #불안", story.contents);
        // "bg2" comes from serverStory and was never changed, so the update keeps the story's
        // background.
        assertEquals("bg2", story.backgroundImageId);
        assertNull(driver.current());
        // The editor finishes with result code 10 and a refreshAll extra so the screens underneath
        // reload.
        assertEquals(10, shadowOf(editor).getResultCode());
        assertTrue(shadowOf(editor).getResultIntent().getBooleanExtra("refreshAll", false));
        assertEquals(app.getString(R.string.edit_story_success_message), driver.toast());
    }

    @Test
    public void onlyChangedFieldsAreFlaggedAndTheServerKeepsTheOthers() throws Exception {
        State.Story story = serverStory("9102", "1", "잠이 안 와요", "새벽까지 깨어 있는 날이 많아요.");
        driver.launch(editIntent("9102"));
        waitUntil(() -> "잠이 안 와요".equals(text("title_edit_text")));
        driver.click("open_setting_layout");
        driver.click("comment_switch_image_view");
        driver.click("save_text_view");
        driver.type("content_edit_text", "새벽까지 깨어 있는 날이 많아요. 요즘은 조금 나아졌어요.");
        driver.click("register_layout");

        // The tag screen's launch intent carries one Modified flag per field; only content and the
        // comment setting were touched here.
        Intent sent = driver.current().getIntent();
        assertTrue(driver.current() instanceof SelectHashTagActivity);
        assertTrue(sent.getBooleanExtra("bodyTextModified", false));
        assertTrue(sent.getBooleanExtra("isProhibitCommentsModified", false));
        for (String unchanged : new String[] {"categoryIdModified", "titleModified", "isProhibitCounselingModified",
                "backgroundImageIdModified", "visibilityModified", "isAnonymModified"}) {
            // Defaulting to true makes a missing extra fail too, so each flag must be present and
            // false.
            assertFalse(unchanged, sent.getBooleanExtra(unchanged, true));
        }

        // Changed elsewhere in the meantime: what this update did not touch stays as it is now.
        story.visibility = 1;
        story.title = "다른 기기에서 고친 제목";
        passDebounce();
        driver.click("register_layout");
        waitUntil(() -> story.prohibitComments);

        // startsWith is used because the tag step may append hashtags after the typed body.
        assertTrue(story.contents.startsWith("새벽까지 깨어 있는 날이 많아요. 요즘은 조금 나아졌어요."));
        assertEquals("다른 기기에서 고친 제목", story.title);
        assertEquals(1, story.visibility);
        assertEquals("1", story.categoryId);
    }

    @Test
    public void refusedUpdateShowsTheServerMessageAndKeepsTheStory() throws Exception {
        State.Story story = serverStory("9103", "1", "남의 이야기", "다른 사용자가 쓴 이야기입니다.");
        // The story belongs to user "2" while user "1" is signed in, so the server refuses the
        // update.
        story.registererId = "2";
        driver.launch(editIntent("9103"));
        waitUntil(() -> "남의 이야기".equals(text("title_edit_text")));
        driver.type("title_edit_text", "고쳐 본 제목");
        driver.click("register_layout");
        passDebounce();
        driver.click("register_layout");
        waitUntil(() -> driver.toast() != null);

        assertEquals("다른 사용자의 이야기는 고칠 수 없습니다.", driver.toast());
        // On refusal the tag screen stays open and the stored title is unchanged.
        assertTrue(driver.current() instanceof SelectHashTagActivity);
        assertEquals("남의 이야기", story.title);
    }

    @Test
    public void uncheckingATagKeepsALongerHashtagThatStartsWithIt() throws Exception {
        State.Story story = serverStory("9104", "1", "잠이 안 와요", "새벽까지 깨어 있는 날이 많아요. #불면증 #불면");
        // Both tags start checked on the tag screen; "불면" is also a prefix of "불면증".
        story.hashTags = new ArrayList<>(List.of("불면증", "불면"));
        driver.launch(editIntent("9104"));
        waitUntil(() -> "잠이 안 와요".equals(text("title_edit_text")));
        driver.click("register_layout");
        driver.click("\"#불면\"");
        passDebounce();
        driver.click("register_layout");
        waitUntil(() -> driver.current() == null);

        // Only the exact "#불면" token is removed; "#불면증" and its trailing space remain in the body.
        assertEquals("새벽까지 깨어 있는 날이 많아요. #불면증 ", story.contents);
        assertEquals(List.of("불면증"), story.hashTags);
    }

    /** As the story detail's edit opens the editor. */
    private Intent editIntent(String storyId) {
        // Only storyId and storyType are passed; everything else is loaded from GET
        // /api/stories/{id}.
        Intent intent = new Intent(app, StoryEditActivityKt.class);
        intent.putExtra("storyId", storyId);
        intent.putExtra("storyType", "therapy");
        return intent;
    }
}
