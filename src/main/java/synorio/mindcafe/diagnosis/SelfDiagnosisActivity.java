/*
 * Intro screen of the self-diagnosis flow. Turning the knob past halfway fades out the first intro
 * layout and fades in the second, and the start button sends a questionnaire request through the
 * shared Volley queue. The success listener hands the response to ResponseRunnable on the UI
 * thread, which fills DisplayCache and moves on to the content screen. The error listener runs the
 * base handling and then hides the loading overlay.
 */
package synorio.mindcafe.diagnosis;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import synorio.mindcafe.R;
import synorio.mindcafe.ui.view.BaseActivity;
import synorio.mindcafe.volley.AbstractCustomSuccessListener;
import synorio.mindcafe.volley.ApiErrorListener;
import synorio.mindcafe.volley.queue.RequestQueueHolder;
import synorio.mindcafe.volley.request.MemberDiagnosesRequest;
import synorio.mindcafe.volley.response.QuestionnaireResponse;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

public class SelfDiagnosisActivity extends BaseActivity {

	/**
	 * After the base ApiErrorListener handling, this removes the overlay that requestDiagnosis
	 * showed.
	 */
	private class ErrorListener extends ApiErrorListener {
		@Override
		public void onErrorResponse(VolleyError volleyError) {
			super.onErrorResponse(volleyError);

			loadingLayout.setVisibility(View.GONE);
		}
	}

	class SuccessListener extends
			AbstractCustomSuccessListener<QuestionnaireResponse> {
		@Override
		protected void handleResponse(QuestionnaireResponse response) {
			// runOnUiThread ensures that ResponseRunnable's view updates and activity start happen
			// on the UI thread, whatever thread calls handleResponse.
			runOnUiThread(new ResponseRunnable(SelfDiagnosisActivity.this)
					.setResponse(response));
		}
	}

	/**
	 * Package-visible because ResponseRunnable hides it when the server reports an error.
	 */
	RelativeLayout loadingLayout;
	TextView alertText;
	TextView startButton;
	RelativeLayout introLayout1;
	RelativeLayout introLayout2;
	RotaryKnobView knobView;

	RequestQueue requestQueue;

	private void requestDiagnosis() {
		// The overlay is shown before queuing. It is hidden again on either error path, while a
		// successful response finishes this activity instead.
		loadingLayout.setVisibility(View.VISIBLE);

		final Request<QuestionnaireResponse> request = new MemberDiagnosesRequest(
				SelfDiagnosisActivity.this, new SuccessListener(),
				new ErrorListener(), null);
		request.setRetryPolicy(new synorio.mindcafe.volley.policy.CustomRetryPolicy());
		requestQueue.add(request);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_self_diagnosis);

		loadingLayout = (RelativeLayout) findViewById(R.id.loading_bar_layout);
		alertText = (TextView) findViewById(R.id.content_alert_text_view);
		startButton = (TextView) findViewById(R.id.start_button);
		knobView = (RotaryKnobView) findViewById(R.id.jog_image_view);
		final ImageView fireImageView = (ImageView) findViewById(R.id.fire_image_view);
		final ImageView titleLogoImageView = (ImageView) findViewById(R.id.title_logo_image_view);
		final ImageView logoImageView = (ImageView) findViewById(R.id.logo_image_view);
		final ImageView arrowImageView = (ImageView) findViewById(R.id.arrow_image_view);
		introLayout1 = (RelativeLayout) findViewById(R.id.intro_layout1);
		introLayout2 = (RelativeLayout) findViewById(R.id.intro_layout2);

		// All requests share the single queue from RequestQueueHolder, obtained with the
		// application context.
		requestQueue = RequestQueueHolder.getInstance(getApplicationContext())
				.getRequestQueue();

		alertText
				.setText(Html
						.fromHtml("<u>본 검사지는 제출 후 다시풀기가 불가하니<br>신중하게 응답해주세요</u>"));

		// Only a snap to the on position does anything; snapping back to off leaves the second
		// intro layout showing.
		knobView.setUpEvent((blanketOn) -> {
				if(blanketOn) {
					final Animation anim1 = AnimationUtils.loadAnimation(
							SelfDiagnosisActivity.this, R.anim.fade_out);
					// setFillAfter keeps the faded end state of the animation applied to the
					// layout.
					anim1.setFillAfter(true);
					introLayout1.startAnimation(anim1);
					introLayout1.setVisibility(View.GONE);

					final Animation anim2 = AnimationUtils.loadAnimation(
							SelfDiagnosisActivity.this, R.anim.fade_in);
					anim2.setFillAfter(true);
					introLayout2.startAnimation(anim2);
					introLayout2.setVisibility(View.VISIBLE);
				}
		});

		// Each click queues a new request.
		startButton.setOnClickListener((e) -> requestDiagnosis());
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
