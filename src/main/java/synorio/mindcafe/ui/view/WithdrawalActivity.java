/*
 * Runs withdrawal in three steps. onClick checks that an account user typed a password,
 * showConfirmDialog waits for the right button of a PopupDialog, and submitWithdrawal sends
 * WithdrawUserRequest on the shared Volley queue. The loading layout shows while the request is
 * out and is hidden by whichever listener answers. Only a success answer with no errors logs out
 * and restarts at the intro screen; an error list shows its first message and leaves the user on
 * this screen.
 */
package synorio.mindcafe.ui.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import synorio.mindcafe.R;
import synorio.mindcafe.auth.AuthManager;
import synorio.mindcafe.ui.view.dialog.PopupDialog;
import synorio.mindcafe.ui.view.refactoring.login.IntroActivity;
import synorio.mindcafe.util2.UserProperties;
import synorio.mindcafe.volley.AbstractCustomSuccessListener;
import synorio.mindcafe.volley.ApiErrorListener;
import synorio.mindcafe.volley.policy.CustomRetryPolicy;
import synorio.mindcafe.volley.queue.RequestQueueHolder;
import synorio.mindcafe.volley.request.WithdrawUserRequest;
import synorio.mindcafe.volley.response.NoDataResponseH;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

/**
 * Withdrawal screen, opened from MyAccountSettingActivity with the extra "withdrawalType":
 * "account" asks for the password, "device" does not. After the confirmation dialog the user is
 * withdrawn, the stored login is cleared and the intro screen starts in a cleared task.
 */
public class WithdrawalActivity extends BaseActivity implements View.OnClickListener {

    RelativeLayout loadingBarLayout;
    EditText passwordEdit;
    TextView submitButton;

    RequestQueue requestQueue;
    String withdrawalType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the layout so the opening animation replaces the default one; finish() does
        // the same for closing.
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
        setContentView(R.layout.activity_withdrawal);

        // Any value other than "account", in any letter case, counts as a device withdrawal, and
        // so does a missing extra.
        withdrawalType = getIntent().getStringExtra("withdrawalType");

        loadingBarLayout = findViewById(R.id.loadingBarLayout);
        passwordEdit = findViewById(R.id.passwordEt);
        submitButton = findViewById(R.id.withdrawalSubmitBt);

        // A device user has no password, so the field is hidden.
        if (!isAccount()) {
            passwordEdit.setVisibility(View.GONE);
        }

        // The process-wide queue from RequestQueueHolder, so this request shares it with the rest
        // of the app.
        requestQueue = RequestQueueHolder.getInstance(getApplicationContext()).getRequestQueue();

        submitButton.setOnClickListener(this);
        findViewById(R.id.withdrawalBack_image_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so this is the animation used when the screen leaves.
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }

    private boolean isAccount() {
        return "account".equalsIgnoreCase(withdrawalType);
    }

    private void submitWithdrawal() {
        loadingBarLayout.setVisibility(View.VISIBLE);

        // Trimmed, as in the check in onClick; a device withdrawal sends null instead of a
        // password.
        String password = isAccount() ? passwordEdit.getText().toString().trim() : null;

        Request<NoDataResponseH> request = new WithdrawUserRequest(this, UserProperties.getUserId(this), password, new WithdrawalSuccessListener(), new WithdrawalErrorListener(), null);
        // Ten-second timeout and no retry, so the queue does not resend a withdrawal that timed
        // out.
        request.setRetryPolicy(new CustomRetryPolicy());
        requestQueue.add(request);
    }

    private class WithdrawalSuccessListener extends AbstractCustomSuccessListener<NoDataResponseH> {

        @Override
        protected void handleResponse(NoDataResponseH response) {
            loadingBarLayout.setVisibility(View.GONE);

            // A null answer only hides the loading layout: there is no toast and no logout.
            if (response != null) {
                if (response.errors != null && !response.errors.isEmpty()) {
                    // Only the first server error is shown, and the user stays on this screen to
                    // try again, for example with another password.
                    Toast.makeText(WithdrawalActivity.this, response.errors.get(0).getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(WithdrawalActivity.this, R.string.withdrawal_done, Toast.LENGTH_SHORT).show();

                    new AuthManager().logout(WithdrawalActivity.this);
                    Intent intent = new Intent(WithdrawalActivity.this, IntroActivity.class);
                    // Back after withdrawal cannot reach screens of the old session.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        }
    }

    private class WithdrawalErrorListener extends ApiErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            // Hidden after the base listener has handled the error, so the form can be sent again.
            loadingBarLayout.setVisibility(View.GONE);
        }
    }

    public void showConfirmDialog() {
        String title = getResources().getString(R.string.withdrawal);
        String message = getResources().getString(R.string.withdrawal_content);
        String btnLeft = getResources().getString(R.string.cancel);
        String btnRight = getResources().getString(R.string.confirm);

        // The title is bracketed, so a title "Withdraw" shows as "[Withdraw]"; the empty
        // sub-message hides that line of the dialog.
        PopupDialog dialog = new PopupDialog(this, 1, "[" + title + "]", message, btnLeft, btnRight, "");

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Cancelling leaves 0 and the left button gives BUTTON_NEGATIVE, so only the right
                // button submits.
                if (((PopupDialog) dialog).getResult() == DialogInterface.BUTTON_POSITIVE) {
                    submitWithdrawal();
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Whitespace alone counts as empty; a device withdrawal skips this check and goes straight
        // to the dialog.
        if (isAccount() && passwordEdit.getText().toString().trim().length() < 1) {
            Toast.makeText(this, R.string.join_pass_alert2, Toast.LENGTH_SHORT).show();
            return;
        }
        showConfirmDialog();
    }
}
