/*
 * Checks the main screen's banner against the server's /api/banners list. The first banner that is
 * not hidden is loaded into the WebView by its page URL. Closing it with the "hide for 3 days"
 * tick stores a DocumentInfo record in Realm with the banner id and the close time. At the next
 * start, records older than three days are dropped and their banner shows again; hidden seeds such
 * records directly.
 */
package synorio.mindcafe.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import synorio.mindcafe.R;
import synorio.mindcafe.volley.counseling.DocumentInfo;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.List;

/** Job 2: the banner from GET /api/banners and its "hide for 3 days". */
@RunWith(RobolectricTestRunner.class)
public class BannerTest extends MainTestBase {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private String bannerUrl() {
        // The shadow's last loaded URL tells which banner page the WebView got, without rendering
        // it.
        return shadowOf((WebView) own(R.id.banner_web_view)).getLastLoadedUrl();
    }

    /** A banner closed with the tick at the given time, as the close button stores it. */
    private static void hidden(String id, long time) {
        Realm realm = Realm.getDefaultInstance();
        // Realm writes must run inside a transaction, and the instance taken here is closed once
        // it is committed.
        realm.beginTransaction();
        DocumentInfo info = new DocumentInfo();
        info.setId(id);
        info.setExtraTime(time);
        RealmList<DocumentInfo> list = new RealmList<>();
        list.add(info);
        // The list holds a single record, written in the same form the close button uses.
        realm.copyToRealm(list);
        realm.commitTransaction();
        realm.close();
    }

    @Test
    public void theFirstActiveBannerShowsItsPageInTheWebView() throws Exception {
        signIn("1");
        launch();
        waitUntil(() -> shown(R.id.banner_layout));

        // banner-1 is the page of the first active banner.
        assertEquals(server.url() + "/pages/banner-1.html", bannerUrl());
    }

    @Test
    public void hidingForThreeDaysStoresTheBannerAndTheNextStartShowsTheNextOne() throws Exception {
        signIn("1");
        launch();
        waitUntil(() -> shown(R.id.banner_layout));

        click(R.id.banner_check_box_layout);
        click(R.id.banner_close_layout);

        assertFalse(shown(R.id.banner_layout));
        List<DocumentInfo> stored = stored(DocumentInfo.class);
        // Exactly one record, for banner 1, holding a time less than a minute old, which is the
        // moment of the close.
        assertEquals(1, stored.size());
        assertEquals("1", stored.get(0).getId());
        assertTrue(System.currentTimeMillis() - stored.get(0).getExtraTime() < 60_000);

        // Destroying the main screen and launching it again acts as the next start; banner 1 is
        // now hidden, so banner 2 shows.
        controller.pause().stop().destroy();
        launch();
        waitUntil(() -> shown(R.id.banner_layout));
        assertEquals(server.url() + "/pages/banner-2.html", bannerUrl());
    }

    @Test
    public void closingWithoutTheTickStoresNothing() throws Exception {
        signIn("1");
        launch();
        waitUntil(() -> shown(R.id.banner_layout));

        click(R.id.banner_close_layout);

        assertFalse(shown(R.id.banner_layout));
        // Without the tick, closing only hides the banner on this screen and stores no record.
        assertTrue(stored(DocumentInfo.class).isEmpty());
    }

    @Test
    public void aBannerHiddenMoreThanThreeDaysAgoShowsAgainAndItsRecordGoes() throws Exception {
        // Three days and one minute back is past the limit, so banner 1 shows again and loses its
        // record; banner 2, hidden two days ago, stays hidden and keeps its record.
        hidden("1", System.currentTimeMillis() - 3 * DAY - 60_000);
        hidden("2", System.currentTimeMillis() - 2 * DAY);
        signIn("1");
        launch();
        waitUntil(() -> shown(R.id.banner_layout));

        assertEquals(server.url() + "/pages/banner-1.html", bannerUrl());
        List<DocumentInfo> stored = stored(DocumentInfo.class);
        assertEquals(1, stored.size());
        assertEquals("2", stored.get(0).getId());
    }

    @Test
    public void withEveryBannerHiddenNoneShows() throws Exception {
        hidden("1", System.currentTimeMillis() - DAY);
        hidden("2", System.currentTimeMillis() - DAY);
        signIn("1");
        launch();
        // No banner appears that the test could wait for, so pending work is let run twice before
        // it checks that the layout stayed hidden.
        settle();
        settle();

        assertFalse(shown(R.id.banner_layout));
    }
}
