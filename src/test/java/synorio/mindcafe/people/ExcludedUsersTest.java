/*
 * Checks the excluded-user screen against stub state in which user 1 has excluded another user.
 * Un-excluding passes through a reconfirm popup, where the right button confirms and the left one
 * cancels. Each outcome is checked both in the list's row count and in the server's excluded set.
 * The last test also shows an excluded user's stories hidden on their profile and shown again once
 * un-excluded.
 */
package synorio.mindcafe.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import synorio.mindcafe.ui.view.ExcludedUserListActivity;
import synorio.mindcafe.ui.view.refactoring.maincontents.userinfo.UserInfoActivityKt;

/** Excluded users: the list, un-excluding after the reconfirm dialog, and what un-excluding brings back. */
public class ExcludedUsersTest extends PeopleTestBase {

    @Test
    public void unexcludingAfterReconfirmRefreshesTheList() throws Exception {
        locked(st -> st.user("1").excluded.add("3"));
        signIn("1");
        launch(ExcludedUserListActivity.class);
        assertEquals("가랑비", text("excludedUserNickname_text_view"));

        driver.click("unExcludeBt");
        // The right popup button confirms; the wait lets the request finish before the list and
        // the state are read.
        driver.click("popup_right_button");
        driver.waitFor(1000);

        assertEquals(0, rows("excludedUsersRv"));
        assertFalse(locked(st -> st.user("1").excluded.contains("3")));
    }

    @Test
    public void cancellingTheReconfirmKeepsTheUserExcluded() throws Exception {
        locked(st -> st.user("1").excluded.add("3"));
        signIn("1");
        launch(ExcludedUserListActivity.class);

        driver.click("unExcludeBt");
        driver.click("popup_left_button");
        driver.waitFor(1000);

        // Cancelling leaves both the single row and the server entry as they were.
        assertEquals(1, rows("excludedUsersRv"));
        assertTrue(locked(st -> st.user("1").excluded.contains("3")));
    }

    @Test
    public void anExcludedUsersStoriesAreBackAfterUnexcluding() throws Exception {
        locked(st -> st.user("1").excluded.add("2"));
        signIn("1");
        launch(UserInfoActivityKt.class, "userId", "2");
        // While user 2 is excluded, their profile lists no stories; after un-excluding, the same
        // screen lists user 2's two stories.
        assertEquals(0, rows("story_recycler_view"));
        driver.back();

        launch(ExcludedUserListActivity.class);
        assertEquals("새벽별", text("excludedUserNickname_text_view"));
        driver.click("unExcludeBt");
        driver.click("popup_right_button");
        driver.waitFor(1000);
        // back closes the excluded list before the profile is opened afresh.
        driver.back();

        launch(UserInfoActivityKt.class, "userId", "2");
        assertEquals(2, rows("story_recycler_view"));
    }
}
