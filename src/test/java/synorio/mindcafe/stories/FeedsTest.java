/*
 * Exercises the story menu's feed pages against the stub server's seeded stories: order, cursor
 * paging, pull-to-refresh, the followees feed, empathy from a row, excluding a writer and the
 * empty-feed write button. Most tests open the main screen and pick a feed page by its list type
 * through page(). They then wait on the rendered row titles, because loading is asynchronous. Some
 * tests seed server state with addStory before sign-in, and others read it back with story() after
 * an action. The last test hosts the category fragment alone in a bare activity so it can reach
 * the empty state.
 */
package synorio.mindcafe.stories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import synorio.mindcafe.R;
import synorio.mindcafe.ui.view.refactoring.maincontents.story.view.StoryCategoryFragment;
import synorio.mindcafe.ui.view.refactoring.maincontents.story.view.StoryEditActivityKt;
import synorio.mindcafe.ui.view.refactoring.maincontents.story.view.StoryListPagingFragment;
import synorio.mindcafe.ui.view.refactoring.storydetail.view.StoryDetailActivityKt;

import android.os.Bundle;

import java.util.HashSet;
import java.util.List;

/** Job 1: the story menu's feeds, their paging and refresh, empathy from a row, opening a story. */
@RunWith(RobolectricTestRunner.class)
public class FeedsTest extends StoriesTestBase {

    @Test
    public void theRecommendedFeedShowsTheStoriesAndARowOpensItsStory() throws Exception {
        signIn("3");
        openMain();
        // Type 2 is the recommended feed. The seed's six stories fit on its first page.
        RecyclerView list = list(page(2));
        waitUntil(() -> titles(list).size() == 6);

        // Recommended: most empathy first.
        assertEquals(List.of("오늘도 버틴 모두에게", "요즘 아무것도 하기 싫어요", "작은 행복", "발표 전날 잠이 안 와요",
                "새벽마다 깨요", "상사와의 관계가 힘들어요"), titles(list));
        View row = row(list, "요즘 아무것도 하기 싫어요");
        assertEquals("우울", text(row, R.id.category_text_view));
        assertEquals("마음지기", text(row, R.id.nickname_text_view));
        assertEquals("2", text(row, R.id.like_text_view));
        // Story 104 is anonymous, so its row shows the hide_nickname text in place of the writer.
        assertEquals(app.getString(R.string.hide_nickname), text(row(list, "상사와의 관계가 힘들어요"), R.id.nickname_text_view));

        click(row.findViewById(R.id.content_layout));

        assertTrue(driver.current() instanceof StoryDetailActivityKt);
        assertEquals("101", driver.current().getIntent().getStringExtra("storyId"));
    }

    @Test
    public void furtherPagesCarryTheCursorsOfThePageBefore() throws Exception {
        // The 34 added stories and the 6 seeded ones make 40. At 15 a page, that is pages of 15,
        // 15 and 10. minutesAgo runs from 5 to 38, so every added story gets a distinct time.
        for (int i = 0; i < 34; i++) addStory(String.valueOf(900 + i), "2", "1001", "산책 " + i, 5 + i);
        signIn("3");
        openMain();
        RecyclerView list = list(page(2));

        // 15 a page: three requests, each from where the one before ended.
        waitUntil(() -> titles(list).size() >= 40);
        // The extra wait lets any surplus request land. Exactly 40 titles, all distinct, then show
        // that no page was fetched twice or skipped.
        driver.waitFor(500);
        assertEquals(40, titles(list).size());
        assertEquals(40, new HashSet<>(titles(list)).size());
    }

    @Test
    public void pullingDownReloadsTheFeed() throws Exception {
        signIn("3");
        openMain();
        StoryListPagingFragment recommended = page(2);
        waitUntil(() -> titles(list(recommended)).size() == 6);
        // This story is added after the first load, so only a reload can bring it in, taking the
        // feed from 6 rows to 7.
        addStory("950", "2", "1001", "방금 쓴 이야기", 1);

        // pullToRefresh invokes the SwipeRefreshLayout's listener directly, the same callback a
        // pull would fire.
        pullToRefresh(recommended.getView().findViewById(R.id.swipe_refresh_layout));

        waitUntil(() -> titles(list(recommended)).contains("방금 쓴 이야기"));
        assertEquals(7, titles(list(recommended)).size());
    }

    @Test
    public void theFolloweesFeedShowsOnlyTheStoriesOfPeopleTheUserCheersFor() throws Exception {
        signIn("2");
        openMain();
        RecyclerView list = list(page(5));

        waitUntil(() -> !titles(list).isEmpty());
        // The short wait lets late rows arrive before the exact list is compared.
        driver.waitFor(300);
        assertEquals(List.of("요즘 아무것도 하기 싫어요", "발표 전날 잠이 안 와요", "상사와의 관계가 힘들어요", "작은 행복"), titles(list));
    }

    @Test
    public void theFolloweesFeedPagesOnWhenScrolledToItsEnd() throws Exception {
        // The 25 stories by user 1 and the four the feed already shows make the 29 distinct titles
        // expected once the second page has arrived.
        for (int i = 0; i < 25; i++) addStory(String.valueOf(900 + i), "1", "1001", "산책 " + i, 5 + i);
        signIn("2");
        openMain();
        driver.click("followees_story_layout");
        RecyclerView list = list(page(5));
        waitUntil(() -> list.getAdapter().getItemCount() >= 15);
        int first = list.getAdapter().getItemCount();

        // 15 a page; the next is asked for with the rp that the first page gave.
        int n = 1;
        while (driver.find("story_recycler_view", n) != list) n++;
        driver.scroll("story_recycler_view", n);
        waitUntil(() -> list.getAdapter().getItemCount() > first);
        assertEquals(29, new HashSet<>(titles(list)).size());
    }

    @Test
    public void empathyFromARowTogglesAndShowsTheServersCount() throws Exception {
        signIn("3");
        openMain();
        RecyclerView list = list(page(2));
        waitUntil(() -> titles(list).size() == 6);

        click(row(list, "상사와의 관계가 힘들어요").findViewById(R.id.like_layout));
        // Story 104 starts with no empathy, so the first click shows 1 and the second brings it
        // back to 0.
        waitUntil(() -> text(row(list, "상사와의 관계가 힘들어요"), R.id.like_text_view).equals("1"));
        assertTrue(story("104").empathies.contains("3"));

        click(row(list, "상사와의 관계가 힘들어요").findViewById(R.id.like_layout));
        waitUntil(() -> text(row(list, "상사와의 관계가 힘들어요"), R.id.like_text_view).equals("0"));
        assertFalse(story("104").empathies.contains("3"));
    }

    @Test
    public void anExcludedWritersStoriesLeaveTheFeed() throws Exception {
        signIn("3");
        openMain();
        StoryListPagingFragment recommended = page(2);
        waitUntil(() -> titles(list(recommended)).size() == 6);
        click(row(list(recommended), "요즘 아무것도 하기 싫어요").findViewById(R.id.content_layout));
        StoryDetailActivityKt story = (StoryDetailActivityKt) driver.current();
        waitUntil(() -> text(story, R.id.content_text_view).length() > 0);

        click(story.findViewById(R.id.more_layout));
        click(lastDialog().findViewById(R.id.exclude_layout));
        // Excluding asks for confirmation in an AlertDialog, and its positive button sends the
        // exclusion.
        click(((androidx.appcompat.app.AlertDialog) lastDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        waitUntil(() -> story.isFinishing() || driver.current() != story);
        pullToRefresh(recommended.getView().findViewById(R.id.swipe_refresh_layout));

        // User 1 wrote both 101 and 104, so both stories leave the feed and six rows drop to four.
        waitUntil(() -> titles(list(recommended)).size() == 4);
        assertFalse(titles(list(recommended)).contains("요즘 아무것도 하기 싫어요"));
        assertFalse(titles(list(recommended)).contains("상사와의 관계가 힘들어요"));
    }

    @Test
    public void writingFromAnEmptyFeedOpensTheEditorWithTheFeedsCategoryAndStoryType() throws Exception {
        signIn("3");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        StoryCategoryFragment feeds = new StoryCategoryFragment();
        Bundle arguments = new Bundle();
        // These arguments (type 1, category 3, the therapy story type) should reach the editor's
        // intent when the empty feed's write button is clicked.
        arguments.putInt("type", 1);
        arguments.putString("categoryId", "3");
        arguments.putString("storyType", "therapy");
        feeds.setArguments(arguments);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, feeds).commitNow();
        // Laying out the decor view lets the child paging page render and show its blank layout.
        layout(host.getWindow().getDecorView());
        StoryListPagingFragment recommended = (StoryListPagingFragment) feeds.getChildFragmentManager().getFragments().get(0);
        waitUntil(() -> recommended.getView().findViewById(R.id.blank_layout).getVisibility() == View.VISIBLE);

        recommended.getView().findViewById(R.id.register_text_view).performClick();

        // The host was built outside the driver, so the started intent is read from its
        // Robolectric shadow.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(StoryEditActivityKt.class.getName(), started.getComponent().getClassName());
        assertEquals("3", started.getStringExtra("categoryId"));
        assertEquals("therapy", started.getStringExtra("storyType"));
    }
}
