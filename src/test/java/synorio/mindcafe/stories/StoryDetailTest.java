/*
 * Tests the story detail screen against the stub server: what it shows, its actions and what it
 * hands back to the list that opened it. Small helpers open the more-menu, tap an entry of the
 * latest dialog and press an alert's positive button. Each helper settles the driver after its
 * click so that started screens and dialogs come up. Tests check both sides of each action: the
 * text on screen, and the server's state or reports read under the server's lock. Where a result
 * must reach a list, the story is opened from the recommended feed, so going back delivers it.
 */
package synorio.mindcafe.stories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import synorio.mindcafe.R;
import synorio.mindcafe.stub.State;
import synorio.mindcafe.ui.view.refactoring.storydetail.view.StoryDetailActivityKt;

import java.util.List;
import java.util.Map;

/**
 * Job 3: the story screen (GET /api/stories/{id}, its recommendations, the view log), its actions
 * (empathy, bookmark, counselling recommendation, a comment, the more-menu) and the result it
 * hands back to the list that opened it.
 */
@RunWith(RobolectricTestRunner.class)
public class StoryDetailTest extends StoriesTestBase {

    private void more(StoryDetailActivityKt screen) {
        click(screen.findViewById(R.id.more_layout));
    }

    /**
     * Clicks an entry of the most recent dialog, such as the more-menu.
     */
    private void choose(int id) {
        click(lastDialog().findViewById(id));
    }

    /**
     * Presses the positive button of the last dialog, which must be an AlertDialog or the cast
     * fails.
     */
    private void confirm() {
        click(((AlertDialog) lastDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void theStoryShowsWithItsCountsAndItsViewIsLogged() throws Exception {
        signIn("3");
        StoryDetailActivityKt screen = openStory("101");

        assertEquals("요즘 아무것도 하기 싫어요", text(screen, R.id.title_text_view));
        assertEquals("우울", text(screen, R.id.category_text_view));
        assertEquals("마음지기", text(screen, R.id.nickname_text_view));
        // The seeded empathy from users 2 and 3 gives a count of 2, and because user 3 is signed
        // in, the story shows as empathized.
        assertEquals("공감 2개, ", text(screen, R.id.like_text_view));
        assertTrue(screen.getEmpathized());
        // The comment preview: the story's two comments, no "more comments" below 15.
        waitUntil(() -> rows(screen.findViewById(R.id.comment_recycler_view)).size() == 2);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.comment_list_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.more_comment_text_view).getVisibility());
        // The view log is sent asynchronously. The first story-view report must name story 101 and
        // user 3.
        waitUntil(() -> !reports("story-view").isEmpty());
        assertEquals("101", reports("story-view").get(0).get("target"));
        assertEquals("3", reports("story-view").get(0).get("uid"));
    }

    @Test
    public void anAnonymousStoryHidesItsWriter() throws Exception {
        signIn("3");
        StoryDetailActivityKt screen = openStory("104");

        assertEquals(app.getString(R.string.hide_nickname), text(screen, R.id.nickname_text_view));
        // The level icon is hidden as well, so nothing about the anonymous writer shows.
        assertEquals(View.GONE, screen.findViewById(R.id.user_level_icon_background_layout).getVisibility());
    }

    @Test
    public void likeSendsEmpathyAndTheListThatOpenedTheStoryShowsTheNewCount() throws Exception {
        signIn("3");
        openMain();
        RecyclerView list = list(page(2));
        waitUntil(() -> titles(list).size() == 6);
        click(row(list, "상사와의 관계가 힘들어요").findViewById(R.id.content_layout));
        StoryDetailActivityKt screen = storyShown();

        click(screen.findViewById(R.id.like_layout));
        // Story 104 starts with no empathy, so one click by user 3 gives a count of 1.
        waitUntil(() -> story("104").empathies.contains("3"));
        assertEquals("공감 1개, ", text(screen, R.id.like_text_view));
        assertTrue(story("104").empathies.contains("3"));
        // After going back, the list row shows 1, so the detail screen handed its new count back
        // to the list.
        driver.back();

        assertFalse(driver.current() instanceof StoryDetailActivityKt);
        assertEquals("1", text(row(list, "상사와의 관계가 힘들어요"), R.id.like_text_view));
    }

    @Test
    public void theBookmarkActionBookmarksTheStoryAndTakesItBack() throws Exception {
        signIn("1");
        StoryDetailActivityKt screen = openStory("102");

        more(screen);
        assertEquals("북마크", text(lastDialog().getWindow().getDecorView(), R.id.bookmark_text_view));
        choose(R.id.bookmark_layout);
        waitUntil(() -> server.state().user("1").bookmarks.containsKey("102"));

        // later() lets the first bookmark's response update the screen before the menu is
        // reopened, so its label has switched to the undo text.
        later();
        more(screen);
        assertEquals("북마크 해제", text(lastDialog().getWindow().getDecorView(), R.id.bookmark_text_view));
        choose(R.id.bookmark_layout);
        waitUntil(() -> !server.state().user("1").bookmarks.containsKey("102"));
        assertTrue(screen.getBookmarkDisabled());
    }

    @Test
    public void recommendingForCounsellingCountsTheRecommendation() throws Exception {
        signIn("3");
        StoryDetailActivityKt screen = openStory("101");

        click(screen.findViewById(R.id.recommend_story_layout));

        waitUntil(() -> story("101").counsellingRecommenders.contains("3"));
        // The on-screen count reads 1 after user 3's recommendation.
        assertEquals("전문답변 추천 1개, ", text(screen, R.id.recommend_story_text_view));
    }

    @Test
    public void theMoreMenuOffersEditAndDeleteOnlyOnOwnStoriesAndCopiesTheLink() throws Exception {
        signIn("3");
        StoryDetailActivityKt screen = openStory("101");

        more(screen);
        View menu = lastDialog().getWindow().getDecorView();
        // User 3 is viewing user 1's story, so edit and delete are hidden while report stays
        // visible.
        assertEquals(View.GONE, menu.findViewById(R.id.edit_layout).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.delete_layout).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.declare_layout).getVisibility());
        choose(R.id.copy_link_layout);

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link is the server's base URL followed by the story path with id 101.
        assertEquals(server.url() + "/story?id=101", clipboard.getText().toString());
    }

    @Test
    public void reportingTheStoryReachesTheServer() throws Exception {
        signIn("3");
        StoryDetailActivityKt screen = openStory("101");

        more(screen);
        choose(R.id.declare_layout);
        confirm();

        // The report reaches the server asynchronously, so the test waits for it before reading
        // its fields.
        waitUntil(() -> !reports("story").isEmpty());
        Map<String, String> report = reports("story").get(0);
        assertEquals("101", report.get("target"));
        assertEquals("10", report.get("room"));
        assertEquals(app.getString(R.string.report_story_success_message), driver.toast());
    }

    @Test
    public void deletingOwnStoryClosesItAndTheListDropsTheRow() throws Exception {
        signIn("1");
        openMain();
        RecyclerView list = list(page(2));
        waitUntil(() -> titles(list).size() == 6);
        click(row(list, "상사와의 관계가 힘들어요").findViewById(R.id.content_layout));
        StoryDetailActivityKt screen = storyShown();

        more(screen);
        // User 1 owns story 104, so the exclude entry is hidden and delete is offered.
        assertEquals(View.GONE, lastDialog().findViewById(R.id.exclude_layout).getVisibility());
        choose(R.id.delete_layout);
        confirm();

        waitUntil(() -> !(driver.current() instanceof StoryDetailActivityKt));
        assertTrue(story("104").deleted);
        assertFalse(titles(list).contains("상사와의 관계가 힘들어요"));
        // The list drops the deleted row without a reload, going from 6 rows to 5.
        assertEquals(5, titles(list).size());
    }

    @Test
    public void aRecommendedStoryTakesFeedbackAndOpensAsARecommendation() throws Exception {
        // This one added story is the only row expected among the recommendations for story 101.
        addStory("901", "2", "1", "같은 마음이었어요", 30);
        signIn("3");
        StoryDetailActivityKt screen = openStory("101");
        RecyclerView recommended = screen.findViewById(R.id.recommend_story_recycler_view);
        waitUntil(() -> titles(recommended).size() == 1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.recommend_story_list_layout).getVisibility());

        View row = row(recommended, "같은 마음이었어요");
        click(row.findViewById(R.id.thumbs_up_layout));
        waitUntil(() -> !reports("ai-feedback").isEmpty());
        Map<String, String> feedback = reports("ai-feedback").get(0);
        // The feedback names the viewer, the story being read and the recommended story, with f
        // set to 1 after the thumbs-up.
        assertEquals(List.of("3", "101", "901", "1"), List.of(feedback.get("uid"), feedback.get("o_sid"), feedback.get("r_sid"), feedback.get("f")));
        assertEquals(View.VISIBLE, row(recommended, "같은 마음이었어요").findViewById(R.id.thanks_text_view).getVisibility());

        click(row(recommended, "같은 마음이었어요").findViewById(R.id.content_layout));
        assertTrue(driver.current() instanceof StoryDetailActivityKt);
        assertNotNull(driver.current().getIntent());
        assertEquals("901", driver.current().getIntent().getStringExtra("storyId"));
        // A story opened from the recommendations starts a new detail screen with isRecommended
        // set to true.
        assertTrue(driver.current().getIntent().getBooleanExtra("isRecommended", false));
    }
}
