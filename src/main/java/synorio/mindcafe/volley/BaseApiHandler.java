/*
 * Shared server-error handling for the Volley listeners, tied to the ApiRequest given through
 * setRequest. handleErrors walks the error list, and the first error with one of four known codes
 * triggers its action and throws BreakException. A withdrawn user is logged out and the app
 * restarted, while an unidentified user triggers a silent LoginRequest whose parent is the failed
 * request, so a successful login re-sends it. Permission and server errors show a toast.
 */
package synorio.mindcafe.volley;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import synorio.mindcafe.auth.AuthManager;
import synorio.mindcafe.volley.queue.RequestQueueHolder;
import synorio.mindcafe.volley.request.ApiRequest;
import synorio.mindcafe.volley.request.LoginRequest;
import synorio.mindcafe.volley.response.AuthenticatedUserResponse;
import synorio.mindcafe.volley.response.ServerErrorDetail;

import com.facebook.login.LoginManager;

import java.util.List;

public abstract class BaseApiHandler {
    private static final String TAG = "synorio.mindcafe.volley.b";

    /**
     * The request this handler answers; handleErrors reads its context, type and cacheability.
     */
    private ApiRequest<?> request;

    public ApiRequest<?> getRequest() {
        return request;
    }

    /**
     * Unknown error codes are only logged and skipped; if none match, the method returns normally
     * and handleResponse still runs.
     */
    public void handleErrors(List<ServerErrorDetail> errors) throws AbstractCustomSuccessListener.BreakException {
        if (errors != null && errors.size() > 0) {
            Log.d(TAG, "The response has an error ...");
            Log.d(TAG, "The current request: " + this.getRequest());
            for (ServerErrorDetail error : errors) {
                String code = error.getClazz();

                Log.d(TAG, "error clazz : " + code);
                Log.d(TAG, "error message: " + error.getMessage());
                if (this.getRequest() instanceof LoginRequest) {
                    Log.d(TAG, "current req is LoginRequest");
                } else {
                    Log.d(TAG, "current req is not LoginRequest");
                }

                // The first two codes match case-sensitively with equals, the last two
                // case-insensitively.
                if (ServerErrorDetail.WITHDRAWN_USER.equals(code)) {
                    Log.d(TAG, "WITHDRAWN_USER_EXCEPTION  occured!");

                    // Only a cacheable request logs the user out of the app and of Facebook login
                    // and restarts the app; the toast and break happen regardless.
                    if (this.getRequest().isCacheable()) {
                        Log.d(TAG, "Go to login form");

                        Context appContext = this.getRequest().getContext();
                        new AuthManager().logout(appContext);

                        // User is now logged out!
                        LoginManager.getInstance().logOut();

                        Intent restartIntent = appContext.getApplicationContext()
                                .getPackageManager()
                                .getLaunchIntentForPackage(appContext.getApplicationContext()
                                        .getPackageName());
                        // NEW_TASK lets a non-Activity context start the launcher activity, and
                        // CLEAR_TASK discards the old back stack.
                        restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        appContext.startActivity(restartIntent);
                    }

                    Toast.makeText(this.getRequest().getContext(), error.getMessage(), Toast.LENGTH_SHORT)
                            .show();

                    throw new AbstractCustomSuccessListener.BreakException();

                } else if (ServerErrorDetail.USER_NOT_IDENTIFIED.equals(code)) {
                    Log.d(TAG, "USER_NOT_IDENTIFIED_EXCEPTION occured!");


                    // A failing LoginRequest is not retried with another login, which would
                    // otherwise repeat the cycle.
                    if (this.getRequest() instanceof LoginRequest) {
                        Log.d(TAG, "current req is LoginRequest");

                    } else {
                        Log.d(TAG, "current req is not LoginRequest");

                        Log.d(TAG, "try to login. send LoginRequest ...");

                        Context appContext = this.getRequest().getContext();

                        AbstractCustomSuccessListener listener = new AbstractCustomSuccessListener<AuthenticatedUserResponse>() {

                            @Override
                            protected void handleResponse(AuthenticatedUserResponse response) throws BreakException {
                                // Expects getRequest to return the LoginRequest built below, whose
                                // parent is the request that failed.
                                ApiRequest<?> nextRequest = this.getRequest().getParent();
                                Log.d(TAG, "nextRequest: " + nextRequest);
                                Log.d(TAG, "isAuthenticated: " + response.isAuthenticated);

                                // On failed re-login, BreakException skips onResponseHandled, so
                                // the original request is never re-sent.
                                if (!response.isAuthenticated) {
                                    if (nextRequest != null && nextRequest.isCacheable()) {
                                        Log.d(TAG, "Go to login form");

                                        Context appContext = this.getRequest().getContext();
                                        new AuthManager().logout(appContext);

                                        Intent restartIntent = appContext.getApplicationContext()
                                                .getPackageManager()
                                                .getLaunchIntentForPackage(appContext.getApplicationContext()
                                                        .getPackageName());
                                        restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        appContext.startActivity(restartIntent);
                                    }

                                    throw new BreakException();
                                }

                                // Returning normally lets onResponseHandled re-queue the original
                                // request.
                                Log.d(TAG, "User re-login success!");
                                Log.d(TAG, "send the origin request ... (" + nextRequest + ")");
                            }
                        };
                        // The empty ApiErrorListener keeps the default error handling, and the
                        // last argument makes the failed request the login's parent.
                        LoginRequest loginRequest = new LoginRequest(appContext, listener, new ApiErrorListener() {
                        }, this.getRequest());

                        Log.d(TAG, "loginRequest.getNextRequest(): " + loginRequest.getParent());
                        RequestQueueHolder.getInstance(appContext)
                                .getRequestQueue()
                                .add(loginRequest);
                    }

                    // Thrown in both branches so the failed response's own handleResponse is
                    // skipped; any retry comes from the login callback.
                    throw new AbstractCustomSuccessListener.BreakException();
                } else if (ServerErrorDetail.PERMISSION_DENIED.equalsIgnoreCase(code)) {
                    Log.d(TAG, "PERMISSION_DENIED_EXCEPTION occured!");

                    Toast.makeText(this.getRequest().getContext(), error.getMessage(), Toast.LENGTH_SHORT)
                            .show();

                    // Permission errors stop processing after showing the server's message.
                    throw new AbstractCustomSuccessListener.BreakException();
                } else if (ServerErrorDetail.INTERNAL_SERVER_ERROR.equalsIgnoreCase(code)) {
                    Log.d(TAG, "INTERNAL_SERVER_ERROR occured!");

                    Toast.makeText(this.getRequest().getContext(), error.getMessage(), Toast.LENGTH_SHORT)
                            .show();

                    throw new AbstractCustomSuccessListener.BreakException();
                }
            }
        }
    }

    /**
     * Must be called before handleErrors runs, since the matched-code branches dereference the
     * request.
     */
    public void setRequest(ApiRequest<?> request) {
        this.request = request;
    }
}
