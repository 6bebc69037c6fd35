package synorio.mindcafe.diagnosis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

/** Job 5: days one to five, their pages, the poem of day five, and the day's music. */
public class DayContentsTest extends DiagnosisTestBase {

    @Before
    public void player() {
        // The host's player: any file plays for a minute.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The page fragment shown at a position of the day's pager. */
    private DiagnosisExpPageFragment page(int position) {
        return ((SelfDiagnosisExpActivity) driver.current()).diagnosisItems.get(position);
    }

    /** Does the host's part of the download the activity enqueued: fetches it, then reports it done. */
    private Uri completeDownload(long id) throws Exception {
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(shadowOf(dm).getRequest(id));
        File target = new File(request.getDestination().getPath());
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        driver.settle();
        return request.getUri();
    }

    @Test
    public void theManifestDeclaresTheStoragePermissionTheMusicAsksFor() throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        assertTrue(Arrays.asList(info.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    @Test
    public void dayOneShowsTheChosenTendenciesAndPlaysTheDaysMusic() throws Exception {
        signIn("1");
        startedDaysAgo(0);
        SelfDiagnosisExpActivity day = (SelfDiagnosisExpActivity) launch(SelfDiagnosisExpActivity.class, 1);

        // Intro, the entry for everyone and those of tendencies 1, 2 and 5, the closing page.
        assertEquals(6, day.diagnosisItems.size());
        assertEquals(0, page(0).pageType);
        assertEquals("여행을 시작합니다. 오늘은 지금의 나를 가만히 바라보는 날입니다.", page(1).content);
        assertEquals(9, page(5).pageType);
        assertTrue(page(5).content.startsWith("1일차 여행일지를 모두 읽으셨습니다."));

        driver.click("diaExpIntroNextBt");
        driver.waitFor(1000);
        assertEquals(1, day.pager.getCurrentItem());
        assertEquals("1/5", text("diaExpContentIndex_text_view1"));
        assertEquals(page(1).content, page(1).contentText.getText().toString());

        // The ringer is in normal mode, so the music starts: first the file is fetched.
        Uri source = completeDownload(day.downloadId);
        assertEquals("/files/finding-me-day-1.mp3", source.getPath());
        assertTrue(day.mediaPlayer.isPlaying());
        assertTrue(day.mediaPlayer.isLooping());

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
        assertEquals(0, day.downloadId);

        driver.click("diaExpContentMusicBt");
        driver.waitFor(1000);
        completeDownload(day.downloadId);
        assertTrue(day.mediaPlayer.isPlaying());
    }

    @Test
    public void dayFiveEndsWithThePoem() throws Exception {
        signIn("1");
        startedDaysAgo(4);
        SelfDiagnosisExpActivity day = (SelfDiagnosisExpActivity) launch(SelfDiagnosisExpActivity.class, 5);

        int last = day.diagnosisItems.size() - 1;
        assertEquals(7, page(last - 1).pageType);
        assertEquals(8, page(last).pageType);
        assertEquals(server.url() + "/files/poetry.png", page(last).imageUrl);

        day.pager.setCurrentItem(last, false);
        waitUntil(() -> page(last).backgroundImage != null && page(last).backgroundImage.getDrawable() instanceof BitmapDrawable);
        assertTrue(shown("diaExpLastPageBack_image_view2"));
        driver.click("diaExpLastPageBack_image_view2");
        assertFalse(driver.current() instanceof SelfDiagnosisExpActivity);
    }

    @Test
    public void aDayNotYetOpenShowsTheServersMessage() throws Exception {
        signIn("1");
        startedDaysAgo(0);
        SelfDiagnosisExpActivity day = (SelfDiagnosisExpActivity) launch(SelfDiagnosisExpActivity.class, 3);

        assertEquals("아직 열리지 않은 일차입니다.", toast());
        assertEquals(0, day.diagnosisItems.size());
    }
}
