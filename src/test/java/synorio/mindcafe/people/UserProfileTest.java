/*
 * Opens the profile screen for other users and for user 1 itself against the seeded stub server.
 * The counts and follow state come from the seed's follow links, and the follow layout toggles the
 * link while the follower count follows along. The more menu leads either to blocking, which
 * closes the screen, or to a report dialog that needs a reason. With the server stopped, the test
 * only waits for the loading bar to go.
 */
package synorio.mindcafe.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;

import synorio.mindcafe.ui.view.refactoring.maincontents.userinfo.UserInfoActivityKt;

import java.util.Map;

/** Another user's profile: header and counts, follow both ways, block, report; my own id. */
public class UserProfileTest extends PeopleTestBase {

    @Test
    public void anotherUsersProfileShowsTheirHeaderAndCounts() throws Exception {
        signIn("1");
        launch(UserInfoActivityKt.class, "userId", "2");

        assertEquals("새벽별", text("nickname_text_view"));
        // 새벽별 is followed by 1 and follows 1 and 3; 1 follows them.
        assertEquals("1", text("follower_count_text_view"));
        assertEquals("2", text("followee_count_text_view"));
        assertEquals("응원하는 중", text("follow_state_text_view"));
        // One tendency of three in common.
        assertEquals("33", text("tendency_count_text_view"));
        // Another user's profile has two pager tabs, while user 1's own id gives four, as a later
        // test shows.
        assertEquals(2, ((ViewPager) driver.find("view_pager")).getAdapter().getCount());
    }

    @Test
    public void followTogglesBothWaysWithTheCount() throws Exception {
        signIn("1");
        launch(UserInfoActivityKt.class, "userId", "2");

        later();
        driver.click("follow_state_layout");
        driver.waitFor(1000);
        // Unfollowing drops 새벽별's single follower, user 1, so the count reads 0 and the label
        // flips; the second tap restores both.
        assertEquals("0", text("follower_count_text_view"));
        assertEquals("응원하기", text("follow_state_text_view"));
        assertFalse(locked(st -> st.user("1").following.contains("2")));

        later();
        driver.click("follow_state_layout");
        driver.waitFor(1000);
        assertEquals("1", text("follower_count_text_view"));
        assertEquals("응원하는 중", text("follow_state_text_view"));
        assertTrue(locked(st -> st.user("1").following.contains("2")));
    }

    @Test
    public void aLostConnectionEndsTheLoading() throws Exception {
        signIn("1");
        // Stopping the stub server before the launch makes the profile request fail, and the test
        // passes only once the loading bar is hidden.
        server.stop();
        launch(UserInfoActivityKt.class, "userId", "2");

        waitUntil(() -> !shown("loading_bar"));
    }

    @Test
    public void myOwnIdOpensMyPageTabsWithoutFollowButton() throws Exception {
        signIn("1");
        launch(UserInfoActivityKt.class, "userId", "1");

        assertEquals("마음지기", text("nickname_text_view"));
        // One's own profile shows no follow control.
        assertFalse(shown("follow_state_layout"));
        assertEquals(4, ((ViewPager) driver.find("view_pager")).getAdapter().getCount());
    }

    @Test
    public void blockingClosesTheProfileAndExcludesTheUser() throws Exception {
        signIn("1");
        launch(UserInfoActivityKt.class, "userId", "3");

        driver.click("more_layout");
        driver.click("exclude_layout");
        driver.waitFor(1000);

        assertTrue(locked(st -> st.user("1").excluded.contains("3")));
        // A null current activity shows that the profile screen closed after blocking.
        assertNull(driver.current());
    }

    @Test
    public void reportNeedsAReasonThenIsSent() throws Exception {
        signIn("1");
        launch(UserInfoActivityKt.class, "userId", "3");
        driver.click("more_layout");
        driver.click("report_user_layout");

        // Confirming with an empty reason shows a toast and sends nothing, so the reports list
        // stays empty.
        driver.click("positive_text_view");
        assertEquals("신고 사유를 작성해 주시기 바랍니다.", driver.toast());
        assertTrue(locked(st -> st.reports.isEmpty()));

        driver.type("message_edit_text", "spam");
        driver.click("positive_text_view");
        driver.waitFor(1000);

        // The first stored report carries the target user id, flag 1 and the typed text.
        Map<String, String> report = locked(st -> st.reports.get(0));
        assertEquals("3", report.get("target"));
        assertEquals("1", report.get("flag"));
        assertEquals("spam", report.get("text"));
        assertEquals("신고를 완료했습니다.", driver.toast());
    }
}
