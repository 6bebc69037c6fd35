/*
 * Exercises the follow list screen, whose type extra picks the list: 0 gives followers and 1 gives
 * the users one follows, as the titles and empty texts show. A tap on a row's button changes both
 * the stub server's following set and the button label, and a tap on the nickname opens that
 * user's profile. The list shows 20 rows at first and grows by a page each time it is scrolled to
 * its end.
 */
package synorio.mindcafe.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;


import org.junit.Test;

import synorio.mindcafe.stub.State;
import synorio.mindcafe.ui.view.FollowActivity;
import synorio.mindcafe.ui.view.refactoring.maincontents.userinfo.UserInfoActivityKt;

/** Followers and following: the list, the row's follow toggle, paging, the empty texts. */
public class FollowListTest extends PeopleTestBase {

    @Test
    public void myFollowersListWithToggleAndNicknameLink() throws Exception {
        signIn("1");
        launch(FollowActivity.class, "type", "0");

        assertEquals("Followers", text("mainTopLogo_text_view"));
        // In the seed, user 1's only follower is 새벽별, whom user 1 follows back, so the row's
        // button starts at Following.
        assertEquals("새벽별", text("row_nickname_text_view"));
        assertEquals("Following", text("row_conditionBt"));

        driver.click("row_conditionBt");
        driver.waitFor(1000);
        assertEquals("Follow", text("row_conditionBt"));
        // Unfollowing removes 2 from user 1's following set; the second tap puts it back.
        assertFalse(locked(st -> st.user("1").following.contains("2")));

        driver.click("row_conditionBt");
        driver.waitFor(1000);
        assertEquals("Following", text("row_conditionBt"));
        assertTrue(locked(st -> st.user("1").following.contains("2")));

        Intent opened = clickAndCatch("row_nickname_text_view");
        assertEquals(UserInfoActivityKt.class.getName(), opened.getComponent().getClassName());
        assertEquals("2", opened.getStringExtra("userId"));
    }

    @Test
    public void pagingGoesOnPastTheSecondPage() throws Exception {
        locked(st -> {
            // Fifty new accounts each follow user 1, so with 새벽별 there are 51 followers: 20 rows,
            // then 40, then the last 11 on the third page.
            for (int i = 0; i < 50; i++) st.addAccount("f" + i + "@mindcafe.test", "pw123456", "팔로워" + i).following.add("1");
            return null;
        });
        signIn("1");
        launch(FollowActivity.class, "type", "0");
        assertEquals(20, rows("recyclerview"));

        scrollToEnd();
        assertEquals(40, rows("recyclerview"));
        scrollToEnd();
        assertEquals(51, rows("recyclerview"));
    }

    @Test
    public void emptyListTextFollowsTheType() throws Exception {
        // A new account has no followers and follows no one, so both types show their empty text.
        State.User loner = locked(st -> st.addAccount("alone@mindcafe.test", "pw123456", "혼자"));
        signIn(loner.id);

        launch(FollowActivity.class, "type", "0");
        assertEquals("No followers yet.", text("noData_text_view"));

        driver.back();
        launch(FollowActivity.class, "type", "1");
        assertEquals("Not following anyone yet.", text("noData_text_view"));
    }

    private void scrollToEnd() throws InterruptedException {
        // Scrolls the list and then waits a second so the page request can answer before the rows
        // are counted.
        driver.scroll("recyclerview", 1);
        driver.waitFor(1000);
    }
}
