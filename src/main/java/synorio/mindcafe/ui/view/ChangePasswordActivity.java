/*
 * Lets the signed-in user change their password. On start it decrypts the stored email to show it.
 * On submit it checks the three fields and asks for confirmation in a popup. Only when the popup
 * closes with result -1 does it send a change request with both passwords encrypted. If the
 * response carries no error flag, it stores the newly encrypted password locally and closes the
 * screen. Both listeners hide the loading overlay that submit shows.
 */
package synorio.mindcafe.ui.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import synorio.mindcafe.R;
import synorio.mindcafe.crypto.AesStringCipher;
import synorio.mindcafe.ui.view.dialog.PopupDialog;
import synorio.mindcafe.util2.UserProperties;
import synorio.mindcafe.volley.AbstractCustomSuccessListener;
import synorio.mindcafe.volley.ApiErrorListener;
import synorio.mindcafe.volley.policy.CustomRetryPolicy;
import synorio.mindcafe.volley.queue.RequestQueueHolder;
import synorio.mindcafe.volley.request.PasswordChangeRequest;
import synorio.mindcafe.volley.response.UpdateStatusResponse;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener{

    RelativeLayout loadingBarLayout;

    TextView emailTextView;
    EditText passwordEdit;
    EditText passwordConfirmEdit;
    TextView submitButton;
    EditText curPasswordEdit;

    RequestQueue requestQueue;
    RelativeLayout backLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
        setContentView(R.layout.activity_change_password);

        backLayout = findViewById(R.id.backLayout);
        loadingBarLayout = findViewById(R.id.loadingBarLayout);
        emailTextView = findViewById(R.id.email_text_view);
        curPasswordEdit = findViewById(R.id.curPasswordEt);
        passwordEdit = findViewById(R.id.passwordEt);
        passwordConfirmEdit = findViewById(R.id.passwordConfirmEt);
        submitButton = findViewById(R.id.passwordSubmitBt);

        // If decryption fails, the error is only logged and the email view keeps its layout text.
        try {
            AesStringCipher aesStringCipher = new AesStringCipher();
            emailTextView.setText(aesStringCipher.decrypt(UserProperties.getEmail(this)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        requestQueue = RequestQueueHolder.getInstance(getApplicationContext()).getRequestQueue();


        // The keyboard for this window is hidden whenever the back area gains or loses focus.
        backLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        submitButton.setOnClickListener(this);
        findViewById(R.id.changePasswordBack_image_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Plays the closing animation on every finish path, including the back image and a successful
     * change.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Checks run in order and only the first failure is reported: mismatch, then empty new
     * password, then empty current password. For example, new "ab" and confirm "ab " match because
     * both are trimmed.
     */
    private boolean validateInput() {
        boolean isValid = true;
        int errorMsgResId = 0;

        if(!passwordEdit.getText().toString().trim().equals(passwordConfirmEdit.getText().toString().trim())) {
            isValid = false;
            errorMsgResId = R.string.join_pass_alert1;
        } else if(passwordEdit.getText().toString().trim().length() < 1){
            isValid = false;
            errorMsgResId = R.string.join_pass_alert2;
        } else if (curPasswordEdit.getText().toString().trim().length() < 1){
            isValid = false;
            errorMsgResId = R.string.join_pass_alert3;
        }

        if(!isValid) {
            Toast.makeText(this, errorMsgResId, Toast.LENGTH_SHORT).show();
        }

        return  isValid;
    }

    private void submitPasswordChange() {
        loadingBarLayout.setVisibility(View.VISIBLE);
        
        // If encryption throws, the request is still sent, with null for any value that was not
        // produced.
        String encodedCurrentPassword = null;
        String encodedNewPassword = null;
        try {
            // Passwords are trimmed before encryption, so leading and trailing spaces are never
            // part of the password sent.
            encodedCurrentPassword = new AesStringCipher().encryptLegacy(curPasswordEdit.getText().toString().trim());
            encodedNewPassword = new AesStringCipher().encryptLegacy(passwordEdit.getText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The request goes onto the shared queue; its listeners run later, after this method
        // returns.
        Request<UpdateStatusResponse> request = new PasswordChangeRequest(this, encodedCurrentPassword, encodedNewPassword, new PasswordSuccessListener(), new PasswordErrorListener(), null);
        request.setRetryPolicy(new CustomRetryPolicy());
        requestQueue.add(request);
    }

    private class PasswordSuccessListener extends AbstractCustomSuccessListener<UpdateStatusResponse>{

        @Override
        protected void handleResponse(UpdateStatusResponse response) {
            loadingBarLayout.setVisibility(View.GONE);

            if(response != null){
                // An errYn of "y", in any case, means failure and the server message is shown; any
                // other value is treated as success.
                if(response.errYn.equalsIgnoreCase("y")) {
                    Toast.makeText(ChangePasswordActivity.this, response.errMsg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ChangePasswordActivity.this, R.string.change_password_alert2, Toast.LENGTH_SHORT).show();

                    try {
                        // The new password is read from the field again, so the stored value
                        // matches what was sent only if the field is unchanged since submit.
                        UserProperties.setPassword(ChangePasswordActivity.this, new AesStringCipher().encryptLegacy(passwordEdit.getText().toString().trim()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    finish();
                }
            }
        }
    }

    private class PasswordErrorListener extends ApiErrorListener{

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            // Hides the overlay after a failed request so the user can try again.
            loadingBarLayout.setVisibility(View.GONE);
        }
    }

    public void showConfirmDialog(){

        String title =String.valueOf(getResources().getString(R.string.change_password2));
        String message = String.valueOf(getResources().getString(R.string.change_password_alert));
        String btnLeft = String.valueOf(getResources().getString(R.string.cancel));
        String btnRight = String.valueOf(getResources().getString(R.string.confirm));

        // The title is shown wrapped in square brackets.
        PopupDialog dialog = new PopupDialog(this, 1, "[" + title + "]", message, btnLeft, btnRight, "");

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Only a result of -1 sends the request; any other result closes the dialog
                // without a request.
                if(((PopupDialog) dialog).getResult() == -1) {
                    submitPasswordChange();
                } else {
                    ((PopupDialog) dialog).getResult();
                }
            }
        });
        dialog.show();
    }

    /**
     * Input that fails validation shows a toast and never opens the dialog.
     */
    @Override
    public void onClick(View v) {
        if(validateInput()) {
            showConfirmDialog();
        }
    }
}
