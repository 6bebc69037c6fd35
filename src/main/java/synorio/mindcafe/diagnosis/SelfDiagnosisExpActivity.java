/*
 * Shows one day's diagnosis result as pages in a ViewPager and plays a background track for that
 * day. onCreate binds the views and calls setupViews, which reads the day number and a test flag
 * from the launching Intent. Unless the screen came from a test, setupViews requests the day's
 * results; the listener rebuilds diagnosisItems on the UI thread and notifies the adapter. Music
 * starts through checkStoragePermission and playBgmForDay. When the day's file is missing,
 * downloadBgm gets a track URL from the server, DownloadManager saves the file in the bgms folder,
 * and DownloadCompleteReceiver calls playBgmForDay again when the matching download ends.
 */
package synorio.mindcafe.diagnosis;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import synorio.mindcafe.R;
import synorio.mindcafe.ui.view.BaseActivity;
import synorio.mindcafe.util.FileExtensionUtils;
import synorio.mindcafe.util.SilentModeChecker;
import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.util2.DeviceInfo;
import synorio.mindcafe.util2.UserProperties;
import synorio.mindcafe.volley.AbstractCustomSuccessListener;
import synorio.mindcafe.volley.ApiErrorListener;
import synorio.mindcafe.volley.policy.CustomRetryPolicy;
import synorio.mindcafe.volley.queue.RequestQueueHolder;
import synorio.mindcafe.volley.request.BgmRequest;
import synorio.mindcafe.volley.request.CheckCompatibilityRequest;
import synorio.mindcafe.volley.request.LegacyUrlRequest;
import synorio.mindcafe.volley.response.AppVersionResponse;
import synorio.mindcafe.volley.response.BgmListResponse;
import synorio.mindcafe.volley.response.DailyPoetryResponse;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class SelfDiagnosisExpActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the "isFromTest" extra, which defaults to true when the extra is absent; when
     * true, no results are requested and the pager keeps whatever diagnosisItems holds.
     */
    boolean fromTest = false;
    /**
     * Backing list for the pager adapter: index 0 is the day's intro page and later entries are
     * result and closing pages. DiagnosisResultListener clears and refills it.
     */
    ArrayList<DiagnosisExpPageFragment> diagnosisItems = new ArrayList<>();
    DiagnosisPagerAdapter pagerAdapter;

    RequestQueue requestQueue;

    TextView indexText;
    ImageView nextButton;
    ImageView musicButton;
    ProgressBar bgmProgress;

    RelativeLayout loadingLayout;

    ViewPager pager;
    /**
     * Mirrors the pager position. The page listener updates it, and updateIndexText and the next
     * button read it.
     */
    int currentPage;

    /**
     * Read from the "dayNum" extra, default 1. It selects the server query, which page layout is
     * built, and the track name "finding-me-day-N.mp3".
     */
    int dayNum;

    BroadcastReceiver downloadReceiver;
    /**
     * Id returned by DownloadManager.enqueue, so the receiver can ignore completion broadcasts for
     * other downloads. It stays 0 until the first enqueue.
     */
    long downloadId;
    MediaPlayer mediaPlayer;
    /**
     * Saved when the music button pauses playback. Zero means there is nothing to resume, so the
     * button takes the permission and playBgmForDay path instead of seeking.
     */
    int playbackPosition;
    /**
     * Static, so its value is shared by every instance. DiagnosisFlagListener sets it to true, and
     * nothing in this class sets it back to false.
     */
    public static Boolean sFlagSet = false;

    /**
     * ACTION_DOWNLOAD_COMPLETE is sent for every finished download on the device, which is why the
     * id is compared before doing anything.
     */
    private class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra yields 0, which matches only if nothing has been
            // enqueued yet.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            if (downloadId != SelfDiagnosisExpActivity.this.downloadId)  {
                return;
            }

            DownloadManager manager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            Cursor cursor = manager.query(query);
            // An empty cursor skips the whole block except close(), so the progress bar is not
            // hidden on that path.
            if (cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                // Any final status other than successful, such as a failure, restores the music
                // button without trying to play.
                if (DownloadManager.STATUS_SUCCESSFUL != status) {
                    cursor.close();
                    bgmProgress.setVisibility(View.GONE);
                    musicButton.setVisibility(View.VISIBLE);
                    return;
                }
                String uriStr = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                // playBgmForDay checks again for the day's file and then scans the bgms folder, so
                // playback depends on the saved file name matching the expected day name.
                playBgmForDay();

                bgmProgress.setVisibility(View.GONE);
                musicButton.setVisibility(View.VISIBLE);
            }
            cursor.close();
        }
    }

    /**
     * src is the remote track and out is a file Uri inside the bgms folder. The folder is created
     * first so that DownloadManager has somewhere to write the file. The returned id is kept for
     * DownloadCompleteReceiver.
     */
    public void enqueueDownload(Uri src, Uri out) {

        File bgmDir = getBgmDirectory(getApplication());
        if (!bgmDir.isDirectory()) {
            bgmDir.mkdirs();
        }

        DownloadManager manager = (DownloadManager)getSystemService(Activity.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(src);
        request.setVisibleInDownloadsUi(true);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setDestinationUri(out);
        downloadId = manager.enqueue(request);
    }

    /**
     * On API 19 and above this uses the app's Documents folder under external files. listBgmFiles
     * and hasBgmFile build the same path inline, so a change here must be made in all three
     * methods.
     */
    public File getBgmDirectory(Application app) {
        File bgmDir;
        if (Build.VERSION.SDK_INT >= 19) {
            bgmDir = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "bgms");
        } else {
            bgmDir = new File(app.getExternalFilesDir(Environment.getExternalStorageDirectory() + "/Documents"), "bgms");
        }

        return bgmDir;
    }

    public File[] listBgmFiles() {

        File bgmDir;
        if (Build.VERSION.SDK_INT >= 19) {
            bgmDir = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "bgms");
        } else {
            bgmDir = new File(getExternalFilesDir(Environment.getExternalStorageDirectory() + "/Documents"), "bgms");
        }

        if (bgmDir.isDirectory()) {
            bgmDir.mkdir();
        }
        // File.listFiles returns null if the path is not a readable directory. playBgmForDay calls
        // this only after hasBgmFile has confirmed that the folder exists.
        File[] files = bgmDir.listFiles();

        return files;
    }

    /**
     * Returns true only when the bgms folder exists and holds exactly
     * "finding-me-day-<dayNum>.mp3". For example, dayNum 3 needs finding-me-day-3.mp3, and other
     * mp3 files in the folder do not count.
     */
    public boolean hasBgmFile() {
        File bgmDir;
        if (Build.VERSION.SDK_INT >= 19) {
            bgmDir = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "bgms");
        } else {
            bgmDir = new File(getExternalFilesDir(Environment.getExternalStorageDirectory() + "/Documents"), "bgms");
        }
        if (bgmDir.exists() == false || bgmDir.isDirectory() == false) {
            return false;
        }

        String bgmUserName = "finding-me-day-" + String.valueOf(dayNum);

        File item = new File(bgmDir, bgmUserName + ".mp3");
        if (item.exists()) {
            return true;
        }

        return false;
    }

    /**
     * Null-safe check that accepts only regular files whose extension equals "mp3" in any case, so
     * "a.MP3" passes and a directory named "x.mp3" does not.
     */
    private boolean isMp3File(File f) {
        return (f != null) && f.isFile() &&
                "mp3".equalsIgnoreCase(FileExtensionUtils.getFileExtension(f.getName()));
    }

    /**
     * The denominator is size minus 1 because the intro page at index 0 is not counted. For
     * example, 5 items on page 2 shows "2/4".
     */
    private void updateIndexText() {
        int numItems = diagnosisItems.size();
        String strIndex = currentPage + "/" + (numItems - 1);
        indexText.setText(strIndex);
    }

    /**
     * Must run after onCreate has looked up the views, because it uses musicButton and pager
     * directly.
     */
    private void setupViews() {

        RequestQueueHolder queueHolder = RequestQueueHolder.getInstance(this.getApplicationContext());
        requestQueue = queueHolder.getRequestQueue();

        currentPage = 0;

        Intent intent = getIntent();
        // A missing extra counts as coming from a test, which skips the result request below.
        fromTest = intent.getBooleanExtra("isFromTest", true);
        dayNum = intent.getIntExtra("dayNum", 1);

        // A single player is reused for every track in this activity. onDestroy releases it and
        // sets the field to null.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.stop();
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
            }
        });

        // The initial icon depends on silent mode: "sound" when silent and "sound_1" otherwise.
        // These are the same drawables that onClick uses for playing and paused.
        if (SilentModeChecker.isSilentMode(this)) {
            musicButton.setBackgroundResource(R.drawable.sound);
        } else {
            musicButton.setBackgroundResource(R.drawable.sound_1);
        }

        // The adapter reads diagnosisItems live, so later changes to the list appear once
        // notifyDataSetChanged is called.
        pagerAdapter = new DiagnosisPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(pageChangeListener);

        if (fromTest) {
            updateIndexText();
        } else {
            loadDiagnosisResults();
        }
    }

    /**
     * If the day's file is missing, this only starts a download and returns;
     * DownloadCompleteReceiver calls it again once that download succeeds.
     */
    public void playBgmForDay() {

        if (hasBgmFile() == false) {
            downloadBgm();
            return;
        }

        File[] files = listBgmFiles();
        for (File file : files) {
            if (isMp3File(file) == false) {
                continue;
            }

            String path = file.getAbsolutePath();
            // Takes the single character just before ".mp3". For ".../finding-me-day-3.mp3" that
            // is "3", which matches dayNum 3. Only a one-digit day can match this way.
            String dayNumStr = path.substring(path.length()-5, path.length()-4);
            if (!String.valueOf(dayNum).equalsIgnoreCase(dayNumStr)) {      // filter by day
                continue;
            }

            try {
                // setDataSource is only valid on an idle player, and the player may still hold an
                // earlier source, so it is reset first. reset() also clears looping, which is set
                // after it.
                mediaPlayer.reset();
                // Looping makes the track repeat until it is paused or the player is released.
                mediaPlayer.setLooping(true);
                mediaPlayer.setDataSource(file.getAbsolutePath());
                mediaPlayer.prepare();
                mediaPlayer.start();

                // Sets the icon that onClick treats as the playing state.
                musicButton.setBackgroundResource(R.drawable.sound);

            } catch (IOException e) {
                // An IOException from setDataSource or prepare is only logged, and the loop moves
                // on to the next file. Each matching file resets the player, so the last match is
                // the one left playing.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Entry animation; finish() applies the matching exit pair.
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);

        setContentView(R.layout.self_diagnosis_exp_type1);

        loadingLayout = (RelativeLayout)findViewById(R.id.loadingBarLayout);
        pager = (ViewPager) findViewById(R.id.diaExpPager);
        indexText = (TextView) findViewById(R.id.diaExpContentIndex_text_view1);
        nextButton = (ImageView) findViewById(R.id.diaExpIntroNextBt);
        musicButton = (ImageView) findViewById(R.id.diaExpContentMusicBt);
        bgmProgress = (ProgressBar)findViewById(R.id.bgmProgressBar);

        // Must follow the findViewById calls above, because setupViews reads musicButton and
        // pager.
        setupViews();

        nextButton.setOnClickListener(this);
        musicButton.setOnClickListener(this);

        // swallows touches while the loading overlay is shown
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // The receiver is registered here and unregistered in onDestroy, so the two calls stay
        // paired over the activity's life.
        if (downloadReceiver == null) {
            downloadReceiver = new SelfDiagnosisExpActivity.DownloadCompleteReceiver();
        }
        IntentFilter downloadFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(downloadReceiver, downloadFilter);

        // Runs on its own; its only effect is on sFlagSet and on error toasts.
        fetchSettings();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Setting the field to null after release lets the null checks in the page listener and
        // the next button skip playback.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (downloadReceiver != null) {
            // Matches the registerReceiver call in onCreate.
            unregisterReceiver(downloadReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }

    /**
     * Page 0 shows only the next button. Every other page shows the music button and index text
     * and may start the music.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            if (position == 0) {
                nextButton.setVisibility(View.VISIBLE);
                musicButton.setVisibility(View.INVISIBLE);
                indexText.setVisibility(View.INVISIBLE);
            } else {
                nextButton.setVisibility(View.INVISIBLE);
                musicButton.setVisibility(View.VISIBLE);
                indexText.setVisibility(View.VISIBLE);

                if (mediaPlayer != null) {
                    // Music starts on its own here only in silent mode, and only while nothing is
                    // playing.
                    if (SilentModeChecker.isSilentMode(SelfDiagnosisExpActivity.this) && !mediaPlayer.isPlaying()) {

                        checkStoragePermission();
                    }
                }
            }

            // Runs on every selection, including page 0, where the index text is hidden.
            updateIndexText();
        }
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.diaExpIntroNextBt:
                // Always jumps to page 1, not to the next page, and only when there is more than
                // one page. With a single item, size-1 is 0 and the pager does not move.
                if (currentPage < diagnosisItems.size() -1) {
                    pager.setCurrentItem(1, true);
                    updateIndexText();
                }

                if (mediaPlayer != null) {
                    // Uses the same auto-start rule as the page listener, so tapping next may also
                    // start the music.
                    if (SilentModeChecker.isSilentMode(this) && !mediaPlayer.isPlaying()) {
                        checkStoragePermission();
                    }
                }

                break;
            case R.id.diaExpContentMusicBt:
                // This branch does not check for null, so it relies on the player still being
                // alive, which holds until onDestroy.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    // Remembers where playback was paused so that the next tap resumes from that
                    // point.
                    playbackPosition = mediaPlayer.getCurrentPosition();

                    musicButton.setBackgroundResource(R.drawable.sound_1);
                } else {

                    // Zero means no earlier pause, so playback starts from scratch through the
                    // permission check.
                    if (playbackPosition == 0) {
                        checkStoragePermission();
                    } else {
                        mediaPlayer.seekTo(playbackPosition);
                        mediaPlayer.start();

                        musicButton.setBackgroundResource(R.drawable.sound);
                    }
                }
                break;
        }
    }

    /**
     * getItem returns the fragment instances stored in diagnosisItems instead of creating new
     * ones, and getCount follows the list size. Any change to the list must be followed by
     * notifyDataSetChanged.
     */
    private class DiagnosisPagerAdapter extends FragmentPagerAdapter {
        public DiagnosisPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return diagnosisItems.get(position);
        }

        @Override
        public int getCount() {
            return diagnosisItems.size();
        }
    }

    // diagnosis result
    public void loadDiagnosisResults() {

        // The overlay blocks touches until either the result Runnable or errorListener hides it.
        loadingLayout.setVisibility(View.VISIBLE);
        String apiUrl  = AppConfig.getApiUrl() + "/v1/members/diagnoses/results/detail";
        // %1$s formats the int as a decimal string, so dayNum 2 gives ".../detail?day_num=2".
        String url = String.format(apiUrl + "?day_num=%1$s", dayNum);

        Request<DailyPoetryResponse> request = new LegacyUrlRequest(this, url, new DiagnosisResultListener(),
                errorListener, null);
        // Both the retry policy and the shared queue come from the app's own volley helpers.
        request.setRetryPolicy(new CustomRetryPolicy());
        requestQueue.add(request);
    }

    /**
     * Moves the work onto the UI thread with runOnUiThread, because it changes views, the
     * adapter's list and the loading overlay.
     */
    private class DiagnosisResultListener extends AbstractCustomSuccessListener<DailyPoetryResponse> {
        @Override
        protected void handleResponse(DailyPoetryResponse response) {
            final DailyPoetryResponse resp = response;
            runOnUiThread((new Runnable() {

                // The Runnable carries its own copy of the response; withResponse stores it and
                // returns the Runnable so that it can be passed inline.
                DailyPoetryResponse response;
                public Runnable withResponse(DailyPoetryResponse resp) {
                    response = resp;
                    return this;
                }

                @Override
                public void run() {

                    if (response != null) {
                        // "y" in any case marks a server error. Its message is shown and the pages
                        // stay as they were.
                        if (response.errYn.equalsIgnoreCase("y")) {
                            Toast.makeText(SelfDiagnosisExpActivity.this, response.errMsg, Toast.LENGTH_SHORT).show();
                        } else {

                            // Clearing first means a repeated load replaces the pages instead of
                            // adding to them.
                            diagnosisItems.clear();

                            // Closing text that names the finished day (dayNum) and the next day
                            // (dayNum+1).
                            String contents = (dayNum) + "일차 여행일지를 모두 읽으셨습니다.\n" +
                                    (dayNum+1) + "일차 여행일지는 다음날 0시에 제공됩니다.";
                            DiagnosisExpPageFragment fragment = new DiagnosisExpPageFragment();

                            // Each of days 1 to 5 has its own first-page type (0, 2, 3, 5, 6),
                            // then one page per entry in dayResults. Days 1 to 4 end with a type 9
                            // closing page. Any other dayNum leaves the list empty.
                            if (dayNum == 1) {      // end day 1
                                fragment.setPageData(0, "", "", "");
                                diagnosisItems.add(fragment);

                                for(DailyPoetryResponse.DailyPoetryResult result : response.dayResults) {

                                    DiagnosisExpPageFragment resultFrag = new DiagnosisExpPageFragment();
                                    resultFrag.setPageData(1, "", result.contents, "");
                                    diagnosisItems.add(resultFrag);
                                }

                                DiagnosisExpPageFragment otherFrag = new DiagnosisExpPageFragment();
                                otherFrag.setPageData(9, "나를 찾아서", contents, "");
                                diagnosisItems.add(otherFrag);

                                pagerAdapter.notifyDataSetChanged();

                            } else if (dayNum == 2) {

                                fragment.setPageData(2, "", "", "");
                                diagnosisItems.add(fragment);

                                for(DailyPoetryResponse.DailyPoetryResult result : response.dayResults) {
                                    DiagnosisExpPageFragment resultFrag = new DiagnosisExpPageFragment();
                                    resultFrag.setPageData(1, "", result.contents, "");
                                    diagnosisItems.add(resultFrag);
                                }

                                DiagnosisExpPageFragment otherFrag = new DiagnosisExpPageFragment();
                                otherFrag.setPageData(9, "나를 찾아서", contents, "");
                                diagnosisItems.add(otherFrag);

                                pagerAdapter.notifyDataSetChanged();

                            } else if (dayNum == 3) {

                                fragment.setPageData(3, "", "", "");
                                diagnosisItems.add(fragment);

                                for(DailyPoetryResponse.DailyPoetryResult result : response.dayResults) {
                                    DiagnosisExpPageFragment resultFrag = new DiagnosisExpPageFragment();
                                    // Only day 3 uses type 4 and also passes each result's title.
                                    resultFrag.setPageData(4, result.title, result.contents, "");
                                    diagnosisItems.add(resultFrag);
                                }

                                DiagnosisExpPageFragment otherFrag = new DiagnosisExpPageFragment();
                                otherFrag.setPageData(9, "나를 찾아서", contents, "");
                                diagnosisItems.add(otherFrag);

                                pagerAdapter.notifyDataSetChanged();

                            } else if (dayNum == 4) {
                                fragment.setPageData(5, "", "", "");
                                diagnosisItems.add(fragment);

                                for(DailyPoetryResponse.DailyPoetryResult result : response.dayResults) {
                                    DiagnosisExpPageFragment resultFrag = new DiagnosisExpPageFragment();
                                    resultFrag.setPageData(1, "", result.contents, "");
                                    diagnosisItems.add(resultFrag);
                                }

                                // Day 4 adds a line with the user's nickname from UserProperties
                                // to the closing text.
                                contents += "\n" + (dayNum+1) + "일차 여행일지에는 '" + UserProperties.getNickname(SelfDiagnosisExpActivity.this) + "'님을 위한\n" +
                                        "특별한 선물이 포함되어 있습니다.";
                                DiagnosisExpPageFragment otherFrag = new DiagnosisExpPageFragment();
                                otherFrag.setPageData(9, "나를 찾아서", contents, "");
                                diagnosisItems.add(otherFrag);

                                pagerAdapter.notifyDataSetChanged();
                            } else if (dayNum == 5) {

                                fragment.setPageData(6, "", "", "");
                                diagnosisItems.add(fragment);

                                for(DailyPoetryResponse.DailyPoetryResult result : response.dayResults) {
                                    DiagnosisExpPageFragment resultFrag = new DiagnosisExpPageFragment();
                                    resultFrag.setPageData(1, "", result.contents, "");
                                    diagnosisItems.add(resultFrag);
                                }

                                // Day 5 has no type 9 closing page; it ends with a type 7 page and
                                // then a type 8 page.
                                DiagnosisExpPageFragment middleGiftPage = new DiagnosisExpPageFragment();
                                middleGiftPage.setPageData(7, "", "", "");
                                diagnosisItems.add(middleGiftPage);

                                DiagnosisExpPageFragment giftPage = new DiagnosisExpPageFragment();
                                // Only the type 8 page receives the response's poetryUrl.
                                giftPage.setPageData(8, "", "", response.poetryUrl);
                                diagnosisItems.add(giftPage);

                                pagerAdapter.notifyDataSetChanged();
                            }

                            // For example, day 1 with 3 results gives 1+3+1 = 5 items, and on page
                            // 0 the text reads "0/4".
                            updateIndexText();
                        }
                    }

                    // The overlay is hidden whether the response was null, an error, or rebuilt
                    // the pages.
                    loadingLayout.setVisibility(View.GONE);
                }
            }).withResponse(resp));
        }
    }

    /**
     * Shared by the result request. It runs the base handling, hides the overlay, and shows a
     * generic connection error.
     */
    private ApiErrorListener errorListener = new ApiErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            loadingLayout.setVisibility(View.GONE);
            Toast.makeText(SelfDiagnosisExpActivity.this, R.string.connection_error, Toast.LENGTH_SHORT).show();
        }
    };

    public void downloadBgm() {

        // Swaps the music button for a spinner. The receiver or either BGM listener swaps them
        // back.
        bgmProgress.setVisibility(View.VISIBLE);
        musicButton.setVisibility(View.GONE);

        // Same name stem that hasBgmFile looks for, for example "finding-me-day-5".
        String bgmUserName = "finding-me-day-" + String.valueOf(dayNum);

        BgmRequest.BgmQuery query = new BgmRequest.BgmQuery();
        query.setUserName(bgmUserName);
        Request request = BgmRequest.newBgmRequest(this, query,
                new SelfDiagnosisExpActivity.BgmDownloadSuccessListener(),
                new SelfDiagnosisExpActivity.BgmDownloadErrorListener());
        request.setRetryPolicy(new CustomRetryPolicy());
        requestQueue.add(request);
    }

    /**
     * Reads the server's track list on the UI thread and hands the first track's URL to
     * DownloadManager.
     */
    private class BgmDownloadSuccessListener extends AbstractCustomSuccessListener<BgmListResponse> {

        @Override
        protected void handleResponse(BgmListResponse response) throws BreakException {

            final BgmListResponse resp = response;

            runOnUiThread((new Runnable() {

                BgmListResponse response;
                public Runnable withResponse(BgmListResponse resp) {
                    response = resp;
                    return this;
                }

                @Override
                public void run() {

                    if (response == null) {
                        return;
                    }

                    if (response.errors != null && response.errors.size() > 0) {
                        // Only the first error message is shown, and the spinner is swapped back
                        // for the button.
                        Toast.makeText(SelfDiagnosisExpActivity.this, response.errors.get(0).getMessage(), Toast.LENGTH_SHORT).show();
                        bgmProgress.setVisibility(View.GONE);
                        musicButton.setVisibility(View.VISIBLE);
                        return;
                    }

                    // An empty or missing track list restores the button without downloading
                    // anything.
                    if (response.bgms == null || response.bgms.size() <= 0) {
                        bgmProgress.setVisibility(View.GONE);
                        musicButton.setVisibility(View.VISIBLE);
                        return;
                    }

                    // Only the first track is used, even when the list holds more.
                    Uri srcUri = Uri.parse(response.bgms.get(0).url);

                    // The local name is the URL's last path segment. For example,
                    // ".../tracks/finding-me-day-2.mp3" is saved as finding-me-day-2.mp3, which
                    // hasBgmFile can then find.
                    String filename = srcUri.getLastPathSegment();
                    Uri outUri = Uri.fromFile(new File(getBgmDirectory(getApplication()), filename));

                    // The spinner stays visible until DownloadCompleteReceiver reports the result.
                    enqueueDownload(srcUri, outUri);

                }
            }).withResponse(resp));
        }
    }

    /**
     * Runs the base handling, then restores the music button so the user can try again.
     */
    private class BgmDownloadErrorListener extends ApiErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);

            bgmProgress.setVisibility(View.GONE);
            musicButton.setVisibility(View.VISIBLE);
        }
    }


    // plays the day's bgm once storage permission is granted
    private void checkStoragePermission() {
        // When permission is already granted, playback starts now. Otherwise the request goes out,
        // and onRequestPermissionsResult plays only if the permission is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestStoragePermission();
        } else {
            playBgmForDay();
        }
    }

    private void requestStoragePermission() {
        // Both branches send the same request with code 0; no rationale is shown before asking.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 0) {
            // grantResults may be empty if the request was interrupted, so its length is checked
            // before reading the first entry.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // permission granted.
                playBgmForDay();
            } else {
                Toast.makeText(SelfDiagnosisExpActivity.this, getResources().getString(R.string.permission_denied),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends a compatibility request using the app id constant and the device's OS name. The
     * request goes to the same shared queue, taken again from RequestQueueHolder.
     */
    private void fetchSettings() {

        CheckCompatibilityRequest.CheckCompatibilityParams params = new CheckCompatibilityRequest.CheckCompatibilityParams();
        params.setAppId(AppConfig.PLATFORM_IOS);
        params.setOs(DeviceInfo.osName);

        Request request = CheckCompatibilityRequest
                .createCheckCompatibilityRequest(this, params, new DiagnosisFlagListener(), new DiagnosisSettingsErrorListener());

        request.setRetryPolicy(new CustomRetryPolicy());
        RequestQueueHolder.getInstance(this).getRequestQueue().add(request);
    }

    /**
     * Adds nothing to the base handling, so a failed request leaves sFlagSet unchanged.
     */
    private class DiagnosisSettingsErrorListener extends ApiErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
        }
    }

    /**
     * Sets sFlagSet only when the response has no errors and has a non-null latest; a null
     * response does nothing.
     */
    private class DiagnosisFlagListener extends AbstractCustomSuccessListener<AppVersionResponse> {
        @Override
        protected void handleResponse(AppVersionResponse response) {

            if (response != null) {
                if (response.errors != null && response.errors.size() > 0) {
                    Toast.makeText(SelfDiagnosisExpActivity.this, response.errors.get(0).getMessage(),
                            Toast.LENGTH_SHORT).show();
                } else if (response.latest != null) {
                    sFlagSet = true;
                }
            }
        }

    }

}
