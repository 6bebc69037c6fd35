/*
 * Checks the public notice list and detail screens against the stub server's catalog. addNotices
 * grows that catalog under the state's lock before the screen is launched. count() reads the list
 * adapter of the current screen, and refresh() fires the swipe listener directly. The tests wait
 * on the item count to follow paging: a first page, the next page after scrolling to the end, then
 * the first page again after a refresh.
 */
package synorio.mindcafe.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import synorio.mindcafe.R;
import synorio.mindcafe.stub.State;
import synorio.mindcafe.ui.view.refactoring.publicNotice.PublicNoticeActivityKt;
import synorio.mindcafe.ui.view.refactoring.publicNotice.PublicNoticeDetailActivityKt;

import java.lang.reflect.Field;

/** Job 7: the public notices (GET /api/public-notices?app=1), paged and refreshable. */
@RunWith(RobolectricTestRunner.class)
public class PublicNoticeTest extends SettingsTestBase {

    @Test
    public void noticesAreListedAndOneOpens() throws Exception {
        signIn(ACCOUNT);
        launch(PublicNoticeActivityKt.class);
        // With nothing added, the seed catalog's notices give three items.
        waitUntil(() -> count() == 3);

        // The row is clicked by its title text.
        driver.click("\"서비스 점검 안내\"");

        assertTrue(driver.current() instanceof PublicNoticeDetailActivityKt);
        assertEquals("서비스 점검 안내", text(R.id.title_text_view));
        assertEquals("매주 화요일 새벽 2시부터 4시까지 점검이 있습니다.", text(R.id.content_text_view));
    }

    @Test
    public void nextPageComesAtTheEndAndRefreshStartsOver() throws Exception {
        // The 22 added notices plus the 3 seeded give 25. The first page shows 20, scrolling to
        // the end loads the remaining 5, and a refresh goes back to the first 20.
        addNotices(22);
        signIn(ACCOUNT);
        launch(PublicNoticeActivityKt.class);
        waitUntil(() -> count() == 20);

        driver.scroll("recycler_view", 1);
        waitUntil(() -> count() == 25);

        refresh();
        waitUntil(() -> count() == 20);
    }

    @Test
    public void aLostConnectionEndsTheLoading() throws Exception {
        signIn(ACCOUNT);
        // The server is stopped before launch, so the list request fails; the loading bar must
        // still be hidden.
        server.stop();
        launch(PublicNoticeActivityKt.class);

        waitUntil(() -> !shown("loading_bar_layout"));
    }

    private void addNotices(int n) {
        State state = server.state();
        // The catalog is changed while holding the state's monitor, the same object the server
        // side reads.
        synchronized (state) {
            JsonArray notices = state.catalog.getAsJsonArray("public_notices");
            for (int i = 0; i < n; i++) {
                JsonObject notice = new JsonObject();
                notice.addProperty("title", "공지 " + i);
                notice.addProperty("contents", "내용 " + i);
                notice.addProperty("minutes_ago", 10_000 + i);
                notices.add(notice);
            }
        }
    }

    /** Pulls the list down, as the swipe gesture does. */
    private void refresh() throws Exception {
        SwipeRefreshLayout swipe = driver.current().findViewById(R.id.swipe_refresh_layout);
        // setRefreshing(true) alone does not call the refresh listener, so the private mListener
        // field is read by reflection and invoked the way the gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    private int count() {
        RecyclerView list = driver.current().findViewById(R.id.recycler_view);
        // Returns -1 when the current screen has no list; the list's adapter must already be set,
        // or getAdapter() returns null.
        return list == null ? -1 : list.getAdapter().getItemCount();
    }

    private String text(int id) {
        return ((TextView) driver.current().findViewById(id)).getText().toString();
    }
}
