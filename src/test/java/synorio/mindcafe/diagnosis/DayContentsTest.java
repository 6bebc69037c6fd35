/*
 * Tests the screen for days one to five against the stub server. Each test signs in user 1, uses
 * startedDaysAgo to set how many days are open, and launches the day with its dayNum extra. It
 * then checks the fragments in diagnosisItems, the pager and its index text, and the music
 * download and player. It also checks that a day not yet open is refused. page() reads whatever
 * activity the driver currently shows, so it is only used while a SelfDiagnosisExpActivity is on
 * top.
 */
package synorio.mindcafe.diagnosis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.Arrays;

/** Job 5: days one to five, their pages, the poem of day five, and the day's music. */
public class DayContentsTest extends DiagnosisTestBase {

    /** The page fragment shown at a position of the day's pager. */
    private DiagnosisExpPageFragment page(int position) {
        // The cast throws ClassCastException if another screen is on top, for example after the
        // last page's back image has left the day.
        return ((SelfDiagnosisExpActivity) driver.current()).diagnosisItems.get(position);
    }

    @Test
    public void theManifestDeclaresTheStoragePermissionTheMusicAsksFor() throws Exception {
        // Without the GET_PERMISSIONS flag the returned PackageInfo carries no
        // requestedPermissions, so the lookup would find nothing.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        assertTrue(Arrays.asList(info.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    @Test
    public void dayOneShowsTheChosenTendenciesAndPlaysTheDaysMusic() throws Exception {
        signIn("1");
        // Zero days passed opens only day one, the day launched here.
        startedDaysAgo(0);
        SelfDiagnosisExpActivity day = (SelfDiagnosisExpActivity) launch(SelfDiagnosisExpActivity.class, 1);

        // Intro, the entry for everyone and those of tendencies 1, 2 and 5, the closing page.
        assertEquals(6, day.diagnosisItems.size());
        assertEquals(0, page(0).pageType);
        assertEquals("여행을 시작합니다. 오늘은 지금의 나를 가만히 바라보는 날입니다.", page(1).content);
        // Six items put the closing page at position 5, which is directly after the four middle
        // pages.
        assertEquals(9, page(5).pageType);
        assertTrue(page(5).content.startsWith("1일차 여행일지를 모두 읽으셨습니다."));

        driver.click("diaExpIntroNextBt");
        driver.waitFor(1000);
        assertEquals(1, day.pager.getCurrentItem());
        // The index counts the pages after the intro: six items minus the intro gives 5, and pager
        // item 1 reads "1/5".
        assertEquals("1/5", text("diaExpContentIndex_text_view1"));
        assertEquals(page(1).content, page(1).contentText.getText().toString());

        // The ringer is in normal mode, so the music starts once storage may be used and the file
        // is fetched.
        assertEquals(0, day.downloadId);
        driver.grant();
        driver.waitFor(500);
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The shadow request exposes the queued URI without any real transfer taking place.
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(shadowOf(downloads).getRequest(day.downloadId));
        assertEquals("/files/finding-me-day-1.mp3", request.getUri().getPath());
        assertTrue(day.mediaPlayer.isPlaying());
        assertTrue(day.mediaPlayer.isLooping());

        // While the music is playing, the music button pauses it.
        driver.click("diaExpContentMusicBt");
        assertFalse(day.mediaPlayer.isPlaying());
    }

    @Test
    public void withTheRingerSilentTheMusicWaitsForItsButton() throws Exception {
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        signIn("1");
        startedDaysAgo(1);
        SelfDiagnosisExpActivity day = (SelfDiagnosisExpActivity) launch(SelfDiagnosisExpActivity.class, 2);

        driver.click("diaExpIntroNextBt");
        driver.waitFor(1000);
        // In silent mode, turning to the first content page does not fetch or play the music.
        assertEquals(0, day.downloadId);

        // Here the button asks for storage access, and granting it lets the fetch and the playback
        // go ahead.
        driver.click("diaExpContentMusicBt");
        driver.grant();
        driver.waitFor(1000);
        assertTrue(day.mediaPlayer.isPlaying());
    }

    @Test
    public void dayFiveEndsWithThePoem() throws Exception {
        signIn("1");
        // Four days passed opens days one to five.
        startedDaysAgo(4);
        SelfDiagnosisExpActivity day = (SelfDiagnosisExpActivity) launch(SelfDiagnosisExpActivity.class, 5);

        int last = day.diagnosisItems.size() - 1;
        assertEquals(7, page(last - 1).pageType);
        assertEquals(8, page(last).pageType);
        // The image URL is absolute and is built on the stub server's base URL.
        assertEquals(server.url() + "/files/poetry.png", page(last).imageUrl);

        driver.page("diaExpPager", last + 1);
        // The image loads asynchronously, so the test polls until the loader has set a
        // BitmapDrawable on the last page.
        waitUntil(() -> page(last).backgroundImage != null && page(last).backgroundImage.getDrawable() instanceof BitmapDrawable);
        assertTrue(shown("diaExpLastPageBack_image_view2"));
        driver.click("diaExpLastPageBack_image_view2");
        // Tapping the back image leaves the day screen.
        assertFalse(driver.current() instanceof SelfDiagnosisExpActivity);
    }

    @Test
    public void aDayNotYetOpenShowsTheServersMessage() throws Exception {
        signIn("1");
        startedDaysAgo(0);
        // With only day one open, day three comes back refused: the server's text shows as a toast
        // and no pages are built.
        SelfDiagnosisExpActivity day = (SelfDiagnosisExpActivity) launch(SelfDiagnosisExpActivity.class, 3);

        assertEquals("아직 열리지 않은 일차입니다.", toast());
        assertEquals(0, day.diagnosisItems.size());
    }
}
