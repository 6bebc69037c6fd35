/*
 * Drives the bookmark tab of user 1's own profile screen against stub state seeded in each test.
 * Bookmarks are stored as story id mapped to a time, and the list puts the newest first, which is
 * why the test that gives 106 the later time expects it at position 0. Each test seeds through
 * locked, signs in, launches the profile with userId 1 and finds the RecyclerView inside the
 * BookmarkedStoryFragment. Rows are fetched by adapter position through the layout manager, and
 * each click is checked through the next Intent the application started.
 */
package synorio.mindcafe.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import synorio.mindcafe.R;
import synorio.mindcafe.ui.view.refactoring.maincontents.bookmark.BookmarkedStoryFragment;
import synorio.mindcafe.ui.view.refactoring.maincontents.userinfo.UserInfoActivityKt;

/** Bookmarks on my page: the list, empathy from a row, and what a row opens. */
public class BookmarksTest extends PeopleTestBase {

    @Test
    public void bookmarkedStoriesListWithEmpathyAndLinks() throws Exception {
        // The lambda ends in a return because locked hands back the lambda's result, as the later
        // assertTrue(locked(...)) shows; here only the two puts matter.
        locked(st -> {
            st.user("1").bookmarks.put("102", System.currentTimeMillis() - 1000);
            return st.user("1").bookmarks.put("106", System.currentTimeMillis());
        });
        signIn("1");
        FragmentActivity page = (FragmentActivity) launch(UserInfoActivityKt.class, "userId", "1");
        RecyclerView list = bookmarkList(page);
        assertEquals(2, list.getAdapter().getItemCount());

        // Position 1 holds the older bookmark, story 102, which user 3 (가랑비) wrote.
        assertEquals("가랑비", text(rows(list).get(1), R.id.nickname_text_view));
        // The newest bookmark, story 106 by 새벽별 with one empathy, comes first.
        View row = row(list, 0);
        row.findViewById(R.id.like_layout).performClick();
        // The empathy request answers asynchronously, so the test waits before it reads the server
        // state.
        driver.waitFor(1000);
        assertTrue(locked(st -> st.stories.get("106").empathies.contains("1")));
        // Row 0 is looked up again after the wait, and its count has gone from the seeded one
        // empathy to two.
        assertEquals("2", ((TextView) row(list, 0).findViewById(R.id.like_text_view)).getText().toString());

        later();
        Intent story = click(row(list, 0), R.id.content_layout);
        assertEquals("106", story.getStringExtra("storyId"));
        Intent comments = click(row(list, 0), R.id.comment_layout);
        assertEquals("106", comments.getStringExtra("storyId"));
        // Tapping the writer's nickname opens the profile screen for the writer of story 106, user
        // 2.
        Intent writer = click(row(list, 0), R.id.nickname_text_view);
        assertEquals(UserInfoActivityKt.class.getName(), writer.getComponent().getClassName());
        assertEquals("2", writer.getStringExtra("userId"));
    }

    @Test
    public void aStoryByAOneLetterNicknameIsListed() throws Exception {
        locked(st -> {
            // Renaming user 3, who wrote story 102, to a single character checks that a one-letter
            // nickname still reaches the row.
            st.user("3").nickname = "별";
            return st.user("1").bookmarks.put("102", System.currentTimeMillis());
        });
        signIn("1");
        FragmentActivity page = (FragmentActivity) launch(UserInfoActivityKt.class, "userId", "1");
        RecyclerView list = bookmarkList(page);

        assertEquals("별", text(rows(list).get(0), R.id.nickname_text_view));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRowReusedAfterABotsStoryLosesTheAiBackground() throws Exception {
        locked(st -> {
            // User 2 wrote story 106, so flagging user 2 as a bot gives that row a background on
            // the level icon.
            st.user("2").botFlag = 1;
            st.user("1").bookmarks.put("102", System.currentTimeMillis() - 1000);
            return st.user("1").bookmarks.put("106", System.currentTimeMillis());
        });
        signIn("1");
        RecyclerView list = bookmarkList((FragmentActivity) launch(UserInfoActivityKt.class, "userId", "1"));

        // 새벽별's story 106 comes first; its row, bound again to 가랑비's story as a scrolling
        // list reuses it, drops the AI profile background.
        RecyclerView.ViewHolder row = list.getChildViewHolder(row(list, 0));
        View level = row.itemView.findViewById(R.id.user_level_icon_background_layout);
        assertNotNull(level.getBackground());
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter()).bindViewHolder(row, 1);
        assertNull(level.getBackground());
    }

    /**
     * Walks the profile's fragments for the bookmark tab and looks up the pager before it reads
     * the list, as row does; if no such fragment exists, the AssertionError fails the test.
     */
    private RecyclerView bookmarkList(FragmentActivity page) {
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof BookmarkedStoryFragment) {
                driver.find("view_pager");
                return f.getView().findViewById(R.id.recycler_view);
            }
        }
        throw new AssertionError("no bookmark tab");
    }

    /**
     * Returns null when the position has no attached child, because findViewByPosition sees only
     * laid-out views.
     */
    private View row(RecyclerView list, int position) {
        driver.find("view_pager");
        return list.getLayoutManager().findViewByPosition(position);
    }

    /**
     * Returns the next Intent that Robolectric recorded for the application, or null if the click
     * started nothing; the intents queue up, so each one is read right after its click.
     */
    private Intent click(View row, int id) {
        row.findViewById(id).performClick();
        return shadowOf(app).getNextStartedActivity();
    }
}
