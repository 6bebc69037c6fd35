/*
 * Shows the account screen and switches among three panels based on the server's auth status:
 * email-registered, device-only and not authenticated. onCreate binds the views and wires taps to
 * password change, email registration, withdrawal, logout confirmation and a status retry.
 * onResume and the retry button send a status request through the shared queue. The success
 * listener moves to the UI thread and picks a panel from the auth method string, or sends a login
 * request when the reply says the user is not authenticated. Any request error shows the
 * not-authenticated panel.
 */
package synorio.mindcafe.ui.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import synorio.mindcafe.R;
import synorio.mindcafe.auth.AuthManager;
import synorio.mindcafe.ui.view.dialog.PopupDialog;
import synorio.mindcafe.ui.view.refactoring.login.IntroActivity;
import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.AbstractCustomSuccessListener;
import synorio.mindcafe.volley.ApiErrorListener;
import synorio.mindcafe.volley.queue.RequestQueueHolder;
import synorio.mindcafe.volley.policy.CustomRetryPolicy;
import synorio.mindcafe.volley.request.LoginRequest;
import synorio.mindcafe.volley.request.MeRequest;
import synorio.mindcafe.volley.response.AuthStatusResponse;
import synorio.mindcafe.volley.response.AuthenticatedUserResponse;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

public class MyAccountSettingActivity extends BaseActivity {

    /**
     * Taken from RequestQueueHolder in onCreate, so status requests from this screen go to that
     * holder's queue.
     */
    RequestQueue requestQueue;
    TextView emailText;
    RelativeLayout registeredLayout;
    RelativeLayout notRegisteredLayout;
    RelativeLayout notAuthenticatedLayout;
    TextView notAuthenticatedButton;

    public void showLogoutDialog() {
        String title = getResources().getString(R.string.logout);
        String content = getResources().getString(R.string.logout_content);
        String cancel = getResources().getString(R.string.cancel);
        String confirm = getResources().getString(R.string.confirm);

        // The title is wrapped in square brackets before it is passed to the dialog.
        PopupDialog dialog = new PopupDialog(this, 1, "[" + title + "]", content, cancel, confirm, "");
        // The choice is read when the dialog is dismissed, not when a button is tapped, so only a
        // positive result acts. A negative result, or a dismissal with neither result, leaves the
        // user on this screen.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                PopupDialog popupDialog = (PopupDialog) dialog;
                if (popupDialog.getResult() == Dialog.BUTTON_POSITIVE) {
                    // Logout runs before navigation, and CLEAR_TASK with NEW_TASK empties the
                    // current task, so Back from the intro screen cannot return to this account
                    // screen.
                    new AuthManager().logout(MyAccountSettingActivity.this);
                    Intent intent = new Intent(MyAccountSettingActivity.this, IntroActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else if (popupDialog.getResult() == Dialog.BUTTON_NEGATIVE) {

                }
            }
        });

        dialog.show();
    }

    public void loadAccountStatus() {
        // Each call builds new listener instances, so repeated retry taps queue separate requests
        // with separate listeners.
        Request meRequest = MeRequest.create(this, new MeRequest.MeParams(), new AccountSuccessListener(), new AccountErrorListener());
        meRequest.setRetryPolicy(new CustomRetryPolicy());
        requestQueue.add(meRequest);
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation is applied right after super.finish(), mirroring the entry animation
        // set in onCreate.
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
        setContentView(R.layout.activity_my_account);

        // Must be set before loadAccountStatus can run; onResume, which may call it, always
        // follows onCreate.
        requestQueue = RequestQueueHolder.getInstance(this).getRequestQueue();
        emailText = (TextView) findViewById(R.id.email_text_view);
        notRegisteredLayout = (RelativeLayout) findViewById(R.id.notRegisteredLayout);
        registeredLayout = (RelativeLayout) findViewById(R.id.registeredLayout);
        notAuthenticatedLayout = (RelativeLayout) findViewById(R.id.notAuthenticatedRl);
        notAuthenticatedButton = (TextView) findViewById(R.id.notAuthenticatedBt);

        // The logout row is looked up inside the registered panel, so it is only reachable while
        // that panel is visible.
        RelativeLayout logoutLayout = (RelativeLayout) registeredLayout.findViewById(R.id.logoutLayout);

        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialog();
            }
        });

        findViewById(R.id.passwordLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyAccountSettingActivity.this, ChangePasswordActivity.class));
            }
        });

        findViewById(R.id.withdrawalemail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyAccountSettingActivity.this, WithdrawalActivity.class);
                // The same withdrawal screen serves both cases; the extra is "account" here and
                // "device" for the device withdrawal row.
                intent.putExtra("withdrawalType", "account");
                startActivity(intent);
            }
        });

        findViewById(R.id.registerLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyAccountSettingActivity.this, RegisterEmailActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.withdrawaldevice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyAccountSettingActivity.this, WithdrawalActivity.class);
                intent.putExtra("withdrawalType", "device");
                startActivity(intent);
            }
        });

        findViewById(R.id.myAccountBack_image_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        notAuthenticatedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lets the user retry the status request from the not-authenticated panel, for
                // example after an error showed it.
                loadAccountStatus();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // With auto-login disabled no request is sent, and the panels keep whatever visibility
        // they already have.
        if (AppConfig.isAutoLoginEnabled(this)) {
            loadAccountStatus();
        }
    }

    private class AccountSuccessListener extends AbstractCustomSuccessListener<AuthStatusResponse> {

        @Override
        protected void handleResponse(final AuthStatusResponse response) {
            // The panel changes run inside a Runnable on the UI thread. The response is handed
            // over through withResponse rather than by capturing the parameter.
            runOnUiThread(new Runnable() {
                AuthStatusResponse response;

                // Stores the response in the Runnable's own field and returns the same Runnable,
                // so creation and setup chain into a single runOnUiThread argument.
                public Runnable withResponse(AuthStatusResponse response) {
                    this.response = response;
                    return this;
                }
                @Override
                public void run() {
                    // A null response does nothing. An authenticated reply with a null me or a
                    // null method string also leaves every panel unchanged.
                    if (response != null) {
                        if (response.isAuthenticated) {
                            if (response.me != null && response.me.authMethodString != null) {
                                // The comparison ignores case, so "Account" and "ACCOUNT" also
                                // select the registered panel, whose email line is the label, a
                                // space, then loginId.
                                if (response.me.authMethodString.equalsIgnoreCase("account")) {
                                    registeredLayout.setVisibility(View.VISIBLE);
                                    notRegisteredLayout.setVisibility(View.GONE);
                                    notAuthenticatedLayout.setVisibility(View.GONE);
                                    emailText.setText(getResources().getString(R.string.my_account_email) + " " + response.me.loginId);
                                }

                                else if (response.me.authMethodString.equalsIgnoreCase("device")) {
                                    // A device-only user sees the panel offering email
                                    // registration and device withdrawal instead of the email and
                                    // logout rows.
                                    registeredLayout.setVisibility(View.GONE);
                                    notRegisteredLayout.setVisibility(View.VISIBLE);
                                    notAuthenticatedLayout.setVisibility(View.GONE);
                                }

                                else {
                                    // Any other method string is treated like a failed lookup and
                                    // shows the not-authenticated panel.
                                    notAuthenticatedLayout.setVisibility(View.VISIBLE);
                                    registeredLayout.setVisibility(View.GONE);
                                    notRegisteredLayout.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            // Not authenticated: log in again, passing along the pending request
                            new LoginRequest(MyAccountSettingActivity.this, new AbstractCustomSuccessListener<AuthenticatedUserResponse>() {
                                // Both handlers on the login request are empty, so this screen
                                // does not react to the login reply itself.
                                @Override
                                protected void handleResponse(AuthenticatedUserResponse response) {
                                }
                            }, new ApiErrorListener() {}, AccountSuccessListener.this.getRequest()).addToQueue();

                        }
                    }
                }
            }.withResponse(response));
        }
    }

    private class AccountErrorListener extends ApiErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Base error handling runs first, then the not-authenticated panel is shown so its
            // retry button becomes reachable.
            super.onErrorResponse(error);
            notAuthenticatedLayout.setVisibility(View.VISIBLE);
            registeredLayout.setVisibility(View.GONE);
            notRegisteredLayout.setVisibility(View.GONE);
        }
    }
}
