/*
 * Pages through the questionnaire in DisplayCache.entries ten questions at a time, with a yes and
 * a no button per question. It writes the chosen answer label into each entry's description and
 * submits all answers for a diagnosis list. Ten reusable rows are built once, and showPage rebinds
 * them to the entries starting at pageOffset, tagging buttons with the entry index so clicks can
 * find their entry. Progress is kept as a page offset in SharedPreferences and as answers in an
 * SQLite table, which are read back at startup when a saved offset exists. A successful submission
 * fills DisplayCache.queuedItems, opens the result screen and clears the saved offset.
 */
package synorio.mindcafe.diagnosis;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import synorio.mindcafe.R;
import synorio.mindcafe.cache.DisplayCache;
import synorio.mindcafe.ui.view.BaseActivity;
import synorio.mindcafe.ui.view.dialog.PopupDialog;
import synorio.mindcafe.volley.AbstractCustomSuccessListener;
import synorio.mindcafe.volley.ApiErrorListener;
import synorio.mindcafe.volley.queue.RequestQueueHolder;
import synorio.mindcafe.volley.request.DiagnosisListRequest;
import synorio.mindcafe.volley.response.DiagnosisResponse;
import synorio.mindcafe.volley.counseling.IdNamePair;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SelfDiagnosisContentActivity extends BaseActivity implements
		View.OnClickListener {

	private class ResultSuccessListener extends
			AbstractCustomSuccessListener<DiagnosisResponse> {
		@Override
		protected void handleResponse(final DiagnosisResponse response) {
			final Runnable aRunnable = new Runnable() {
				DiagnosisResponse response;

				public Runnable setResponse(DiagnosisResponse response) {
					this.response = response;
					return this;
				}

				@Override
				public void run() {
					if(response != null) {
						if(response.errYn.equalsIgnoreCase("y")) {
							Toast.makeText(SelfDiagnosisContentActivity.this,
									response.errMsg, Toast.LENGTH_SHORT).show();
						}
						else {
							// Cleared first so that a previous result's items are not mixed into
							// the new list.
							DisplayCache.queuedItems.clear();

							for(DiagnosisResponse.Diagnosis x : response.diagnoses) {
								final IdNamePair inst = new IdNamePair(x.diagnosisId, x.name);
								DisplayCache.queuedItems.add(inst);
							}

							final Intent intent = new Intent(SelfDiagnosisContentActivity.this, SelfDiagnosisResultActivity.class);
							startActivity(intent);

							final SharedPreferences saveDiaPref = getSharedPreferences("localDiagnosisSave", 0); 
							final SharedPreferences.Editor editor = saveDiaPref.edit();
							// Resetting the index to -1 makes setupViews start the next
							// questionnaire on the first page without loading saved answers.
							editor.putInt("index", -1);
							editor.commit();
							
							SelfDiagnosisContentActivity.this.finish();
						}
					}
					loadingLayout.setVisibility(View.GONE);
				}
			}.setResponse(response);
			runOnUiThread(aRunnable);
		}
	}

	/**
	 * Runs the base handling, then hides the overlay so the screen becomes usable again after a
	 * failed submission.
	 */
	private ApiErrorListener errorListener = new ApiErrorListener() {
		@Override
		public void onErrorResponse(VolleyError volleyError) {
			super.onErrorResponse(volleyError);
			loadingLayout.setVisibility(View.GONE);
			volleyError.printStackTrace();
		}
	};

	RelativeLayout loadingLayout;
	TextView indexText;
	TextView prevButton;
	TextView nextButton;
	TextView doneButton;
	ImageView saveButton;
	ScrollView scrollView;
	LinearLayout questionLayout;

	/**
	 * Parallel lists: position k in each list belongs to the same row, which displays entry
	 * pageOffset + k.
	 */
	ArrayList<TextView> questionTexts = new ArrayList<TextView>();
	ArrayList<TextView> numberTexts = new ArrayList<TextView>();
	ArrayList<TextView> yesButtons = new ArrayList<TextView>();
	ArrayList<TextView> noButtons = new ArrayList<TextView>();

	/**
	 * Index in DisplayCache.entries of the first question on the current page; the prev and next
	 * buttons move it in steps of 10.
	 */
	int pageOffset;

	RequestQueue requestQueue;

	/**
	 * For each entry, this reads the answer_data rows whose q_id equals the entry's title and
	 * copies column 2 (a_id, after _id and q_id) into description. When several rows match, the
	 * last one read wins; an entry with no match keeps its current description.
	 */
	private void loadSavedAnswers() {
		
		final SQLiteDatabase db = openOrCreateDatabase( "sqlist_save.db", MODE_PRIVATE, null );

		for(int i=0; i<DisplayCache.entries.size(); ++i) {
			final Cursor cursor = db.rawQuery("SELECT * FROM answer_data WHERE q_id=?",
					new String[] { String.valueOf(DisplayCache.entries.get(i).title) });
			cursor.moveToFirst();

			while( !cursor.isAfterLast() ){
				DisplayCache.entries.get(i).description = cursor.getString(2);
			    cursor.moveToNext();
			}
			
			cursor.close();
		}
		
		db.close();
	}

	private void submitAnswers() {
		loadingLayout.setVisibility(View.VISIBLE);

		final Request<DiagnosisResponse> request = new DiagnosisListRequest(
				SelfDiagnosisContentActivity.this, new ResultSuccessListener(),
				errorListener, null) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				String params = "";

				Map<String, String> map = new HashMap<String, String>();

				// Joins every answer as title=description pairs separated by commas, with none
				// after the last pair; for example, titles 1 and 2 with descriptions A and B give
				// 1=A,2=B, sent as the single answer_list parameter.
				for(int i=0; i<DisplayCache.entries.size(); ++i) {
					params = params + DisplayCache.entries.get(i).title + "=" + DisplayCache.entries.get(i).description;
					
					if(i != DisplayCache.entries.size() - 1){
						params = params + ",";
					}
				}

				map.put("answer_list", params);
				return map;
			}
		};
		request.setRetryPolicy(new synorio.mindcafe.volley.policy.CustomRetryPolicy());
		requestQueue.add(request);
	}
	
	/**
	 * Stores pageOffset as the resume index, creates answer_data if it is missing, and then writes
	 * every entry's answer. While the table holds fewer than 100 rows, each entry is inserted as a
	 * new row; otherwise the rows for each q_id get their a_id updated.
	 */
	private void saveAnswers(boolean isSaveBtn){
		final SharedPreferences saveDiaPref = getSharedPreferences("localDiagnosisSave", 0); 
        final SharedPreferences.Editor editor = saveDiaPref.edit();
        editor.putInt("index", pageOffset);
        editor.commit();

        SQLiteDatabase db = openOrCreateDatabase( "sqlist_save.db", MODE_PRIVATE, null );

        String mInitSQL = "CREATE TABLE IF NOT EXISTS answer_data(_id INTEGER PRIMARY KEY AUTOINCREMENT,q_id TEXT,a_id TEXT);";
        db.execSQL( mInitSQL );

        final Cursor cursor = db.rawQuery("SELECT * FROM answer_data", null);

        for(int i=0; i<DisplayCache.entries.size(); ++i) {
            // The row count comes from the cursor opened before the loop, so inserts made during
            // this call do not change which branch later entries take.
            if(cursor.getCount() < 100){
            	String query = "INSERT INTO answer_data (q_id, a_id) VALUES (?,?);";
            	db.execSQL(query, new Object[] { String.valueOf(DisplayCache.entries.get(i).title),
            			String.valueOf(DisplayCache.entries.get(i).description) });
            }
            else{
            	String query = "UPDATE answer_data SET a_id = ? WHERE q_id = ?;";
            	db.execSQL(query, new Object[] { String.valueOf(DisplayCache.entries.get(i).description),
            			String.valueOf(DisplayCache.entries.get(i).title) });
            }
        }
        
        cursor.close();

        db.close();
        
        // The toast appears only for the explicit save button; saves triggered by the next button
        // are silent.
        if(isSaveBtn)
        	Toast.makeText(this, R.string.diagnosis_save_alert, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Binds the ten rows to entries pageOffset through pageOffset + 9 and restores each row's
	 * selection from its stored description, so at least pageOffset + 10 entries must exist.
	 */
	private void showPage(int pageOffset) {
		final int currIndex = pageOffset + 10;
		int index = 0;

		// The label is computed as pageOffset / 10 + 1 over a fixed total of 10; for example,
		// offset 30 shows 4/10.
		indexText.setText(pageOffset / 10 + 1 + "/10");

		for(int i=pageOffset; i<currIndex; ++i) {
			numberTexts.get(index - 10 + 10).setText(i + 1 + ".");
			questionTexts.get(index - 10 + 10).setText(DisplayCache.entries.get(i).subtitle);

			// The tag carries the absolute entry index, which onClick parses back to update the
			// right entry.
			yesButtons.get(index - 10 + 10).setTag(i);
			noButtons.get(index - 10 + 10).setTag(i);

			++index;
		}

		// The page that ends exactly at the list size is the last one, and there the done button
		// replaces next.
		if(DisplayCache.entries.size() == currIndex) {
			nextButton.setVisibility(View.GONE);
			doneButton.setVisibility(View.VISIBLE);
		} else {
			if(this.pageOffset == 0)
				prevButton.setVisibility(View.INVISIBLE);
			else
				prevButton.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.VISIBLE);
			doneButton.setVisibility(View.GONE);
		}
		
		// Each row is first reset to both buttons enabled. Then the button whose label matches the
		// stored answer, ignoring case, is disabled and drawn in white to mark the choice.
		for(int i=0; i<yesButtons.size(); ++i) {
			yesButtons.get(i).setEnabled(true);
			yesButtons.get(i).setTextColor(Color.parseColor("#58595B"));
			noButtons.get(i).setEnabled(true);
			noButtons.get(i).setTextColor(Color.parseColor("#58595B"));
			
			final int entryIndex = pageOffset + i;
			String temp = DisplayCache.entries.get(entryIndex).description;
			
			if(temp.equalsIgnoreCase(DisplayCache.entries.get(entryIndex).items.get(0).label)){
				yesButtons.get(i).setEnabled(false);
				yesButtons.get(i).setTextColor(Color.parseColor("#ffffff"));
			}
			else if(temp.equalsIgnoreCase(DisplayCache.entries.get(entryIndex).items.get(1).label)){
				noButtons.get(i).setEnabled(false);
				noButtons.get(i).setTextColor(Color.parseColor("#ffffff"));
			}
		}

		// Scrolls back to the top so each new page starts at its first question.
		scrollView.setScrollY(0);
	}

	/**
	 * Builds the ten question rows once, with this activity handling clicks on both buttons of
	 * each row. It then resumes from the saved index if there is one.
	 */
	private void setupViews() {
		pageOffset = 0;
		requestQueue = RequestQueueHolder.getInstance(getApplicationContext())
				.getRequestQueue();

		questionTexts.clear();
		numberTexts.clear();
		yesButtons.clear();
		noButtons.clear();

		for(int i=0; i<10; ++i) {
			final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			final LinearLayout questionLayout = (LinearLayout) inflater
					.inflate(R.layout.row_dia_content, null);

			final TextView numberText = (TextView) questionLayout.findViewById(R.id.diaContentNum_text_view);
			final TextView questionText = (TextView) questionLayout.findViewById(R.id.diaContentQ_text_view);
			final TextView yesButton = (TextView) questionLayout.findViewById(R.id.diaContentYesBt);
			final TextView noButton = (TextView) questionLayout.findViewById(R.id.diaContentNoBt);

			numberTexts.add(numberText);
			questionTexts.add(questionText);
			yesButtons.add(yesButton);
			noButtons.add(noButton);

			yesButton.setOnClickListener(this);
			noButton.setOnClickListener(this);

			this.questionLayout.addView(questionLayout);
		}
		
		final SharedPreferences saveDiaPref = getSharedPreferences("localDiagnosisSave", 0);
		final int index = saveDiaPref.getInt("index", -1);
		
		// -1 means no saved progress; it is both the default and the value written after a
		// successful submission.
		if(index > -1){
			loadSavedAnswers();
			pageOffset = index;
		}

		showPage(pageOffset);
	}

	public void showFinishDialog(){
		String title = String.valueOf(getResources().getString(R.string.done_diagnosis2));
		String title2 = String.valueOf(getResources().getString(R.string.done_diagnosis3));
		String buttonText = String.valueOf(getResources().getString(R.string.cancel));
		String buttonText2 = String.valueOf(getResources().getString(R.string.confirm));
		final PopupDialog dialog = new PopupDialog(SelfDiagnosisContentActivity.this, 1, "[" + title + "]", title2, buttonText, buttonText2, "");

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				final PopupDialog popup = (PopupDialog)dialog;
				final int result = popup.getResult();
				
				// Only a dialog result of -1 submits; any other result leaves the screen as it is.
				if(result == -1){
					submitAnswers();
				}
				else{
					popup.getResult();
				}
			}
		});
		
		dialog.show();
	}

	@Override
	public void onClick(View v) {

		switch(v.getId()){
		case R.id.diaContentPreBt:
			// Moves back one page, and showPage runs only while the offset stays non-negative.
			pageOffset -= 10;
			
			if(pageOffset > -1)
				showPage(pageOffset);

			break;
		case R.id.diaContentNextBt:
			int notAnswered = 0;
			String notAnsweredText = "";
			
			// Every one of the page's ten entries needs a non-empty description. The 1-based
			// numbers of unanswered entries are collected; for example, entries 3 and 7 on the
			// first page give "3, 7" once the final separator is cut off.
			for(int i=0; i<10; ++i){
				if(DisplayCache.entries.get(pageOffset + i).description.length() < 1){
					notAnsweredText += (pageOffset + i + 1) + ", ";
					notAnswered = 1;
				}
			}
			
			if(notAnswered != 0){
				String toastText = notAnsweredText.substring(0, notAnsweredText.length() - 2) + "번 항목을 답하지 않았습니다.";
				
				Toast.makeText(SelfDiagnosisContentActivity.this, toastText, Toast.LENGTH_SHORT).show();
				
				return;
			}
			
			// Saving before the offset moves stores the page just completed as the resume index.
			saveAnswers(false);
			pageOffset += 10;
			
			// The next page is shown only while the new offset is below the last entry index.
			if(pageOffset < DisplayCache.entries.size() - 1)
				showPage(pageOffset);

			break;
		case R.id.diaContentDoneBt:
			showFinishDialog();
			break;
		case R.id.diaContentSaveBt:
			saveAnswers(true);
			break;
		case R.id.diaContentYesBt:
			// The tag holds the absolute entry index, and index % 10 gives its row on the page.
			int index = Integer.parseInt(String.valueOf(v.getTag()));
			
			String yesText = DisplayCache.entries.get(index).items.get(0).label;
			// Stores the yes label as the answer, then disables yes and re-enables no so that
			// exactly one choice in the row is marked.
			DisplayCache.entries.get(index).description = yesText;
			int count = index % 10;
			yesButtons.get(count).setEnabled(false);
			yesButtons.get(count).setTextColor(Color.parseColor("#ffffff"));
			noButtons.get(count).setEnabled(true);
			noButtons.get(count).setTextColor(Color.parseColor("#58595B"));
			
			break;
		case R.id.diaContentNoBt:
			int index1 = Integer.parseInt(String.valueOf(v.getTag()));
			
			String noText = DisplayCache.entries.get(index1).items.get(1).label;
			// Mirror of the yes case: stores the no label (item 1) and swaps which button is
			// disabled.
			DisplayCache.entries.get(index1).description = noText;
			int count1 = index1 % 10;
			yesButtons.get(count1).setEnabled(true);
			yesButtons.get(count1).setTextColor(Color.parseColor("#58595B"));
			noButtons.get(count1).setEnabled(false);
			noButtons.get(count1).setTextColor(Color.parseColor("#ffffff"));
			
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.self_diagnosis_content);

		loadingLayout = (RelativeLayout) findViewById(R.id.loadingBarLayout);
		indexText = (TextView) findViewById(R.id.diaContentIndex_text_view);
		prevButton = (TextView) findViewById(R.id.diaContentPreBt);
		nextButton = (TextView) findViewById(R.id.diaContentNextBt);
		doneButton = (TextView) findViewById(R.id.diaContentDoneBt);
		saveButton = (ImageView) findViewById(R.id.diaContentSaveBt);
		scrollView = (ScrollView) findViewById(R.id.diaContentSv);
		questionLayout = (LinearLayout) findViewById(R.id.diaContentQuestionLayout);

		setupViews();

		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		doneButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
	
		loadingLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// swallows clicks while the loading overlay is shown
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
