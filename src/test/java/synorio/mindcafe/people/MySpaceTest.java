/*
 * Opens the main screen as user 1, switches to the my-page tab and reads the profile fragment's
 * header and its comment list. The second test removes user 1's only comment in the stub state and
 * then hands the fragment a result code of 20. The assertion shows that this result makes the
 * fragment fetch the comments again.
 */
package synorio.mindcafe.people;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;

import synorio.mindcafe.R;
import synorio.mindcafe.ui.view.refactoring.main.MainActivity;

/** My page inside the main screen: the header from /api/me, and my comments reloaded on result 20. */
public class MySpaceTest extends PeopleTestBase {

    @Test
    public void myPageShowsMyHeaderAndComments() throws Exception {
        signIn("1");
        MainActivity main = (MainActivity) launch(MainActivity.class);
        // later() runs before the tab is tapped, as it does before other taps that open new
        // content in these tests.
        later();
        driver.click("my_page_layout");
        // The longer wait covers the tab's first loads of header and comments.
        driver.waitFor(1500);

        View page = main.getProfileFragment().getView();
        assertEquals("마음지기", text(page, R.id.nickname_text_view));
        assertEquals("#우울 성향 #불안 성향 #스트레스 누적 성향 ", text(page, R.id.tendency_text_view));
        // 새벽별 follows me and I follow 새벽별; my story 101 has two empathies.
        assertEquals("1", text(page, R.id.follower_count_text_view));
        assertEquals("1", text(page, R.id.followee_count_text_view));
        assertEquals("2", text(page, R.id.empathy_count_text_view));
        assertEquals("Lv.3", text(page, R.id.user_level_number_text_view));
        assertEquals("새싹", text(page, R.id.user_level_name_text_view));
        assertEquals(1, rows("comment_recycler_view"));
    }

    @Test
    public void myCommentsReloadOnResult20() throws Exception {
        signIn("1");
        MainActivity main = (MainActivity) launch(MainActivity.class);
        later();
        driver.click("my_page_layout");
        driver.waitFor(1500);
        assertEquals(1, rows("comment_recycler_view"));

        // Marking comment 203 deleted changes nothing on screen by itself; the list empties only
        // after the reload triggered by result 20.
        locked(st -> st.comments.get("203").deleted = true);
        main.getProfileFragment().onActivityResult(0, 20, null);
        driver.waitFor(1000);

        assertEquals(0, rows("comment_recycler_view"));
    }
}
