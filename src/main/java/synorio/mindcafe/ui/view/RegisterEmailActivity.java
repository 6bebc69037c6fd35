/*
 * Collects an email and a password typed twice, checks them locally, then sends a registration
 * request that also carries the nickname, birth year and gender read from UserProperties. A
 * successful registration opens a dialog where the user enters an authentication code, which is
 * sent in a validation request together with the stored user id. When validation returns a user,
 * the login result is saved, the email and password are stored encrypted, and the activity
 * finishes with result 1. Both requests go through one shared queue, and each listener hides the
 * progress bar it was started with, except the validation success path.
 */
package synorio.mindcafe.ui.view;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import synorio.mindcafe.LoginResultSaver;
import synorio.mindcafe.R;
import synorio.mindcafe.crypto.AesStringCipher;
import synorio.mindcafe.util2.UserProperties;
import synorio.mindcafe.volley.AbstractCustomSuccessListener;
import synorio.mindcafe.volley.ApiErrorListener;
import synorio.mindcafe.volley.policy.CustomRetryPolicy;
import synorio.mindcafe.volley.queue.RequestQueueHolder;
import synorio.mindcafe.volley.request.RegisterUserRequest;
import synorio.mindcafe.volley.request.ValidateUserRequest;
import synorio.mindcafe.volley.response.MeResponse;
import synorio.mindcafe.volley.response.UserResponse;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

public class RegisterEmailActivity extends BaseActivity{
	RelativeLayout backLayout;
	EditText emailEditText;
	EditText passwordEditText;
	EditText confirmPasswordEditText;
	ImageView backButton;

	TextView submitBt;
	
	ProgressBar loadingBar;
	RequestQueue requestQueue;
	
	Dialog authDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the entry animation applies to this launch; finish plays
		// the matching exit pair.
		overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_email);
		requestQueue = RequestQueueHolder.getInstance(RegisterEmailActivity.this).getRequestQueue();
		
		backLayout = (RelativeLayout) findViewById(R.id.backLayout);
		backButton = (ImageView) findViewById(R.id.myAccountBack_image_view);
		emailEditText = (EditText) findViewById(R.id.emailEt);
		passwordEditText = (EditText) findViewById(R.id.passEt);
		confirmPasswordEditText = (EditText) findViewById(R.id.confirmPassEt);
		submitBt = (TextView) findViewById(R.id.submitBt);
		loadingBar = (ProgressBar) findViewById(R.id.loadingBar);
		
		// Asks keyboards that read this private option to start in English input mode.
		emailEditText.setPrivateImeOptions("defaultInputmode=english;");
		// hasFocus is ignored, so the soft keyboard is hidden whenever the background layout gains
		// or loses focus.
		backLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});
		
		submitBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the first failing check is reported, in this order: empty email, empty
				// password, mismatch. The match is tested after trimming, so "abc " and "abc"
				// count as equal.
				if (emailEditText.getText().length() < 1)
					Toast.makeText(RegisterEmailActivity.this, R.string.join_email_alert, Toast.LENGTH_SHORT).show();
				else if (passwordEditText.getText().length() < 1)
					Toast.makeText(RegisterEmailActivity.this, R.string.join_pass_alert2, Toast.LENGTH_SHORT).show();
				else if (!passwordEditText.getText().toString().trim().equals(confirmPasswordEditText.getText().toString().trim()))
					Toast.makeText(RegisterEmailActivity.this, R.string.join_pass_alert1, Toast.LENGTH_SHORT).show();
				else {
					submitRegistration();
				}
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
      	});
		
	}
	
	private void submitRegistration() {
		// Shown here and hidden again by either RegisterResponseListener or
		// HideProgressErrorListener.
		loadingBar.setVisibility(View.VISIBLE);
		// Email and password are trimmed. Profile values come from UserProperties rather than from
		// this screen. The literal "account" and both true flags are passed as they stand.
		Request<UserResponse> request = 
				new RegisterUserRequest(RegisterEmailActivity.this, 
										emailEditText.getText().toString().trim(),
										passwordEditText.getText().toString().trim(),
										UserProperties.getNickname(RegisterEmailActivity.this), 
										UserProperties.getBirthYear(RegisterEmailActivity.this), 
										UserProperties.isGender(RegisterEmailActivity.this), 
										"account", 
										true, 
										true,
										new RegisterResponseListener(), 
										new HideProgressErrorListener(),
										null);
		request.setRetryPolicy(new CustomRetryPolicy());
		requestQueue.add(request);
	}
	
	/**
	 * Runs the base error handling first, then removes the progress bar so the form can be used
	 * again.
	 */
	private class HideProgressErrorListener extends ApiErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			loadingBar.setVisibility(View.GONE);
		}
	}
	
	private class RegisterResponseListener extends AbstractCustomSuccessListener<UserResponse> {

		@Override
		protected void handleResponse(final UserResponse response) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// A null response shows neither a toast nor the dialog, but the progress bar
					// is still hidden below. Only the first server error message is shown.
					if (response != null) {
						if (response.errors != null
								&& response.errors.size() > 0) {
							Toast.makeText(RegisterEmailActivity.this,
									response.errors.get(0).getMessage(),
									Toast.LENGTH_SHORT).show();
						} else {
							showAuthDialog();
						}
					}

					loadingBar.setVisibility(View.GONE);
				}
			});
		}
	}
	
	private void showAuthDialog() {
		// A new Dialog is built on every call. The field keeps only the latest one, and that is
		// the dialog the other listeners dismiss.
		authDialog = new Dialog(RegisterEmailActivity.this);
		authDialog.setContentView(R.layout.authentication_dialog);

		EditText authEt = (EditText) authDialog.findViewById(R.id.authEt);
		TextView authBt = (TextView) authDialog.findViewById(R.id.authBt);
		TextView authSubmitBt = (TextView) authDialog.findViewById(R.id.submitBt);

		// Repeats the whole registration and closes this dialog. A successful repeat opens a fresh
		// dialog through RegisterResponseListener.
		authBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitRegistration();
				authDialog.dismiss();
			}
		});

		authSubmitBt.setOnClickListener(new View.OnClickListener() {
			EditText et;

			// Stores the code field in the anonymous listener and returns the listener itself, so
			// it can be bound inline in the setOnClickListener call.
			public View.OnClickListener bind(EditText et) {
				this.et = et;
				return this;
			}

			@Override
			public void onClick(View v) {
				requestAuthCode(et.getText().toString().trim());
			}
		}.bind(authEt));

		authDialog.show();
	}
	
	private void requestAuthCode(String code) {
		loadingBar.setVisibility(View.VISIBLE);
		// The user id is read from UserProperties, not taken from the registration response.
		Request<MeResponse> request = 
				new ValidateUserRequest(RegisterEmailActivity.this, UserProperties.getUserId(this), code, 
										new AuthVerifySuccessListener(), new AuthCodeErrorListener(), null);
		request.setRetryPolicy(new CustomRetryPolicy());
        requestQueue.add(request);
	}
	
	/**
	 * A failed validation request hides progress, shows a fixed failure message and closes the
	 * dialog without registering again.
	 */
	private class AuthCodeErrorListener extends ApiErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			loadingBar.setVisibility(View.GONE);
			Toast.makeText(RegisterEmailActivity.this, R.string.email_authenticate_fail_message, Toast.LENGTH_SHORT).show();
			authDialog.dismiss();
		}
	}
	
	private class AuthVerifySuccessListener extends AbstractCustomSuccessListener<MeResponse> {

		@Override
		protected void handleResponse(final MeResponse response) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (response != null) {
						try {
							// An error in the response body closes the dialog and re-sends
							// registration, which opens a new code dialog on success.
							if (response.errors != null
									&& response.errors.size() > 0) {
								Toast.makeText(RegisterEmailActivity.this,
										response.errors.get(0).getMessage(),
										Toast.LENGTH_SHORT).show();
								authDialog.dismiss();
								submitRegistration();
							} else {
								if (response.user != null) {
									LoginResultSaver.saveLoginResult(
											RegisterEmailActivity.this,
											response.user);
									// The email goes through encrypt, but the password goes
									// through encryptLegacy. The password is read from the confirm
									// field, which equals the password field after trimming.
									AesStringCipher enc = new AesStringCipher();
									String encryptedEmail = enc
											.encrypt(response.user.email);
									String encryptedPassword = enc
											.encryptLegacy(confirmPasswordEditText.getText().toString().trim());

									UserProperties.setEmail(
											RegisterEmailActivity.this,
											response.user.userId, encryptedEmail);
									UserProperties.setPassword(
											RegisterEmailActivity.this,
											encryptedPassword);

									authDialog.dismiss();
									// Result 1 tells the calling activity that registration and
									// validation both succeeded.
									setResult(1);
									finish();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so the closing animation replaces the default one, mirroring
		// the pair set in onCreate.
		overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
	}
}
