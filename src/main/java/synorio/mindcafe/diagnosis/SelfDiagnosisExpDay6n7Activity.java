/*
 * Runs day 6 and day 7 of a self-diagnosis flow in one screen, with `dayNum` choosing which views
 * and rules apply. On start it fetches the day's questions from the server. It then steps through
 * an intro page (0), three question pages (1–3) and a result list (4), all driven by
 * `currentPage`. Answers live in the shared `questions` list, which the result adapter, the page
 * views, local saving to SQLite and SharedPreferences, and server submission all read and write.
 * Background music is played from a local mp3 when one exists; otherwise a music list is
 * requested, the first track is handed to DownloadManager, and a receiver starts playback once the
 * download finishes.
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
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import synorio.mindcafe.R;
import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.model.DiagnosisQuestion;
import synorio.mindcafe.ui.view.BaseActivity;
import synorio.mindcafe.util.FileExtensionUtils;
import synorio.mindcafe.util.SilentModeChecker;
import synorio.mindcafe.volley.AbstractCustomSuccessListener;
import synorio.mindcafe.volley.ApiErrorListener;
import synorio.mindcafe.volley.policy.CustomRetryPolicy;
import synorio.mindcafe.volley.queue.RequestQueueHolder;
import synorio.mindcafe.volley.request.BgmRequest;
import synorio.mindcafe.volley.request.DiagnosisDetailRequest;
import synorio.mindcafe.volley.request.LegacyUrlRequest;
import synorio.mindcafe.volley.response.BgmListResponse;
import synorio.mindcafe.volley.response.DailyPoetryResponse;
import synorio.mindcafe.volley.response.ErrorStatusResponse;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Each button click and each network callback changes `currentPage` and then calls the day's page
 * method, which shows and hides the views for that page.
 */
public class SelfDiagnosisExpDay6n7Activity extends BaseActivity implements View.OnClickListener {

    ImageView musicButton;
    ImageView saveButton;
    ImageView introNextButton;
    ImageView modifyButton;
    ImageView rowNextButton;
    ImageView rowPreButton;
    ImageView day7NextButton;
    ImageView day7PreButton;

    TextView indexText;
    TextView introTitleText;
    TextView introSubtitleText;
    TextView introContentText;
    TextView day7QuestionText;
    EditText day7AnswerEdit;

    ScrollView scrollView;
    ListView resultListView;
    RelativeLayout loadingLayout;
    RelativeLayout introLayout;
    RelativeLayout day7QuestionLayout;
    ProgressBar progressBar;

    // Request queue for the requests
    RequestQueue requestQueue;
    QuestionAdapter questionAdapter;

    MediaPlayer mediaPlayer;
    /**
     * Set only when the music is paused; while it is 0 the music button treats playback as never
     * started and goes through the permission check to start it fresh.
     */
    int playbackPosition;
    /**
     * Read from the launching intent and 6 when absent; only 6 and 7 have page, save and click
     * handling.
     */
    int dayNum;

    /**
     * 0 is the intro, 1 to 3 are question pages and 4 is the result list; the page methods do
     * nothing for other values.
     */
    int currentPage;
    /**
     * Set when the server returned questions and no local page was stored, so the intro's next
     * button jumps straight to the result page.
     */
    boolean hasSavedPage = false;
    /**
     * One toast instance is reused by every answer field's 40-character check.
     */
    Toast dayAlertToast;

    BroadcastReceiver downloadReceiver;
    /**
     * Only the most recently enqueued download is tracked; the receiver ignores completions with
     * any other id.
     */
    long downloadId;

    /**
     * Filled by the result listener; it also backs the adapter, so any change here appears in the
     * result list after notifyDataSetChanged.
     */
    ArrayList<DiagnosisQuestion> questions = new ArrayList<>();
    /**
     * Day 6 shows ten questions per page; slot i of these two lists holds question (currentPage -
     * 1) * 10 + i.
     */
    ArrayList<TextView> questionTextViews = new ArrayList<>();
    ArrayList<EditText> answerEdits = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Entry animation, matched by the exit animation in finish.
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
        setContentView(R.layout.self_diagnosis_exp_type2);

        loadingLayout = (RelativeLayout) findViewById(R.id.loadingBarLayout);
        day7QuestionLayout = (RelativeLayout) findViewById(R.id.diaExpDay7QuestionLayout);
        day7QuestionText = (TextView) findViewById(R.id.diaExpDay7Question_text_view);
        day7AnswerEdit = (EditText) findViewById(R.id.diaExpDay7ContentEt);
        day7NextButton = (ImageView) findViewById(R.id.diaExpDay7NextBt2);
        day7PreButton = (ImageView) findViewById(R.id.diaExpDay7PreBt2);
        introLayout = (RelativeLayout) findViewById(R.id.diaExpIntroLayout);
        introTitleText = (TextView) findViewById(R.id.diaExpIntroTitle_text_view);
        introSubtitleText = (TextView) findViewById(R.id.diaExpIntroSubtitle_text_view);
        introContentText = (TextView) findViewById(R.id.diaExpIntroContent_text_view);
        musicButton = (ImageView) findViewById(R.id.diaExpContentMusicBt);
        saveButton = (ImageView) findViewById(R.id.diaExpContentSaveBt);
        introNextButton = (ImageView) findViewById(R.id.diaExpIntroNextBt);
        modifyButton = (ImageView) findViewById(R.id.diaExpContentModifyBt);
        indexText = (TextView) findViewById(R.id.diaExpContentIndex_text_view);
        scrollView = (ScrollView) findViewById(R.id.diaExpSv);
        rowNextButton = (ImageView) findViewById(R.id.rowDiaNextBt);
        rowPreButton = (ImageView) findViewById(R.id.rowDiaPreBt);
        resultListView = (ListView) findViewById(R.id.diaExpResultLv);
        progressBar = (ProgressBar) findViewById(R.id.bgmProgressBar);

        // Besides binding views, this starts the question request, so the click listeners below
        // are attached while that request is in flight.
        initViews();

        musicButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        introNextButton.setOnClickListener(this);
        rowNextButton.setOnClickListener(this);
        rowPreButton.setOnClickListener(this);
        modifyButton.setOnClickListener(this);
        day7NextButton.setOnClickListener(this);
        day7PreButton.setOnClickListener(this);
        // An empty listener makes the loading overlay consume taps, so the views beneath it can't
        // be pressed while a request runs.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // The receiver is registered here so that downloads started by playBgm are heard while
        // this activity exists; onDestroy unregisters it.
        if(downloadReceiver == null) {
            downloadReceiver = new DownloadCompleteReceiver();
        }
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Registered on every create and unregistered in onDestroy, so each registration has a
        // matching unregister.
        registerReceiver(downloadReceiver, intentFilter);
    }

    private void initViews() {
        // Shared application-wide queue; it is used for both the question requests and the music
        // list request.
        requestQueue = RequestQueueHolder.getInstance(getApplicationContext()).getRequestQueue();

        currentPage = 0;
        // Any value other than 6 or 7 loads data but shows no page, because the page methods only
        // branch on those two days.
        dayNum = getIntent().getIntExtra("dayNum", 6);

        // The adapter is built over the `questions` list itself, not a copy, so
        // `questions.clear()` and `add` in the listener change what it shows.
        questionAdapter = new QuestionAdapter(this);
        resultListView.setAdapter(questionAdapter);

        // One player is created per activity; playBgm resets it before each new source, and
        // onDestroy releases it.
        mediaPlayer = new MediaPlayer();
        questionTextViews.clear();
        answerEdits.clear();

        // The order of these ten adds fixes which slot shows which question in the page
        // arithmetic, so the two lists must stay in the same order.
        questionTextViews.add((TextView) findViewById(R.id.rowDiaQuestion_text_view1));
        questionTextViews.add((TextView) findViewById(R.id.rowDiaQuestion_text_view2));
        questionTextViews.add((TextView) findViewById(R.id.rowDiaQuestion_text_view3));
        questionTextViews.add((TextView) findViewById(R.id.rowDiaQuestion_text_view4));
        questionTextViews.add((TextView) findViewById(R.id.rowDiaQuestion_text_view5));
        questionTextViews.add((TextView) findViewById(R.id.rowDiaQuestion_text_view6));
        questionTextViews.add((TextView) findViewById(R.id.rowDiaQuestion_text_view7));
        questionTextViews.add((TextView) findViewById(R.id.rowDiaQuestion_text_view8));
        questionTextViews.add((TextView) findViewById(R.id.rowDiaQuestion_text_view9));
        questionTextViews.add((TextView) findViewById(R.id.rowDiaQuestion_text_view10));

        answerEdits.add((EditText) findViewById(R.id.rowDiaAnswerEt1));
        answerEdits.add((EditText) findViewById(R.id.rowDiaAnswerEt2));
        answerEdits.add((EditText) findViewById(R.id.rowDiaAnswerEt3));
        answerEdits.add((EditText) findViewById(R.id.rowDiaAnswerEt4));
        answerEdits.add((EditText) findViewById(R.id.rowDiaAnswerEt5));
        answerEdits.add((EditText) findViewById(R.id.rowDiaAnswerEt6));
        answerEdits.add((EditText) findViewById(R.id.rowDiaAnswerEt7));
        answerEdits.add((EditText) findViewById(R.id.rowDiaAnswerEt8));
        answerEdits.add((EditText) findViewById(R.id.rowDiaAnswerEt9));
        answerEdits.add((EditText) findViewById(R.id.rowDiaAnswerEt10));

        dayAlertToast = Toast.makeText(this, R.string.dia_day6_answer_alert, Toast.LENGTH_SHORT);

        for(int i = 0; i < answerEdits.size(); i++) {
            // Copied into a final local so each watcher edits its own field.
            final int index = i;
            answerEdits.get(i).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String currentString = editable.toString();
                    // Example: typing a 41st character truncates the text to its first 40 and
                    // shows the alert; setText fires this watcher again, but the length is then
                    // 40, so it doesn't repeat.
                    if(currentString.length() > 40) {
                        dayAlertToast.show();
                        answerEdits.get(index).setText(currentString.substring(0, 40));
                        // setText moves the cursor, so it is put back at the end of the text so
                        // typing continues there.
                        answerEdits.get(index).setSelection(answerEdits.get(index).length());
                    }
                }
            });
        }

        // Mode 0 fetches the day's questions; the result listener then fills `questions` and shows
        // the first page.
        loadResults(0);
    }

    /**
     * Creates the music folder if needed and queues the download; the stored id lets
     * DownloadCompleteReceiver tell this download from others.
     */
    public void enqueueDownload(Uri sourceUri, Uri targetUri) {

        File destinationDir;
        destinationDir = getBgmDirectory(getApplication());
        if (!destinationDir.isDirectory()) {
            destinationDir.mkdirs();
        }

        DownloadManager mgr = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(sourceUri);

        // The download shows in the system downloads list and with a notification while it runs.
        request.setVisibleInDownloadsUi(true);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setDestinationUri(targetUri);
        // Overwrites any earlier id, so if a second download is queued, only the later one
        // triggers playback.
        downloadId = mgr.enqueue(request);
    }

    /**
     * Get a directory for saving bgm list.
     * This directory is private to the app.
     *
     * @param context The {@link Application} to use
     * @return A directory for saving bgm list.
     */
    public File getBgmDirectory(Application context) {
        File dirs;
        // Both branches resolve a "bgms" subfolder of the app's external files area; only the type
        // argument passed to getExternalFilesDir differs by API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dirs = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "bgms");
        } else {
            dirs = new File(this.getExternalFilesDir(Environment.getExternalStorageDirectory() + "/Documents"), "bgms");
        }
        return dirs;
    }


    /**
     * It returns whole bgm files.
     *
     * @return The files of the bgm directory, or null if it is not a directory.
     */
    public File[] listBgmFiles() {
        // Builds the same folder path as getBgmDirectory, using this activity instead of the
        // Application for the KitKat-and-later branch.
        File dirs;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dirs = new File(this.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "bgms");
        } else {
            dirs = new File(this.getExternalFilesDir(Environment.getExternalStorageDirectory() + "/Documents"), "bgms");
        }
        if (dirs.isDirectory()) {
            dirs.mkdir();
        }
        // File.listFiles returns null when the path is not a directory.
        return dirs.listFiles();
    }

    /**
     * True only for an existing regular file whose extension is "mp3" in any letter case; a null
     * file gives false.
     */
    private boolean isMp3File(File file) {
        return file != null && file.isFile() && "mp3".equalsIgnoreCase(FileExtensionUtils.getFileExtension(file.getName()));
    }

    /**
     * Checks for the exact name finding-me-day-<dayNum>.mp3; for day 7 that is
     * finding-me-day-7.mp3 in the bgms folder.
     */
    public boolean hasBgmFile() {
        File dirs;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dirs = new File(this.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "bgms");
        } else {
            dirs = new File(this.getExternalFilesDir(Environment.getExternalStorageDirectory() + "/Documents"), "bgms");
        }
        if (dirs.exists() && dirs.isDirectory()) {
            // The existence of this file decides between local playback and a download in playBgm.
            File bgmFile = new File(dirs, "finding-me-day-" + dayNum + ".mp3");
            return bgmFile.exists();
        } else {
            return false;
        }
    }

    /**
     * With the day's file present, plays the mp3 whose name ends in the day digit; otherwise
     * starts downloadBgm, and DownloadCompleteReceiver calls back into this method when the file
     * lands.
     */
    public void playBgm() {

        if (hasBgmFile()) {
            File[] files = listBgmFiles();
            for (File f : files) {
                if (isMp3File(f)) {
                    // bgm name should be "finding-me-day-x.mp3" (x = dayNum)
                    String num = f.getAbsolutePath().substring(f.getAbsolutePath().length() - 5, f.getAbsolutePath().length() - 4);
                    if (String.valueOf(dayNum).equalsIgnoreCase(num)) {
                        try {
                            // Reset returns the player to its idle state so a new data source can
                            // be set on a player that already played.
                            mediaPlayer.reset();
                            mediaPlayer.setLooping(true);
                            mediaPlayer.setDataSource(f.getAbsolutePath());
                            // prepare() is synchronous, so start() can follow at once.
                            mediaPlayer.prepare();
                            mediaPlayer.start();
                            // This drawable marks the playing state; the music-button click
                            // switches to the other one when paused.
                            musicButton.setBackgroundResource(R.drawable.sound);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (NullPointerException npe) {
                            npe.printStackTrace();
                        }
                    }
                }
            }
        } else {
            downloadBgm();
        }
    }

    private class DownloadCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing id reads as 0, which won't match a real enqueued id.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            if (id != downloadId) {
                return;
            }
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(DOWNLOAD_SERVICE);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(id);
            // Looks up the finished download's status and local path by its id.
            Cursor c = downloadManager.query(query);
            // If the query returns no row, only the cursor is closed and the views are left as
            // they are.
            if (c.moveToFirst()) {
                int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                // Failed or unfinished downloads end here and bring the music button back.
                if (DownloadManager.STATUS_SUCCESSFUL != c.getInt(columnIndex)) {
                    c.close();
                    progressBar.setVisibility(View.GONE);
                    musicButton.setVisibility(View.VISIBLE);
                    return;
                }
                int uriIndex = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                String downloadedUri = c.getString(uriIndex);
                // playBgm rescans the folder, so the new file is played only if hasBgmFile now
                // finds the day's name and the file's last digit matches dayNum.
                playBgm();
                progressBar.setVisibility(View.GONE);
                musicButton.setVisibility(View.VISIBLE);
            }
            c.close();
        }
    }

    /**
     * It downloads the bgm.
     */
    public void downloadBgm() {
        // The progress bar replaces the music button until the receiver, the list listener or the
        // error listener swaps them back.
        progressBar.setVisibility(View.VISIBLE);
        musicButton.setVisibility(View.GONE);
        BgmRequest.BgmQuery query = new BgmRequest.BgmQuery();
        // The query's user-name field carries the base name of the day's track, e.g.
        // "finding-me-day-6".
        query.setUserName("finding-me-day-" + dayNum);

        Request request = BgmRequest.newBgmRequest(this, query,
                new BgmResponseListener(), new BgmDownloadErrorListener());

        request.setRetryPolicy(new CustomRetryPolicy());
        requestQueue.add(request);
    }

    /**
     * Overwrites each question's answer with the locally saved text. It runs only after
     * saveAnswers has stored a positive page, and that same save also creates the table.
     */
    private void loadSavedAnswers() {
        SQLiteDatabase db = openOrCreateDatabase("sqlist_save.db", Context.MODE_PRIVATE, null);
        // Music startup runs here, before the answers are read, as a side effect of loading saved
        // answers.
        checkStoragePermissionAndPlay();
        if(dayNum == 6) {
            for(int i = 0; i < questions.size(); i++) {
                // A question with no stored row keeps the answer sent by the server, because the
                // while loop never runs.
                Cursor cursor = db.rawQuery("SELECT * FROM question_data WHERE q_id=?", new String[]{String.valueOf(questions.get(i).questionId)});
                cursor.moveToFirst();

                while(!cursor.isAfterLast()) {
                    // Column 9 is a_text in the table layout created by saveAnswers (_id, day_num,
                    // queIndex, type, title, content, q_id, q_text, a_hint, a_text). If several
                    // rows share a q_id, the last one read wins.
                    questions.get(i).answerText = cursor.getString(9);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } else if(dayNum == 7) {
            for(int i = 0; i < questions.size(); i++) {
                Cursor cursor = db.rawQuery("SELECT * FROM question_data WHERE q_id=?", new String[]{String.valueOf(questions.get(i).questionId)});
                cursor.moveToFirst();

                while(!cursor.isAfterLast()) {
                    questions.get(i).answerText = cursor.getString(9);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }
        db.close();
    }

    /**
     * Plays at once when WRITE_EXTERNAL_STORAGE is already granted; otherwise asks for it, and
     * onRequestPermissionsResult plays the music if it is granted.
     */
    private void checkStoragePermissionAndPlay() {

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            requestStoragePermission();

        } else {
            playBgm();
        }
    }

    /**
     * Request storage permission from the user.
     */
    private void requestStoragePermission() {
        // Permission has not been granted yet. Request it directly.
        final String[] PERMISSIONS_STORAGE = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Request code 0 is the value onRequestPermissionsResult checks for.
        final int REQUEST_EXTERNAL_STORAGE = 0;
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        } else {

            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }

    /**
     * Saves the current page and every question's answer. The page value is what the result
     * listener later checks to decide whether to restore these answers.
     */
    private void saveAnswers() {
        SharedPreferences pref = getSharedPreferences("localSave", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // The "page" key is not keyed by day, so days 6 and 7 share it.
        editor.putInt("page", currentPage);
        // commit() writes synchronously, so the value is stored before the database work below.
        editor.commit();

        SQLiteDatabase db = openOrCreateDatabase("sqlist_save.db", Context.MODE_PRIVATE, null);
        // The column order here fixes index 9 as a_text for loadSavedAnswers.
        db.execSQL("CREATE TABLE IF NOT EXISTS question_data(_id INTEGER PRIMARY KEY AUTOINCREMENT,day_num TEXT,queIndex TEXT,type TEXT,title TEXT,content TEXT,q_id TEXT,q_text TEXT,a_hint TEXT,a_text TEXT);");

        if(dayNum == 6) {
            // The row count is read once before the loop, so one call either inserts every
            // question or updates every one. Example: the first day-6 save sees 0 rows and inserts
            // all questions; once 30 rows exist, later saves update by q_id.
            Cursor cursor = db.rawQuery("SELECT * FROM question_data WHERE day_num='6'", null);
            for(int i = 0; i < questions.size(); i++) {
                if(cursor.getCount() < 30) {
                    String value = questions.get(i).answerText;
                    // Placeholders bind in order: index, type, title, content, questionId,
                    // questionText, answerHint and the answer; the day value is fixed in the SQL
                    // text.
                    db.execSQL("INSERT INTO question_data (day_num, queIndex, type, title, content, q_id, q_text, a_hint, a_text) VALUES ('6',?,?,?,?,?,?,?,?);", new Object[]{questions.get(i).index, questions.get(i).type, questions.get(i).title, questions.get(i).content, questions.get(i).questionId, questions.get(i).questionText, questions.get(i).answerHint, value});
                } else {
                    String value = questions.get(i).answerText;
                    // The update matches on q_id alone, without the day number.
                    db.execSQL("UPDATE question_data SET a_text = ? WHERE q_id = ?;", new Object[]{value, questions.get(i).questionId});
                }
            }
            cursor.close();
        } else if(dayNum == 7) {
            Cursor cursor = db.rawQuery("SELECT * FROM question_data WHERE day_num='7'", null);
            for(int i = 0; i < questions.size(); i++) {
                // Day 7 uses a limit of 3, one row per question page, against 30 for day 6's three
                // pages of ten.
                if(cursor.getCount() < 3) {
                    String value = questions.get(i).answerText;
                    db.execSQL("INSERT INTO question_data (day_num, queIndex, type, title, content, q_id, q_text, a_hint, a_text) VALUES ('7',?,?,?,?,?,?,?,?);", new Object[]{questions.get(i).index, questions.get(i).type, questions.get(i).title, questions.get(i).content, questions.get(i).questionId, questions.get(i).questionText, questions.get(i).answerHint, value});
                } else {
                    String value = questions.get(i).answerText;
                    db.execSQL("UPDATE question_data SET a_text = ? WHERE q_id = ?;", new Object[]{value, questions.get(i).questionId});
                }
            }
            cursor.close();
        }

        db.close();

        Toast.makeText(this, R.string.diagnosis_save_alert, Toast.LENGTH_SHORT).show();
    }

    /**
     * Each case sets what page differs from the others. Pages 1 to 3 pass the visibility changes
     * to showDay6Questions and only change the two arrow buttons here.
     */
    private void showDay6Page() {
        switch (currentPage) {
            case 0:
                introLayout.setVisibility(View.VISIBLE);
                introNextButton.setVisibility(View.VISIBLE);
                indexText.setVisibility(View.INVISIBLE);
                rowNextButton.setVisibility(View.INVISIBLE);
                rowPreButton.setVisibility(View.INVISIBLE);
                musicButton.setVisibility(View.INVISIBLE);
                saveButton.setVisibility(View.INVISIBLE);
                scrollView.setVisibility(View.INVISIBLE);
                resultListView.setVisibility(View.INVISIBLE);
                modifyButton.setVisibility(View.INVISIBLE);
                // Sets the day's intro title, subtitle and body text, shown until the intro's next
                // button is pressed.
                introTitleText.setText("6 일차");
                introSubtitleText.setText("나를 채우다");
                introContentText.setText("‘나를 채우다’의 결과는\n" +
                        "저희가 해석해드리지 않습니다.\n" +
                        "\n" +
                        "우리에게는 평소에 시간을 두고 진중하게\n" +
                        "생각해보지 않았던 무의식의 세계가 있습니다.\n" +
                        "'나를 채우다'는 무의식의 세계를 자연스럽게\n" +
                        "드러내어 스스로를 돌아 볼 수 있는 시간입니다.\n" +
                        "그 동안 모른 척 무시하고 지나쳤던 내 마음속\n" +
                        "곪아있는 상처를 발견할 수도 있을 것입니다. \n" +
                        "빈 칸에 자연스럽게 떠오르는 생각을 적어 문장을 완성시켜 보세요.");
                break;
            case 1:
            case 2:
                // From page 1 the back button is visible, and pressing it there returns to the
                // intro at page 0.
                rowPreButton.setVisibility(View.VISIBLE);
                rowNextButton.setBackgroundResource(R.drawable.draw_next_11);
                showDay6Questions();
                break;
            case 3:
                // Page 3 gets a different next-button image because pressing next there submits
                // instead of advancing.
                rowNextButton.setBackgroundResource(R.drawable.draw_jagajindan_6next_4);
                showDay6Questions();
                break;
            case 4:
                introLayout.setVisibility(View.INVISIBLE);
                introNextButton.setVisibility(View.INVISIBLE);
                indexText.setVisibility(View.INVISIBLE);
                rowNextButton.setVisibility(View.INVISIBLE);
                rowPreButton.setVisibility(View.INVISIBLE);
                musicButton.setVisibility(View.VISIBLE);
                saveButton.setVisibility(View.INVISIBLE);
                scrollView.setVisibility(View.INVISIBLE);
                resultListView.setVisibility(View.VISIBLE);
                modifyButton.setVisibility(View.VISIBLE);
                // Rows are built from `questions`, so the result list shows the latest saved or
                // submitted answers.
                questionAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Same page plan as day 6, but it also hides or shows the single-question layout and its own
     * arrow buttons.
     */
    private void showDay7Page() {
        switch (currentPage) {
            case 0:
                introLayout.setVisibility(View.VISIBLE);
                introNextButton.setVisibility(View.VISIBLE);
                indexText.setVisibility(View.INVISIBLE);
                rowNextButton.setVisibility(View.INVISIBLE);
                musicButton.setVisibility(View.INVISIBLE);
                saveButton.setVisibility(View.INVISIBLE);
                scrollView.setVisibility(View.INVISIBLE);
                resultListView.setVisibility(View.INVISIBLE);
                modifyButton.setVisibility(View.INVISIBLE);
                // Day 7 has its own arrow buttons, so the intro must hide them as well as the
                // shared ones.
                day7NextButton.setVisibility(View.INVISIBLE);
                day7PreButton.setVisibility(View.INVISIBLE);
                day7QuestionLayout.setVisibility(View.INVISIBLE);
                introTitleText.setText("7 일차");
                introSubtitleText.setText("나에게 묻고 답하다");
                introContentText.setText("‘나에게 묻고 답하다’는 스스로에 대해 깊게\n" +
                        "생각해 보는 시간입니다. \n" +
                        "오로지 질문에만 집중해서\n" +
                        "내 이야기를 진솔하게 적어주세요. \n" +
                        "\n" +
                        "앞선 6일간의 여행과 더불어 자신을 보다 더\n" +
                        "통합적으로 이해할 수 있는 계기가 될 것입니다.");
                break;
            case 1:
            case 2:
                // Page 1 also shows the back button; going back from it lands on the intro.
                day7PreButton.setVisibility(View.VISIBLE);
                day7NextButton.setBackgroundResource(R.drawable.draw_next_11);
                showDay7Question();
                break;
            case 3:
                day7NextButton.setBackgroundResource(R.drawable.draw_jagajindan_6next_4);
                showDay7Question();
                break;
            case 4:
                introLayout.setVisibility(View.INVISIBLE);
                introNextButton.setVisibility(View.INVISIBLE);
                indexText.setVisibility(View.INVISIBLE);
                rowNextButton.setVisibility(View.INVISIBLE);
                musicButton.setVisibility(View.VISIBLE);
                saveButton.setVisibility(View.INVISIBLE);
                scrollView.setVisibility(View.INVISIBLE);
                resultListView.setVisibility(View.VISIBLE);
                modifyButton.setVisibility(View.VISIBLE);
                day7NextButton.setVisibility(View.INVISIBLE);
                day7PreButton.setVisibility(View.INVISIBLE);
                day7QuestionLayout.setVisibility(View.INVISIBLE);
                // Refreshes the result rows from the answers stored in `questions`.
                questionAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Loads the survey results of the day from the server (mode 0) or submits the answers (mode 1).
     *
     * @param mode Mode of the request
     */
    public void loadResults(int mode) {
        // The overlay is hidden by the success listeners or errorListener; only modes 0 and 1 send
        // a request.
        loadingLayout.setVisibility(View.VISIBLE);

        String url = AppConfig.getApiUrl() + "/v1/members/diagnoses/results/detail";

        if (mode == 0) {
            // Example: with dayNum 7 the URL ends in ".../results/detail?day_num=7".
            url = String.format(url + "?day_num=%1$s", dayNum);

            Request request = new LegacyUrlRequest(
                    this, url, new DiagnosisResultListener(), this.errorListener, null);
            request.setRetryPolicy(new CustomRetryPolicy());
            requestQueue.add(request);
        } else if (mode == 1) {
            // An anonymous subclass overrides getParams so the request body is built from
            // `questions` when the request is sent.
            Request request = new DiagnosisDetailRequest(
                    this, new AnswerSubmitListener(), this.errorListener, null) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Joins "id=answer" pairs with commas, e.g. questions 11 and 12 answered "a"
                    // and "b" give "11=a,12=b". The answer text is appended as it is.
                    StringBuilder requestString = new StringBuilder();
                    for (int i = 0; i < questions.size(); i++) {
                        requestString.append(questions.get(i).questionId + "=" + questions.get(i).answerText);
                        if (i != questions.size() - 1){
                            requestString.append(",");
                        }
                    }
                    Map<String, String> params = new HashMap<>();
                    params.put("day_num", String.valueOf(dayNum));
                    params.put("answer_list", String.valueOf(requestString));
                    return params;
                }
            };

            request.setRetryPolicy(new CustomRetryPolicy());
            requestQueue.add(request);
        }
    }

    /**
     * Feeds the page-4 result list straight from `questions`; the item id is the position.
     */
    class QuestionAdapter extends ArrayAdapter {

        LayoutInflater inflater;

        public QuestionAdapter(Activity activity) {
            super(activity, R.layout.row_dia_question, questions);
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return questions.size();
        }

        @Override
        public Object getItem(int i) {
            return questions.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            View rowView = convertView;
            ViewHolder viewHolder;

            // A new row is inflated only when there is no view to reuse. Both day layouts must
            // contain the same two TextView ids, because one ViewHolder serves both.
            if (rowView == null) {
                if(dayNum == 6) {
                    rowView = inflater.inflate(R.layout.row_dia_question, viewGroup, false);
                } else {
                    rowView = inflater.inflate(R.layout.row_day7_result, viewGroup, false);
                }
                viewHolder = new ViewHolder();
                viewHolder.questionText = (TextView) rowView.findViewById(R.id.rowDiaQuestion_text_view);
                viewHolder.answerText = (TextView) rowView.findViewById(R.id.rowDiaAnswer_text_view);

                // The holder is stored on the row so a reused view skips findViewById.
                rowView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) rowView.getTag();
            }

            // Numbered from 1, e.g. position 0 reads "1. <question>"; the answer is indented by
            // three spaces.
            viewHolder.questionText.setText((i + 1) + ". " + questions.get(i).questionText);
            viewHolder.answerText.setText("   " + questions.get(i).answerText);

            return rowView;
        }
    }

    /**
     * Caches one result row's question and answer views.
     */
    public class ViewHolder {
        public TextView questionText;
        public TextView answerText;
    }

    /**
     * Shows the question page for day 6 and fills its ten slots from the slice of `questions` for
     * the current page.
     */
    public void showDay6Questions() {
        introLayout.setVisibility(View.INVISIBLE);
        introNextButton.setVisibility(View.INVISIBLE);
        indexText.setVisibility(View.VISIBLE);
        rowNextButton.setVisibility(View.VISIBLE);
        musicButton.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.VISIBLE);
        resultListView.setVisibility(View.INVISIBLE);
        modifyButton.setVisibility(View.INVISIBLE);

        // E.g. page 2 reads "2/3".
        indexText.setText(currentPage + "/3");

        try {
            for(int i = 0; i < answerEdits.size(); i++) {
                // Example: page 2, slot 3 gives index 13, labelled "14) ...". Page p covers
                // indices (p-1)*10 to (p-1)*10+9.
                int index = (currentPage-1) * 10 + i;
                String question = (index+1) + ") " + questions.get(index).questionText;
                questionTextViews.get(i).setText(question);
                answerEdits.get(i).setText(questions.get(index).answerText);
            }
        } catch(IndexOutOfBoundsException iobe) {
            Toast.makeText(this, "질문 정보를 가져오는데 실패하였습니다.", Toast.LENGTH_SHORT).show();
        }
        // After the fields are filled, focus moves to the first answer and the scroll resets to
        // the top, so each page starts at its first question.
        answerEdits.get(0).requestFocus();
        scrollView.setScrollY(0);
    }

    /**
     * Day 7 shows one question per page, at index currentPage - 1, e.g. page 1 shows
     * questions.get(0).
     */
    public void showDay7Question() {
        introLayout.setVisibility(View.INVISIBLE);
        introNextButton.setVisibility(View.INVISIBLE);
        indexText.setVisibility(View.VISIBLE);
        rowNextButton.setVisibility(View.INVISIBLE);
        musicButton.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.INVISIBLE);
        resultListView.setVisibility(View.INVISIBLE);
        modifyButton.setVisibility(View.INVISIBLE);
        day7NextButton.setVisibility(View.VISIBLE);
        day7PreButton.setVisibility(View.VISIBLE);
        day7QuestionLayout.setVisibility(View.VISIBLE);

        indexText.setText(currentPage + "/3");

        try {
            day7QuestionText.setText(currentPage + ") " + questions.get(currentPage-1).questionText);
            // The hint comes from answerHint, which the result listener fills from the question
            // detail.
            day7AnswerEdit.setHint(questions.get(currentPage-1).answerHint);
            day7AnswerEdit.setText(questions.get(currentPage-1).answerText);
        } catch(IndexOutOfBoundsException iobe) {
            Toast.makeText(this, "질문 정보를 가져오는데 실패하였습니다.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Exit animation, played after super.finish().
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.diaExpContentSaveBt:
                // Copies the visible fields into `questions` before saving, using the same
                // slot-to-index arithmetic as showDay6Questions.
                if(dayNum == 6) {
                    for(int i = 0; i < answerEdits.size(); i++) {
                        int index = (currentPage-1) * 10 + i;
                        questions.get(index).answerText = answerEdits.get(i).getText().toString().trim();
                    }
                } else if(dayNum == 7) {
                    for(int i = 0; i < questions.size(); i++) {
                        int index = currentPage - 1;
                        questions.get(index).answerText = day7AnswerEdit.getText().toString().trim();
                    }
                }
                saveAnswers();
                break;
            case R.id.diaExpIntroNextBt:
                // When the server already had answers and nothing was saved locally, the intro
                // leads straight to the result page.
                if(hasSavedPage) {
                    //Go to result page
                    currentPage = 4;
                } else {
                    currentPage++;
                }

                if(dayNum == 6) {
                    showDay6Page();
                } else if(dayNum == 7) {
                    showDay7Page();
                }

                // Music starts here only if the player exists, SilentModeChecker.isSilentMode
                // returns true and nothing is already playing.
                if (mediaPlayer != null && SilentModeChecker.isSilentMode(this) && !mediaPlayer.isPlaying()) {
                    checkStoragePermissionAndPlay();
                }
                break;
            case R.id.rowDiaNextBt:
                // The page's answers are stored before the page changes, because the fields are
                // refilled for the next page.
                for(int i = 0; i < answerEdits.size(); i++) {
                    int index = (currentPage-1) * 10 + i;
                    questions.get(index).answerText = answerEdits.get(i).getText().toString().trim();
                }

                // On the last page, next submits instead of advancing; AnswerSubmitListener moves
                // to page 4 on success.
                if(currentPage == 3) {
                    //Submit Answer
                    loadResults(1);
                } else {
                    currentPage++;
                    showDay6Page();
                }
                // Saves after the page change, so the stored page is the new page, or 3 on submit.
                // Volley delivers the submit reply later on the main thread, so the listener's
                // page reset to -1 comes after this save.
                saveAnswers();
                break;
            case R.id.rowDiaPreBt:
                // Page 1 goes back to 0, the intro.
                currentPage--;
                showDay6Page();
                break;
            case R.id.diaExpContentMusicBt:
                // Pausing records the position; a position of 0 means a full start through the
                // permission check, and any other value resumes from where it paused.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playbackPosition = mediaPlayer.getCurrentPosition();
                    musicButton.setBackgroundResource(R.drawable.sound_1);
                } else if (playbackPosition == 0) {
                    checkStoragePermissionAndPlay();
                } else {
                    mediaPlayer.seekTo(playbackPosition);
                    mediaPlayer.start();
                    musicButton.setBackgroundResource(R.drawable.sound);
                }
                break;
            case R.id.diaExpContentModifyBt:
                // Returns from the results to the first question page, showing the answers held in
                // `questions`.
                currentPage = 1;
                if(dayNum == 6) {
                    showDay6Page();
                } else if(dayNum == 7) {
                    showDay7Page();
                }
                break;
            case R.id.diaExpDay7NextBt2:
                String answer = day7AnswerEdit.getText().toString().trim();
                // Stored before the page changes, because the same field is reused for the next
                // question.
                questions.get(currentPage-1).answerText = answer;

                // As for day 6, page 3 submits and the success listener moves to page 4.
                if(currentPage == 3) {
                    //Submit Answer
                    loadResults(1);
                } else {
                    currentPage++;
                    showDay7Page();
                }
                saveAnswers();
                break;
            case R.id.diaExpDay7PreBt2:
                currentPage--;
                showDay7Page();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Set to null after release so the later null checks skip a released player.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (downloadReceiver != null) {
            // Matches the registration in onCreate.
            unregisterReceiver(downloadReceiver);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 0 is the code used by requestStoragePermission.
        if (requestCode == 0) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                playBgm();

            } else {
                // When the permission is denied, a toast is shown and no music plays.
                Toast.makeText(this, "권한을 허용할경우 음악이 재생됩니다.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Handles the mode-0 reply: rebuilds `questions`, may replace answers with local ones, then
     * shows the current page.
     */
    private class DiagnosisResultListener extends AbstractCustomSuccessListener<DailyPoetryResponse> {

        @Override
        protected void handleResponse(DailyPoetryResponse response) {
            Activity activity = SelfDiagnosisExpDay6n7Activity.this;
            // The response is passed into the Runnable through setResponse, because an anonymous
            // class can't take constructor arguments.
            activity.runOnUiThread(new Runnable() {
                private DailyPoetryResponse response;

                Runnable setResponse(DailyPoetryResponse response) {
                    this.response = response;
                    return this;
                }

                @Override
                public void run() {

                    // errYn equal to "y" in any case marks a server error; then only the overlay
                    // is hidden.
                    if (response != null && !response.errYn.equalsIgnoreCase("y")) {
                        if(dayNum == 6 || dayNum == 7) {
                            // The list is rebuilt in place so the adapter, which holds this same
                            // list, sees the new items.
                            questions.clear();
                            for(int i = 0; i < response.dayResults.size(); i++) {
                                DiagnosisQuestion question = new DiagnosisQuestion();
                                // index is the position in the reply and is what saveAnswers
                                // stores as queIndex.
                                question.index = i;
                                question.questionId = response.dayResults.get(i).questionId;
                                question.questionText = response.dayResults.get(i).questionText;
                                question.answerText = response.dayResults.get(i).answerText;
                                question.answerHint = response.dayResults.get(i).questionDetail;
                                if(dayNum == 7) {
                                    // For day 7 the detail text serves as both the question and
                                    // the hint.
                                    question.questionText = response.dayResults.get(i).questionDetail;
                                }
                                // A null answer or the literal text "null" becomes empty, so
                                // fields and result rows don't show "null".
                                if(question.answerText == null || question.answerText.equalsIgnoreCase("null")) {
                                    question.answerText = "";
                                }

                                questions.add(question);
                            }

                            SharedPreferences pref = getSharedPreferences("localSave", MODE_PRIVATE);
                            int pageNum = pref.getInt("page", -1);
                            // A positive page means a local save exists, so the answers are
                            // restored from SQLite. Otherwise, with questions present,
                            // hasSavedPage sends the intro's next button to the results.
                            if(pageNum > 0) {
                                //Load Saved Answers
                                loadSavedAnswers();
                            } else {
                                if(questions.size() > 0) {
                                    hasSavedPage = true;
                                }
                            }

                            // currentPage is still 0 here on first load, so this shows the intro.
                            if(dayNum == 6) {
                                showDay6Page();
                            } else if(dayNum == 7) {
                                showDay7Page();
                            }
                        }
                    }

                    // Runs for error replies too, so the overlay never stays up after a reply.
                    loadingLayout.setVisibility(View.GONE);
                }
            }.setResponse(response));
        }
    }

    /**
     * Handles the mode-1 reply: on success moves from page 3 to the results and clears the saved
     * page.
     */
    private class AnswerSubmitListener extends AbstractCustomSuccessListener<ErrorStatusResponse> {

        @Override
        protected void handleResponse(ErrorStatusResponse response) {
            Activity activity = SelfDiagnosisExpDay6n7Activity.this;
            activity.runOnUiThread(new Runnable() {
                private ErrorStatusResponse response;

                Runnable setResponse(ErrorStatusResponse response) {
                    this.response = response;
                    return this;
                }

                @Override
                public void run() {

                    if (response != null) {
                        // On an error the server's message is shown and the page stays at 3, so
                        // next can be pressed again.
                        if(response.errYn.equalsIgnoreCase("Y")) {
                            Toast.makeText(SelfDiagnosisExpDay6n7Activity.this, response.errMsg, Toast.LENGTH_SHORT).show();
                        } else {
                            // Page 3 becomes 4, the result page.
                            currentPage++;
                            if(dayNum == 6) {
                                showDay6Page();
                            } else if(dayNum == 7) {
                                showDay7Page();
                            }
                            SharedPreferences pref = getSharedPreferences("localSave", MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            // -1 is not positive, so the next question load takes the server's
                            // answers instead of the local ones.
                            editor.putInt("page", -1);
                            editor.commit();
                        }
                    }

                    loadingLayout.setVisibility(View.GONE);
                }
            }.setResponse(response));
        }
    }


    /**
     * Shared by both request modes; hides the overlay and shows a connection error, leaving the
     * page unchanged.
     */
    private ApiErrorListener errorListener = new ApiErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            loadingLayout.setVisibility(View.GONE);

            Toast.makeText(SelfDiagnosisExpDay6n7Activity.this, R.string.connection_error, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Starts downloading the first bgm of the received bgm list.
     */
    private class BgmResponseListener extends AbstractCustomSuccessListener<BgmListResponse> {
        /**
         * Runs on the UI thread. A null response returns without changing the views; any other
         * outcome either queues a download or swaps the progress bar back.
         */
        @Override
        protected void handleResponse(BgmListResponse response) throws BreakException {
            Activity activity = SelfDiagnosisExpDay6n7Activity.this;
            activity.runOnUiThread(new Runnable() {
                private BgmListResponse response;

                Runnable setResponse(BgmListResponse response) {
                    this.response = response;
                    return this;
                }

                @Override
                public void run() {

                    if (response == null) {
                        return;
                    }

                    if (response.errors != null && response.errors.size() > 0) {
                        // Shows only the first error's message.
                        Toast.makeText(SelfDiagnosisExpDay6n7Activity.this, response.errors.get(0).getMessage(), Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                        musicButton.setVisibility(View.VISIBLE);
                    } else {

                        if (response.bgms != null && response.bgms.size() > 0) {
                            Uri source = Uri.parse(response.bgms.get(0).url);
                            // The file keeps the URL's last path segment, e.g.
                            // ".../finding-me-day-6.mp3" saves as "finding-me-day-6.mp3", which is
                            // the name hasBgmFile looks for.
                            String fileName = source.getLastPathSegment();
                            Uri dest = Uri.fromFile(new File(getBgmDirectory(getApplication()), fileName));
                            // From here DownloadCompleteReceiver restores the button and starts
                            // playback.
                            enqueueDownload(source, dest);

                        } else {
                            //ignore empty bgm list.
                            progressBar.setVisibility(View.GONE);
                            musicButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }.setResponse(response));
        }
    }

    /**
     * When the music list request fails, the progress bar is swapped back for the music button.
     */
    private class BgmDownloadErrorListener extends ApiErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            progressBar.setVisibility(View.GONE);
            musicButton.setVisibility(View.VISIBLE);
        }
    }
}
