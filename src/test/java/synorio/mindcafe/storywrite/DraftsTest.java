/*
 * Tests that a story draft survives leaving the writing screens and comes back when the same story
 * type is chosen again, driving the real activities under Robolectric. Each test first saves a
 * draft with saveOnBack: back opens the save dialog, and its submit stores the draft and closes
 * the screen. It then reopens writing for that type, accepts the import dialog and reads the
 * restored screen's fields. Drafts are read straight from the default Realm with
 * drafts(storyType), which StoryWriteFixture's @Before empties per test, so counts start at zero.
 */
package synorio.mindcafe.storywrite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import synorio.mindcafe.R;
import synorio.mindcafe.ui.view.refactoring.main.EditStoryActivity;
import synorio.mindcafe.ui.view.refactoring.maincontents.story.view.SelectCategoryActivity;
import synorio.mindcafe.ui.view.refactoring.maincontents.story.view.StoryEditActivityKt;

/** Job 5, drafts: SaveStoryDialog stores one PreferenceRecord per story type; the openers restore it. */
@RunWith(RobolectricTestRunner.class)
public class DraftsTest extends StoryWriteFixture {

    @Test
    public void leavingTheEditorSavesADraftThatComesBackWhenWritingAgain() throws Exception {
        // Starts from the type chooser, so the draft is saved from an editor opened the way a user
        // opens it.
        driver.launch(new Intent(app, EditStoryActivity.class));
        driver.click("edit_default_story_layout");
        driver.click("next_button_text_view");
        driver.type("content_edit_text", "오늘은 오랜만에 산책을 했어요.");
        driver.click("open_setting_layout");
        // Toggling anonym and private from their defaults is what the restored editor later shows
        // as isAnonym true and visibility 1; the comment and counseling switches are left alone
        // and come back false.
        driver.click("anonym_switch_image_view");
        driver.click("private_switch_image_view");
        driver.click("save_text_view");
        // Back with typed content does not close the editor; it opens the
        // save-to-temporary-storage dialog, whose title is checked next.
        driver.back();
        assertEquals(app.getString(R.string.save_at_temporary_storage_title), text("title_text_view"));
        driver.click("submit_text_view");
        assertEquals(app.getString(R.string.save_at_temporary_storage_success), driver.toast());
        // After saving, the editor has finished and the chooser underneath is current again, ready
        // to pick a type once more.
        assertTrue(driver.current() instanceof EditStoryActivity);

        driver.click("edit_default_story_layout");
        driver.click("next_button_text_view");
        // Choosing the same type with a stored draft shows the import dialog instead of opening an
        // empty editor.
        assertEquals(app.getString(R.string.import_from_temporary_storage_title), text("title_text_view"));
        driver.click("submit_text_view");

        StoryEditActivityKt editor = (StoryEditActivityKt) driver.current();
        assertEquals("오늘은 오랜만에 산책을 했어요.", text("content_edit_text"));
        assertTrue(editor.isAnonym());
        assertEquals(Integer.valueOf(1), editor.getVisibility());
        assertFalse(editor.isProhibitComments());
        assertFalse(editor.isProhibitCounseling());
    }

    @Test
    public void therapyDraftRoundTrip() throws Exception {
        // A therapy draft is saved from the category screen, so every field travels as an extra
        // here rather than being typed into an editor.
        Intent intent = new Intent(app, SelectCategoryActivity.class);
        intent.putExtra("storyType", "therapy");
        intent.putExtra("categoryId", "2");
        intent.putExtra("title", "발표가 두려워요");
        intent.putExtra("content", "내일 발표가 있는데 걱정이 돼요.");
        intent.putExtra("isAnonym", true);
        intent.putExtra("isProhibitComments", true);
        intent.putExtra("isProhibitCounseling", false);
        intent.putExtra("visibility", 1);
        saveOnBack(intent);

        driver.launch(new Intent(app, EditStoryActivity.class));
        driver.click("edit_counsel_story_layout");
        driver.click("next_button_text_view");
        // Accepting the import for the counsel type reopens SelectCategoryActivity, not the
        // editor, so the restored fields are read from that screen.
        driver.click("submit_text_view");

        SelectCategoryActivity restored = (SelectCategoryActivity) driver.current();
        assertEquals("therapy", restored.getStoryType());
        assertEquals("2", restored.getCategoryId());
        assertEquals("발표가 두려워요", restored.getStoryTitle());
        assertEquals("내일 발표가 있는데 걱정이 돼요.", restored.getContent());
        assertTrue(restored.isAnonym());
        assertTrue(restored.isProhibitComments());
        assertFalse(restored.isProhibitCounseling());
        assertEquals(1, restored.getVisibility());
    }

    @Test
    public void defaultDraftRoundTripThroughTheBottomSheet() throws Exception {
        // noComments true makes editorIntent set isProhibitCounseling false, which is the pair
        // asserted on the restored screen.
        Intent intent = editorIntent("default", false, true, 0);
        saveOnBack(intent, "주말에 본 영화가 좋았어요.");

        // The main screen opens the sheet (for the user's story list).
        launchMain().showStoryEditSheet();
        driver.settle();
        driver.click("edit_default_story_layout");
        driver.click("submit_text_view");

        SelectCategoryActivity restored = (SelectCategoryActivity) driver.current();
        assertEquals("default", restored.getStoryType());
        // The editor intent carried no categoryId, yet "1999" comes back, so the default type
        // restores that id; it is one of the categories the fixture seeds.
        assertEquals("1999", restored.getCategoryId());
        assertEquals("주말에 본 영화가 좋았어요.", restored.getContent());
        // No title was typed or passed, so the restored title stays null rather than becoming an
        // empty string.
        assertNull(restored.getStoryTitle());
        assertFalse(restored.isAnonym());
        assertTrue(restored.isProhibitComments());
        assertFalse(restored.isProhibitCounseling());
        assertEquals(0, restored.getVisibility());
    }

    @Test
    public void cheeringDraftRoundTrip() throws Exception {
        // anonym true with noComments false gives isProhibitComments false and
        // isProhibitCounseling true, which is the pair asserted below.
        saveOnBack(editorIntent("cheering", true, false, 1), "모두 힘내세요!");

        driver.launch(new Intent(app, EditStoryActivity.class));
        driver.click("edit_cheering_story_layout");
        driver.click("next_button_text_view");
        driver.click("submit_text_view");

        StoryEditActivityKt restored = (StoryEditActivityKt) driver.current();
        assertEquals("cheering", restored.getStoryType());
        // A cheering draft restores "1016", one of the fixture's seeded category ids, though the
        // intent passed none.
        assertEquals("1016", restored.getCategoryId());
        assertEquals("모두 힘내세요!", text("content_edit_text"));
        assertTrue(restored.isAnonym());
        assertFalse(restored.isProhibitComments());
        assertTrue(restored.isProhibitCounseling());
        assertEquals(Integer.valueOf(1), restored.getVisibility());
    }

    @Test
    public void draftChoicesKeepReplaceOrDropOnlyTheDraftOfTheirType() throws Exception {
        // Two drafts of different types are stored first, so each later step can show that it
        // touches only its own type.
        saveOnBack(editorIntent("cheering", false, false, 0), "응원 초안");
        saveOnBack(editorIntent("default", false, false, 0), "첫 번째 초안");

        // Keep writing closes only the dialog; don't save drops the draft of this type.
        StoryEditActivityKt editor = (StoryEditActivityKt) driver.launch(editorIntent("default", false, false, 0));
        driver.type("content_edit_text", "두 번째 초안");
        driver.back();
        // Keep closes only the dialog; assertSame proves the same editor instance is still
        // current.
        driver.click("keep_text_view");
        assertSame(editor, driver.current());
        driver.back();
        // Cancel in the back dialog leaves without saving and also deletes the stored default
        // draft, leaving the cheering one untouched.
        driver.click("cancel_text_view");
        assertNull(driver.current());
        assertEquals(0, drafts("default").size());
        assertEquals(1, drafts("cheering").size());

        // Writing new drops the offered draft and opens an empty editor.
        driver.launch(new Intent(app, EditStoryActivity.class));
        driver.click("edit_cheering_story_layout");
        driver.click("next_button_text_view");
        // Cancel on the import dialog means writing new: the cheering draft is deleted and the
        // editor opens with an empty body.
        driver.click("cancel_text_view");
        assertEquals(0, drafts("cheering").size());
        assertEquals("", text("content_edit_text"));
    }

    @Test
    public void postingAStoryDeletesTheDraftOfItsTypeOnly() throws Exception {
        saveOnBack(editorIntent("default", false, false, 0), "일상 초안");
        saveOnBack(editorIntent("cheering", false, false, 0), "응원 초안");

        // Category "1999" with storyType "default" from hashTagIntent posts a default story, so
        // only the default draft should be removed.
        driver.launch(hashTagIntent("1999", "", "초안을 다듬어서 올리는 이야기예요."));
        // The debounced register button ignores taps within 2 s of the screen starting, so the
        // clock is moved on first.
        passDebounce();
        driver.click("register_layout");
        waitUntil(() -> driver.current() == null);

        assertEquals(0, drafts("default").size());
        assertEquals(1, drafts("cheering").size());
    }

    /** An editor as EditStoryActivity opens it for a type, with the given settings. */
    private Intent editorIntent(String storyType, boolean anonym, boolean noComments, int visibility) {
        // Mirrors how EditStoryActivity opens the editor; counseling is always set to the opposite
        // of noComments, so only those two combinations of the two flags are produced.
        Intent intent = new Intent(app, StoryEditActivityKt.class);
        intent.putExtra("storyType", storyType);
        intent.putExtra("isAnonym", anonym);
        intent.putExtra("isProhibitComments", noComments);
        intent.putExtra("isProhibitCounseling", !noComments);
        intent.putExtra("visibility", visibility);
        return intent;
    }

    /**
     * Saves a draft from an editor: type content, back to raise the save dialog, submit to store
     * it, then check that no screen is left open.
     */
    private void saveOnBack(Intent editor, String content) {
        driver.launch(editor);
        driver.type("content_edit_text", content);
        driver.back();
        driver.click("submit_text_view");
        assertNull(driver.current());
    }

    /**
     * Same as the editor overload but types nothing, for screens whose draft fields all come from
     * the launch intent's extras.
     */
    private void saveOnBack(Intent selectCategory) {
        driver.launch(selectCategory);
        driver.back();
        driver.click("submit_text_view");
        assertNull(driver.current());
    }
}
