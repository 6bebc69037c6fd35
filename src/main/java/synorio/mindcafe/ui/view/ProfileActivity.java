/*
 * Lets the user edit a nickname and choose exactly three diagnoses ("tendencies"), then saves both
 * to the server. onCreate binds the views and calls initialize, which fetches the member's
 * diagnoses; ProfileFetchListener fills diagnosisList and selectedDiagnoses and binds them to up
 * to eleven list views whose taps go to onClick. Editing the nickname clears nicknameChecked, and
 * the duplicate-check request sets it again. Submit runs validateInput, then sendRequest(2) posts
 * either the three diagnosis ids (plus the nickname) or, when there are no diagnoses, just the
 * nickname. Every success listener hands its response to a Runnable on the UI thread, which hides
 * the loading layout.
 */
package synorio.mindcafe.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import synorio.mindcafe.R;
import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.util2.UserProperties;
import synorio.mindcafe.volley.AbstractCustomSuccessListener;
import synorio.mindcafe.volley.ApiErrorListener;
import synorio.mindcafe.volley.queue.RequestQueueHolder;
import synorio.mindcafe.volley.request.LegacyRequest;
import synorio.mindcafe.volley.request.MembersRequest;
import synorio.mindcafe.volley.request.NicknameAvailabilityRequest;
import synorio.mindcafe.volley.request.UpdateUserRequest;
import synorio.mindcafe.volley.response.DiagnosisSelectionResponse;
import synorio.mindcafe.volley.response.ErrorStatusResponse2;
import synorio.mindcafe.volley.response.NoDataResponseG;
import synorio.mindcafe.volley.response.UserInfoResponse;
import synorio.mindcafe.volley.counseling.IdNamePair;
import synorio.mindcafe.volley.policy.CustomRetryPolicy;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

import java.util.ArrayList;

public class ProfileActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Chosen diagnoses in selection order. onClick adds only while fewer than three are held, but
	 * the fetch copies whatever the server marks as selected.
	 */
	ArrayList<IdNamePair> selectedDiagnoses = new ArrayList<IdNamePair>();
	/**
	 * Every diagnosis, selected ones first. A position here is also the view's tag and its index
	 * in tendencyViews.
	 */
	ArrayList<IdNamePair> diagnosisList = new ArrayList<IdNamePair>();
	/**
	 * Filled by bindTendencyViews in diagnosisList order, so tendencyViews.get(index) is the view
	 * tagged index.
	 */
	ArrayList<TextView> tendencyViews = new ArrayList<TextView>();	
	RequestQueue requestQueue;
	RelativeLayout loadingLayout;
	LinearLayout bodyLayout;
	ImageView backImageView;
	RelativeLayout nameLayout;
	LinearLayout tendencyLayout;
	EditText nicknameEdit;
	TextView nameDuplicateButton, submitButton, tendencyView1, tendencyView2, tendencyView3;
	/**
	 * Starts true in initialize, so the stored nickname needs no check. Any edit sets it false,
	 * and only a successful availability response for the current text sets it true again.
	 */
	boolean nicknameChecked;
	/**
	 * Set by the fetch: true when diagnosisList is not empty. It decides whether submit demands
	 * three selections and which save request sendRequest(2) builds.
	 */
	boolean hasDiagnosis;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
		setContentView(R.layout.profile);
		loadingLayout = (RelativeLayout) findViewById(R.id.loadingBarLayout);
		bodyLayout = ((LinearLayout) findViewById(R.id.profileBodyLayout));
		backImageView = (ImageView) findViewById(R.id.profileBack_image_view);
		nameLayout = (RelativeLayout) findViewById(R.id.profileNameLayout);
		tendencyLayout = (LinearLayout) findViewById(R.id.tendency_layout);
		nicknameEdit = (EditText) findViewById(R.id.profileNameEt);
		submitButton = (TextView) findViewById(R.id.profileSubmitBt);
		nameDuplicateButton = (TextView) findViewById(R.id.profileNameDuplicateBt);
		tendencyView1 = (TextView) findViewById(R.id.profileTendency_text_view1);
		tendencyView2 = (TextView) findViewById(R.id.profileTendency_text_view2);
		tendencyView3 = (TextView) findViewById(R.id.profileTendency_text_view3);
		TextView tendencyExpView = (TextView) findViewById(R.id.profileTendencyExp_text_view);

		// Must run after the lookups above, because it uses nicknameEdit and loadingLayout.
		initialize();	

		backImageView.setOnClickListener(this);
		nameDuplicateButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		// Hides the soft keyboard whenever the body layout gains or loses focus.
		bodyLayout.setOnFocusChangeListener((view, hasFocus) -> {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		});
	}
	
	private void initialize(){	
		requestQueue = RequestQueueHolder.getInstance(getApplicationContext()).getRequestQueue();	
		nicknameChecked = true;
		
		// The text is set before the watcher is added, so prefilling does not clear
		// nicknameChecked.
		nicknameEdit.setText(UserProperties.getNickname(this));
		nicknameEdit.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				nicknameChecked = false;
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});				
		sendRequest(0);
	}

	@Override
	public void onClick(View v) {
		// Trimmed once here; only the duplicate-check branch uses it.
		String nickname = nicknameEdit.getText().toString().trim();
		switch(v.getId()){
		case R.id.profileBack_image_view:
			finish();
			break;
			
		case R.id.profileNameDuplicateBt:
			// Writing the trimmed text back fires the watcher, clearing nicknameChecked, so only
			// the check's response can mark it checked.
			nicknameEdit.setText(nickname);
			sendRequest(1);
			break;
			
		case R.id.profileSubmitBt:		
			if (validateInput()){
				sendRequest(2);
			}
			break;		
			
		default:
			// Only the diagnosis views have this listener besides the three ids above, and their
			// tag is their diagnosisList position; tapping the third list view gives index 2.
			int index = Integer.parseInt(String.valueOf(v.getTag()));
			String diagnosisId = diagnosisList.get(index).id;	
			// Starts false (not yet selected). The color getters give the highlighted mint and
			// white colors for false and grey for true.
			boolean isSelectedFlag = false;	
			for (int i = 0; i < selectedDiagnoses.size(); i++) {
				if (diagnosisId.equalsIgnoreCase(selectedDiagnoses.get(i).id)) {
					// These highlighted colors are overwritten by the else branch below once the
					// flag turns true, so a deselected view ends grey.
					tendencyViews.get(index).setTextColor(getTendencyTextColor(isSelectedFlag));
					tendencyViews.get(index).setBackgroundColor(getTendencyBackgroundColor(isSelectedFlag));
					tendencyViews.get(index).setTypeface(null, Typeface.NORMAL);
					// Removes by position and breaks right after, so the loop never reads a
					// shifted index.
					selectedDiagnoses.remove(i);
					refreshSelectedLabels();
					isSelectedFlag = true;
					break;
				}
			}
			if (!isSelectedFlag) {
				// With three already chosen, tapping a fourth only shows a toast; nothing is added
				// or recolored.
				if (selectedDiagnoses.size() < 3) {
					selectedDiagnoses.add(new IdNamePair(diagnosisList.get(index).id, diagnosisList.get(index).name));
					tendencyViews.get(index).setTextColor(getTendencyTextColor(isSelectedFlag));
					tendencyViews.get(index).setBackgroundColor(getTendencyBackgroundColor(isSelectedFlag));
					tendencyViews.get(index).setTypeface(null, Typeface.BOLD);
					refreshSelectedLabels();
				}
				else{
					Toast.makeText(this, R.string.over_three_diagnosis,Toast.LENGTH_SHORT).show();
				}
			}
			else {
				// a deselected diagnosis ends up in the unselected colors
				tendencyViews.get(index).setTextColor(getTendencyTextColor(isSelectedFlag));
				tendencyViews.get(index).setBackgroundColor(getTendencyBackgroundColor(isSelectedFlag));
				tendencyViews.get(index).setTypeface(null, Typeface.NORMAL);
			}
		}	
	}
	
	/**
	 * Shared by the fetch and the diagnosis save. It hides the loading layout and shows a generic
	 * error toast.
	 */
	private ApiErrorListener errorListener = new ApiErrorListener(){
		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			loadingLayout.setVisibility(View.GONE);
			Toast.makeText(ProfileActivity.this, R.string.error, Toast.LENGTH_SHORT).show();	
		}	
	};
	
	/**
	 * Checks rules in order and shows only the first failure's message. An empty trimmed nickname
	 * skips the check rule; with diagnoses present, two selections fail with the fewer-than-three
	 * message.
	 */
	private boolean validateInput(){		
		boolean success = true;
		int message = 0;
		
		if (nicknameEdit.getText().toString().trim().length() > 0 && !nicknameChecked){
			success = false;
			message = R.string.join_nickname_alert1;
		} 
		else if (hasDiagnosis && selectedDiagnoses.size() < 3){
			success = false;
			message = R.string.less_three_diagnosis;			
		} 
		if (!success){
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();			
		}
		return success;		
	}
	
	/**
	 * Only hides the loading layout, so nicknameChecked stays false and submit stays blocked.
	 */
	private class NicknameCheckErrorListener extends ApiErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			loadingLayout.setVisibility(View.GONE);
		}
	}

	private class NicknameCheckListener extends AbstractCustomSuccessListener<NoDataResponseG>{
		/**
		 * Captured when sendRequest(1) builds this listener. A later edit makes the comparison
		 * below fail, so changed text is never marked checked.
		 */
		final String nickname = nicknameEdit.getText().toString().trim();

		@Override
		protected void handleResponse(final NoDataResponseG response) {
			// The response is stored in the Runnable through setResponse, then read on the UI
			// thread in run.
			runOnUiThread(new Runnable(){
				public Runnable setResponse(NoDataResponseG response2) {
					this.response = response2;
					return this;
				}

				NoDataResponseG response;

				@Override
				public void run() {
					// A null response only hides the loading layout. An error list shows its first
					// message and leaves nicknameChecked false.
					if (response != null) {
						if (response.errors != null && response.errors.size() > 0) {
							Toast.makeText(ProfileActivity.this, response.errors.get(0).getMessage(), Toast.LENGTH_SHORT).show();
						}
						else if (nickname.equals(nicknameEdit.getText().toString().trim())){
							nicknameChecked = true;
							Toast.makeText(ProfileActivity.this, R.string.join_nickname_confirm, Toast.LENGTH_SHORT).show();
						}
					}
					loadingLayout.setVisibility(View.GONE);
				}
			}.setResponse(response));				
		}		
	}	
	
	private class ProfileFetchListener extends AbstractCustomSuccessListener<DiagnosisSelectionResponse>{
		@Override
		protected void handleResponse(final DiagnosisSelectionResponse response) {		
			runOnUiThread(new Runnable(){
				public Runnable setResponse(DiagnosisSelectionResponse response2) {
					this.response = response2;
					return this;
				}

				DiagnosisSelectionResponse response;
				@Override
				public void run() {	
					if (response != null) {
						// On "y" the server message is shown, and both lists and hasDiagnosis keep
						// their previous values.
						if (response.errYn.equalsIgnoreCase("y")) {							
							Toast.makeText(ProfileActivity.this, response.errMsg, Toast.LENGTH_SHORT).show();						
						} 
						else {
							// Both lists are cleared before refilling, so the response fully
							// replaces them.
							diagnosisList.clear();
							selectedDiagnoses.clear();
							
							// Selected diagnoses go into both lists. With two selected and five
							// others, diagnosisList holds seven, and indices 0 and 1 start
							// highlighted.
							for (IdNamePair idNamePair : response.selectDiagnoses){
								selectedDiagnoses.add(new IdNamePair(idNamePair.id, idNamePair.name));
								diagnosisList.add(new IdNamePair(idNamePair.id, idNamePair.name));
							}	
							for (IdNamePair idNamePair : response.restDiagnoses){
								diagnosisList.add(new IdNamePair(idNamePair.id, idNamePair.name));
							}		
							// Because selected items are also in diagnosisList, this is true
							// exactly when diagnosisList is empty.
							if (diagnosisList.isEmpty() && selectedDiagnoses.isEmpty()){
								tendencyLayout.setVisibility(View.GONE);
							}
							else{
								tendencyLayout.setVisibility(View.VISIBLE);	
							}
							
							if (!selectedDiagnoses.isEmpty()){
								refreshSelectedLabels();
							}
							
							if (!diagnosisList.isEmpty()){
								bindTendencyViews();
								hasDiagnosis = true;
							}
							else{
								hasDiagnosis = false;
							}							
						}
					}
					loadingLayout.setVisibility(View.GONE);
				}
			}.setResponse(response));				
		}
	}	
	
	/**
	 * Maps index i to list view i+1 for indices 0 to 10, tags it with i and makes it clickable.
	 * Views whose name matches a selected diagnosis, ignoring case, get the highlighted colors and
	 * bold type; others keep their layout colors.
	 */
	private void bindTendencyViews(){
		for (int i = 0; i < diagnosisList.size(); i++){			
			TextView diagnosisTextView;
			if (i == 0 )diagnosisTextView = (TextView) findViewById(R.id.profileTendencyList_text_view1);
			else if (i == 1 )diagnosisTextView = (TextView) findViewById(R.id.profileTendencyList_text_view2);
			else if (i == 2 )diagnosisTextView = (TextView) findViewById(R.id.profileTendencyList_text_view3);
			else if (i == 3 )diagnosisTextView = (TextView) findViewById(R.id.profileTendencyList_text_view4);
			else if (i == 4 )diagnosisTextView = (TextView) findViewById(R.id.profileTendencyList_text_view5);
			else if (i == 5 )diagnosisTextView = (TextView) findViewById(R.id.profileTendencyList_text_view6);
			else if (i == 6 )diagnosisTextView = (TextView) findViewById(R.id.profileTendencyList_text_view7);
			else if (i == 7 )diagnosisTextView = (TextView) findViewById(R.id.profileTendencyList_text_view8);
			else if (i == 8 )diagnosisTextView = (TextView) findViewById(R.id.profileTendencyList_text_view9);
			else if (i == 9 )diagnosisTextView = (TextView) findViewById(R.id.profileTendencyList_text_view10);
			else if (i == 10 )diagnosisTextView = (TextView) findViewById(R.id.profileTendencyList_text_view11);
			else diagnosisTextView = null;
			
			// onClick reads this tag back as the index into diagnosisList and tendencyViews.
			diagnosisTextView.setTag(i);
			diagnosisTextView.setText(diagnosisList.get(i).name);
			diagnosisTextView.setVisibility(View.VISIBLE);
			diagnosisTextView.setOnClickListener(this);			
						
			for (int j = 0 ; j < selectedDiagnoses.size(); j++){
				if (diagnosisList.get(i).name.equalsIgnoreCase(selectedDiagnoses.get(j).name)){
					diagnosisTextView.setTextColor(getTendencyTextColor(Boolean.FALSE));
					diagnosisTextView.setBackgroundColor(getTendencyBackgroundColor(Boolean.FALSE));
					diagnosisTextView.setTypeface(null, Typeface.BOLD);
					break;
				}
			}
			tendencyViews.add(diagnosisTextView);
		}		
	}
	
	/**
	 * Clears the three labels, then fills them in selection order. Index 0 and index 1 get their
	 * own labels, and every later index writes the third, so the last one shown there wins.
	 */
	private void refreshSelectedLabels(){
		tendencyView1.setText("");
		tendencyView2.setText("");
		tendencyView3.setText("");

		for (int i = 0; i < selectedDiagnoses.size(); i++) {
			if (i == 0) {
				tendencyView1.setText(selectedDiagnoses.get(i).name);
			} else if (i == 1) {
				tendencyView2.setText(selectedDiagnoses.get(i).name);
			} else {
				tendencyView3.setText(selectedDiagnoses.get(i).name);
			}
		}
	}
	
	/**
	 * False gives mint1 (highlighted), true gives write_bottom_grey. On M and later, the overload
	 * taking a theme is called with null.
	 */
	public int getTendencyBackgroundColor(Boolean isSelected){
		int color = 0;		
		if (!isSelected) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				color = getResources().getColor(R.color.mint1, null);
			} else {
				color = getResources().getColor(R.color.mint1);
			}

		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				color = getResources().getColor(R.color.write_bottom_grey, null);
			} else {
				color = getResources().getColor(R.color.write_bottom_grey);
			}
		}
		return color;
	}
	
	/**
	 * False gives white text (highlighted), true gives bright_gray, with the same SDK split as the
	 * background getter.
	 */
	public int getTendencyTextColor(Boolean isSelected){
		int color = 0;
		
		if (!isSelected) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				color = getResources().getColor(R.color.white, null);
			} else {
				color = getResources().getColor(R.color.white);
			}

		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				color = getResources().getColor(R.color.bright_gray, null);
			} else {
				color = getResources().getColor(R.color.bright_gray);
			}
		}
		return color;
	}
	
	/**
	 * Sends only the nickname and Boolean.TRUE in UpdateUserRequest. ProfileSaveListener handles
	 * the reply and ProfileSaveErrorListener hides the loading layout on failure.
	 */
	public void saveNickname(String nickname) {
		Request<UserInfoResponse> request = new UpdateUserRequest(this,
				null, Boolean.TRUE, nickname, null, null, null, null, null, null, null,
				null, null, null, null, null, null, null, new ProfileSaveListener(),
				new ProfileSaveErrorListener(), null);
		request.setRetryPolicy(new CustomRetryPolicy());
		requestQueue.add(request);
	}

	/**
	 * 0 fetches the member's diagnoses, 1 checks nickname availability, and 2 saves. The loading
	 * layout is shown first and hidden again by the response handlers.
	 */
	private void sendRequest(int requestType) {
		loadingLayout.setVisibility(View.VISIBLE);
		// Only the save with diagnoses uses this base, adding the parameters as a query string.
		String url = AppConfig.getApiUrl() + "/v1/members";

		if (requestType == 0){ // retrieve 상담받은 진단및 미상담진단
			Request<DiagnosisSelectionResponse> request = new MembersRequest(this,
					new ProfileFetchListener(), errorListener, null);							
			request.setRetryPolicy(new CustomRetryPolicy());
			requestQueue.add(request);
		}
		else if (requestType == 1) { // nickname availability
			Request<NoDataResponseG> request = new NicknameAvailabilityRequest(this,
					nicknameEdit.getText().toString().trim(), new NicknameCheckListener(),
					new NicknameCheckErrorListener(), null);
			request.setRetryPolicy(new CustomRetryPolicy());
			requestQueue.add(request);

		}

		else if (requestType == 2){// 닉네임 및 상담받은 진단목록 저장
			// Relies on validateInput having required at least three selections, so indices 0 to 2
			// exist.
			if (hasDiagnosis) {
				String s1Id = selectedDiagnoses.get(0).id;
				String s2Id = selectedDiagnoses.get(1).id;
				String s3Id = selectedDiagnoses.get(2).id;
				String formattedURL = "";
				
				// The nickname is sent only while its layout is on screen. Uri.encode escapes it,
				// so "a b" becomes "a%20b"; the ids are inserted unchanged.
				if (nameLayout.isShown()) {
					formattedURL = String.format(
							url + "?nickname=%1$s&diagnosis1_id=%2$s&diagnosis2_id=%3$s&diagnosis3_id=%4$s",
							Uri.encode(nicknameEdit.getText().toString().trim()), s1Id, s2Id, s3Id);
				} else {
					formattedURL = String.format(
							url + "?diagnosis1_id=%1$s&diagnosis2_id=%2$s&diagnosis3_id=%3$s", s1Id, s2Id, s3Id);
				}
				Request<ErrorStatusResponse2> request = new LegacyRequest(this, formattedURL,new DiagnosisUpdateListener(), errorListener, null);
				request.setRetryPolicy(new CustomRetryPolicy());
				requestQueue.add(request);
			} else {
				// With no diagnoses, only the nickname is saved, through the member update
				// request.
				if (nameLayout.isShown()) {
					saveNickname(nicknameEdit.getText().toString().trim());
				}
			}
		}	
	}

	/**
	 * Handles the diagnosis save: an error flag shows the server message and keeps the screen
	 * open, and success stores the nickname locally and closes.
	 */
	class DiagnosisUpdateListener extends AbstractCustomSuccessListener<ErrorStatusResponse2>{
		private DiagnosisUpdateListener() {
		}

		@Override
		protected void handleResponse(final ErrorStatusResponse2 response) {			
			runOnUiThread(new DiagnosisUpdateRunnable().setResponse(response));	
			
		}
		class DiagnosisUpdateRunnable implements Runnable{
			Runnable setResponse(ErrorStatusResponse2 _response){
				this.response = _response;
				return this;
			}
			ErrorStatusResponse2 response;
			@Override
			public void run() {
				if (response != null) {
					// On "y" nothing is stored, and the user can edit and submit again.
					if (response.errYn.equalsIgnoreCase("y")) {
						Toast.makeText(ProfileActivity.this, response.errMsg, Toast.LENGTH_SHORT).show();
					} 		
					else {
						Toast.makeText(ProfileActivity.this, R.string.profile_update_alert,Toast.LENGTH_SHORT).show();								
						if (nameLayout.isShown()) {
							// The local nickname is stored whenever the trimmed text is not
							// empty, matching what the request carried.
							if (nicknameEdit.getText().toString().trim().length() > 0){
								UserProperties.setNickname(ProfileActivity.this,nicknameEdit.getText().toString().trim());
							}
						}
						// Closes the screen only after a successful save.
						finish();	
					}
				}							
				loadingLayout.setVisibility(View.GONE);				
			}
		}				
	}

    /**
     * Hides the loading layout without a toast, leaving the screen open for another try.
     */
    private class ProfileSaveErrorListener extends ApiErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
            loadingLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Handles the nickname-only save. A null or empty error list counts as success.
	 */
	class ProfileSaveListener extends AbstractCustomSuccessListener<UserInfoResponse> {
		private ProfileSaveListener() {
		}

		@Override
		protected void handleResponse(UserInfoResponse response) throws AbstractCustomSuccessListener.BreakException {
			runOnUiThread(new ProfileSaveRunnable().setResponse(response));
		}

		class ProfileSaveRunnable implements Runnable {
			Runnable setResponse(UserInfoResponse _response) {
				this.response = _response;
				return this;
			}

			UserInfoResponse response;

			@Override
			public void run() {
				if (response != null) {
					if (response.errors == null || response.errors.isEmpty()) {
						Toast.makeText(ProfileActivity.this, R.string.update_profile_success_message, Toast.LENGTH_SHORT).show();
						// Stores the nickname the server returned in response.user, not the text
						// field's value.
						UserProperties.setNickname(ProfileActivity.this, response.user.nickname);
						finish();
					} else {
						Toast.makeText(ProfileActivity.this, response.errors.get(0).getMessage(), Toast.LENGTH_SHORT).show();
					}
					loadingLayout.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Every close, including those from the save listeners, plays the exit animation to match the
	 * enter animation set in onCreate.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.end_enter, R.anim.end_exit);			
	}
}
