/*
 * Tests writing a new story through the screens in order: type chooser, category chips, editor
 * with background and settings, then tag selection and POST register-story. Most tests launch a
 * single screen directly with an intent carrying what the previous screen would pass, and then
 * check either the editor's refusals or what the stub server stored. posted finds a stored story
 * by title. On the tag screen, the register tap after passDebounce is the one that posts.
 */
package synorio.mindcafe.storywrite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import synorio.mindcafe.R;
import synorio.mindcafe.stub.State;
import synorio.mindcafe.ui.view.refactoring.main.EditStoryActivity;
import synorio.mindcafe.ui.view.refactoring.main.MainActivity;
import synorio.mindcafe.ui.view.refactoring.maincontents.story.view.SelectCategoryActivity;
import synorio.mindcafe.ui.view.refactoring.maincontents.story.view.SelectHashTagActivity;
import synorio.mindcafe.ui.view.refactoring.maincontents.story.view.StoryEditActivityKt;

import java.util.List;

/** Job 4, writing a story: type, category, editor (background, settings), tags, POST register-story. */
@RunWith(RobolectricTestRunner.class)
public class WriteStoryTest extends StoryWriteFixture {
    /**
     * One 26-character sentence repeated 10 times gives 260 characters, and 259 after trim drops
     * the final space; this clears both the 10-character minimum and the therapy prompt under 200.
     */
    private static final String LONG_BODY = "요즘 밤마다 잠이 오지 않아서 너무 힘들어요. ".repeat(10);

    @Test
    public void therapyStoryIsPostedThroughCategoryEditorAndTags() throws Exception {
        MainActivity main = launchMain();
        driver.click("edit_story_layout");
        Activity chooser = driver.current();
        assertTrue(chooser instanceof EditStoryActivity);
        driver.click("edit_counsel_story_layout");
        driver.click("next_button_text_view");
        // Picking "불안" selects category id "2", which the posted story must carry.
        driver.click("\"불안\"");
        driver.click("next_button_text_view");
        StoryEditActivityKt editor = (StoryEditActivityKt) driver.current();
        // A background from GET /api/selected-background-images is picked at random first.
        waitUntil(() -> editor.getBackgroundImageId() != null);

        driver.click("open_select_background_layout");
        RecyclerView backgrounds = (RecyclerView) driver.find("background_recycler_view");
        // The third row (index 2) is tapped; the test expects it to hold "bg3", replacing the
        // randomly picked background.
        backgrounds.getChildAt(2).findViewById(R.id.background_image_view).performClick();
        driver.click("save_text_view");
        driver.click("open_setting_layout");
        // Anonym and counsel are toggled from their defaults, giving anonym true and
        // prohibitCounselling true while comments stay allowed.
        driver.click("anonym_switch_image_view");
        driver.click("counsel_switch_image_view");
        driver.click("save_text_view");
        driver.type("title_edit_text", "시험 전날 잠이 안 와요");
        driver.type("content_edit_text", LONG_BODY);
        driver.click("register_layout");

        assertTrue(driver.current() instanceof SelectHashTagActivity);
        driver.click("\"#불면\"");
        passDebounce();
        // Taps within 2 s of the tag screen starting are ignored, so the clock is moved first or
        // this tap would do nothing.
        driver.click("register_layout");
        waitUntil(() -> posted("시험 전날 잠이 안 와요") != null);

        State.Story story = posted("시험 전날 잠이 안 와요");
        assertEquals("2", story.categoryId);
        // The body is trimmed and the chosen tag is appended on a new line as "#불면 " with a
        // trailing space.
        assertEquals(LONG_BODY.trim() + "\n#불면 ", story.contents);
        assertEquals(List.of("불면"), story.hashTags);
        assertEquals("bg3", story.backgroundImageId);
        assertTrue(story.anonym);
        assertTrue(story.prohibitCounselling);
        assertFalse(story.prohibitComments);
        assertEquals(0, story.visibility);
        assertEquals(app.getString(R.string.register_story_success_message), driver.toast());
        // Result 10 with refreshAll travels back through every screen; the main screen's feed reloads.
        assertEquals(10, shadowOf(chooser).getResultCode());
        assertTrue(shadowOf(chooser).getResultIntent().getBooleanExtra("refreshAll", false));
        assertSame(main, driver.current());
        waitUntil(() -> shown("\"시험 전날 잠이 안 와요\""));
    }

    @Test
    public void bodyShorterThanTenCharactersAfterTrimmingIsRefused() throws Exception {
        StoryEditActivityKt editor = (StoryEditActivityKt) driver.launch(editorIntent("default"));
        // Ten leading spaces plus seven characters make 17 in all, but only 7 after trimming, so
        // the minimum of 10 fails.
        driver.type("content_edit_text", "          짧은 글이에요");
        driver.click("register_layout");

        assertEquals(app.getString(R.string.need_body_text_message), driver.toast());
        assertSame(editor, driver.current());
    }

    @Test
    public void registerTakesNoTapOnceTheBodyIsEmptiedAgain() throws Exception {
        StoryEditActivityKt editor = (StoryEditActivityKt) driver.launch(editorIntent("default"));
        driver.type("content_edit_text", "쓰다가 지운 글");
        // Once the body is empty again, register is disabled: no toast and no navigation.
        driver.type("content_edit_text", "");
        driver.click("register_layout");

        assertNull(driver.toast());
        assertSame(editor, driver.current());
    }

    @Test
    public void therapyBodyUnder200CharactersAsksToWriteMore() throws Exception {
        Intent intent = editorIntent("therapy");
        intent.putExtra("categoryId", "2");
        StoryEditActivityKt editor = (StoryEditActivityKt) driver.launch(intent);
        driver.type("title_edit_text", "제목");
        // A therapy body shorter than 200 characters opens a write-more dialog instead of going
        // straight to tags.
        driver.type("content_edit_text", "조금 짧지만 털어놓고 싶은 이야기예요.");

        driver.click("register_layout");
        driver.click("keep_text_view");
        assertSame(editor, driver.current());

        driver.click("register_layout");
        // End skips the prompt and moves on with the body passed exactly as typed.
        driver.click("end_text_view");
        assertTrue(driver.current() instanceof SelectHashTagActivity);
        assertEquals("조금 짧지만 털어놓고 싶은 이야기예요.", driver.current().getIntent().getStringExtra("bodyText"));
    }

    @Test
    public void refusedRegistrationShowsTheServerMessageAndKeepsTheScreen() throws Exception {
        // "777" is not among the seeded categories, so the server refuses and its message is shown
        // as the toast.
        Activity tags = driver.launch(hashTagIntent("777", "", "없는 카테고리에 쓴 이야기입니다."));
        passDebounce();
        driver.click("register_layout");
        waitUntil(() -> driver.toast() != null);

        assertEquals("카테고리를 선택해주세요.", driver.toast());
        assertSame(tags, driver.current());
        // On refusal the tag screen neither changes nor finishes, so the user can retry.
        assertFalse(tags.isFinishing());
    }

    @Test
    public void chosenTagIsAppendedWhenTheBodyHasItOnlyInsideAWord() throws Exception {
        // The body contains "불면증", which begins with the tag word but is not a "#불면" hashtag, so
        // the tag is still appended.
        driver.launch(hashTagIntent("1001", "잠 못 드는 밤", "불면증 때문에 밤마다 잠이 오지 않아요."));
        driver.click("\"#불면\"");
        passDebounce();
        driver.click("register_layout");
        waitUntil(() -> driver.current() == null);

        State.Story story = posted("잠 못 드는 밤");
        assertEquals("불면증 때문에 밤마다 잠이 오지 않아요.\n#불면 ", story.contents);
        assertEquals(List.of("불면"), story.hashTags);
    }

    @Test
    public void categoryChipsShowTranslatedNamesOfTheTypeAndPassTheChosenId() throws Exception {
        Intent intent = new Intent(app, SelectCategoryActivity.class);
        // The therapy type shows only its own categories; "일상" (id 1001) belongs to another type
        // and must not appear.
        intent.putExtra("storyType", "therapy");
        intent.putExtra("categoryId", "2");
        driver.launch(intent);

        assertTrue(((Checkable) driver.find("\"불안\"")).isChecked());
        assertFalse(shown("\"일상\""));
        driver.click("\"우울\"");
        driver.click("next_button_text_view");

        StoryEditActivityKt editor = (StoryEditActivityKt) driver.current();
        // Choosing "우울" passes its id "1" to the editor, which shows the name in
        // category_text_view.
        assertEquals("1", editor.getCategoryId());
        assertEquals("우울", ((TextView) driver.find("category_text_view")).getText().toString());
    }

    private Intent editorIntent(String storyType) {
        Intent intent = new Intent(app, StoryEditActivityKt.class);
        intent.putExtra("storyType", storyType);
        return intent;
    }

    private State.Story posted(String title) {
        // Scans every stored story and returns the first whose title matches, or null, which
        // waitUntil polls until the post lands.
        for (State.Story s : server.state().stories.values()) if (title.equals(s.title)) return s;
        return null;
    }
}
