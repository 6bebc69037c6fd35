/*
 * Lets the user choose exactly three tendencies from the items in DisplayCache.queuedItems and
 * submit them. initTendencyViews puts each item's name into one of eleven fixed text views and
 * tags the view with the item's index. onClick uses that tag to toggle the item's id in
 * selectedIds, capped at three. The next button sends the request only once three ids are chosen.
 * A successful reply opens SelfDiagnosisExpListActivity with its info popup and finishes this
 * screen. Back presses are ignored.
 */
package synorio.mindcafe.diagnosis;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import synorio.mindcafe.R;
import synorio.mindcafe.cache.DisplayCache;
import synorio.mindcafe.model.DiagnosisQuestion;
import synorio.mindcafe.ui.view.BaseActivity;
import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.util2.UserProperties;
import synorio.mindcafe.volley.AbstractCustomSuccessListener;
import synorio.mindcafe.volley.ApiErrorListener;
import synorio.mindcafe.volley.queue.RequestQueueHolder;
import synorio.mindcafe.volley.policy.CustomRetryPolicy;
import synorio.mindcafe.volley.request.LegacyEmptyPostRequest;
import synorio.mindcafe.volley.response.DayResultsResponse;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

import java.util.ArrayList;

public class SelfDiagnosisResultActivity extends BaseActivity implements View.OnClickListener{

	TextView choiceText;
	TextView nextButton;
	/**
	 * Ids of the chosen items in tap order, at most three; requestResult reads indexes 0 to 2.
	 */
	ArrayList<String> selectedIds = new ArrayList<String>();
	RequestQueue requestQueue;
	RelativeLayout loadingBarLayout;

	/**
	 * Moves the reply onto the UI thread through a Runnable that carries the response in its own
	 * field.
	 */
	private class ResultSuccessListener extends AbstractCustomSuccessListener<DayResultsResponse> {
		@Override
		protected void handleResponse(final DayResultsResponse response) {
			runOnUiThread(new Runnable() {
				DayResultsResponse resp;

				Runnable setData(DayResultsResponse resp) {
					this.resp = resp;
					return this;
				}

				@Override
				public void run() {

					if (resp != null) {
						// An error reply is only shown as a toast; the selection stays, so the
						// user can press next again.
						if (resp.errYn.equalsIgnoreCase("y")) {
							Toast.makeText(SelfDiagnosisResultActivity.this, resp.errMsg, Toast.LENGTH_SHORT).show();
						} else {
							for (int i = 0; i < resp.dayResults.size(); i++) {
								DiagnosisQuestion ques = new DiagnosisQuestion();
								ques.id = resp.dayResults.get(i).id;
							}

							// The popup extra set to on makes the day list show its info popup.
							// finish removes this screen, so back from the list does not return
							// here.
							Intent intent = new Intent(SelfDiagnosisResultActivity.this,SelfDiagnosisExpListActivity.class);
							intent.putExtra("popup", "on");
							startActivity(intent);
							finish();
						}
					}
					// Hides the overlay after any reply that reaches this listener, including a
					// null response.
					loadingBarLayout.setVisibility(View.GONE);
				}
			}.setData(response));
		}
	}

	private ApiErrorListener errorListener = new ApiErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Failures hide the overlay and show the connection error toast; selectedIds is kept,
			// so the next button can resend.
			loadingBarLayout.setVisibility(View.GONE);
			error.printStackTrace();
			Toast.makeText(SelfDiagnosisResultActivity.this, R.string.connection_error, Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Puts the three ids into the query in selection order: ids x, y, z give
	 * diagnosis1_id=x&diagnosis2_id=y&diagnosis3_id=z. It needs at least three entries, which the
	 * next button checks before calling it.
	 */
	private void requestResult() {
        loadingBarLayout.setVisibility(View.VISIBLE);

        String baseUrlPlusPath = AppConfig.getApiUrl() + "/v1/members/diagnoses/results";
        String url = String.format(baseUrlPlusPath + "?diagnosis1_id=%1$s&diagnosis2_id=%2$s&diagnosis3_id=%3$s", selectedIds.get(0), selectedIds.get(1), selectedIds.get(2));
        Request<DayResultsResponse> request = new LegacyEmptyPostRequest(this, url, new ResultSuccessListener(), errorListener, null);
        request.setRetryPolicy(new CustomRetryPolicy());
        requestQueue.add(request);

	}

    @Override
    public void onBackPressed() {
    	// Back navigation is disabled on this screen
    }

    private void initTendencyViews() {
    	// Clears any earlier selection and fetches the shared queue, which requestResult needs
    	// later.
    	selectedIds.clear();

        /* Volley */
        requestQueue = RequestQueueHolder.getInstance(getApplicationContext()).getRequestQueue();

	    String openMsg = "<u>솔빛 연구소에서 분류한 87개의 성향 중,<br>검사결과를 바탕으로 선별된 "+ UserProperties.getNickname(this) +" 님의 성향입니다.<br>나를 가장 잘 나타내는 성향 <b>3가지</b>를 선택해주세요.</u><br>(선택하신 성향은 본 서비스 이용에 활용되며<br>'나의 프로필'에서 수정이 가능합니다.)";
	    choiceText.setText(Html.fromHtml(openMsg));

        // Item index 0 maps to text view 1, up to index 10 for view 11. The index is stored as the
        // view's tag, so onClick can find the same item again.
        for (int size = 0; size < DisplayCache.queuedItems.size(); size++) {
        	TextView tv = null;

        	if (size == 0) {
        		tv = (TextView) findViewById(R.id.diaResultTendency_text_view1);
        	} else if (size == 1){
        		tv = (TextView) findViewById(R.id.diaResultTendency_text_view2);
        	} else if (size == 2){
        		tv = (TextView) findViewById(R.id.diaResultTendency_text_view3);
        	} else if (size == 3){
        		tv = (TextView) findViewById(R.id.diaResultTendency_text_view4);
        	} else if (size == 4){
        		tv = (TextView) findViewById(R.id.diaResultTendency_text_view5);
        	} else if (size == 5){
        		tv = (TextView) findViewById(R.id.diaResultTendency_text_view6);
        	} else if (size == 6){
        		tv = (TextView) findViewById(R.id.diaResultTendency_text_view7);
        	} else if (size == 7){
        		tv = (TextView) findViewById(R.id.diaResultTendency_text_view8);
        	} else if (size == 8){
        		tv = (TextView) findViewById(R.id.diaResultTendency_text_view9);
        	} else if (size == 9){
        		tv = (TextView) findViewById(R.id.diaResultTendency_text_view10);
        	} else if (size == 10){
        		tv = (TextView) findViewById(R.id.diaResultTendency_text_view11);
        	}

        	tv.setTag(size);
        	tv.setText(DisplayCache.queuedItems.get(size).name);
			tv.setVisibility(View.VISIBLE);
        	tv.setOnClickListener(this);
        }
    }

	@Override
	public void onClick(View v) {
		TextView tv = (TextView) v;

		// The tag is the Integer set in initTendencyViews; String.valueOf and parseInt turn it
		// back into an int index into queuedItems.
		int tag = Integer.parseInt(String.valueOf(v.getTag()));
		String itemId = DisplayCache.queuedItems.get(tag).id;
		boolean hasContain = false;

		// loop over saved tendencies, if item contained then remove from array and change the color of the text back to black
		for (int size=0; size<selectedIds.size(); size++) {
			if (itemId.equalsIgnoreCase(selectedIds.get(size))) {
				selectedIds.remove(size);
				tv.setTextColor(Color.parseColor("#282828"));
				hasContain = true;
			}
		}

		// add if the maximum of three isn't reached
		if (!hasContain) {
			// Example: with A, B and C chosen, tapping D only shows the toast. Tapping B first
			// removes it and resets its color, and then D can be added and turns teal.
			if (selectedIds.size() < 3){
				selectedIds.add(DisplayCache.queuedItems.get(tag).id);
				tv.setTextColor(Color.parseColor("#65c8ca"));
			} else {
				// alert user that they've reached maximum
				Toast.makeText(this, R.string.over_three_diagnosis, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_self_diagnosis_result);

		loadingBarLayout = (RelativeLayout)findViewById(R.id.loadingBarLayout);
		choiceText = (TextView)findViewById(R.id.diaResultChoice_text_view);
		nextButton = (TextView)findViewById(R.id.diaResultNextBt);

        initTendencyViews();

		nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
    			// Fewer than three shows a toast; onClick keeps the count from going above three,
    			// so requestResult sees exactly three ids.
    			if (selectedIds.size() < 3) {
    				Toast.makeText(SelfDiagnosisResultActivity.this, R.string.less_three_diagnosis, Toast.LENGTH_SHORT).show();
    			} else {
    				requestResult();
    			}
            }
        });
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
