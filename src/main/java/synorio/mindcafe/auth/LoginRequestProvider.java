/*
 * Callback contract for AuthManager.login: supplies the credentials, device id and context for the
 * request and receives its outcome.
 */
package synorio.mindcafe.auth;

import android.content.Context;

import synorio.mindcafe.volley.response.AuthenticatedUserResponse;

import com.android.volley.VolleyError;

public interface LoginRequestProvider {
    /**
     * Exceptions thrown here are caught and printed by AuthManager.
     */
    void onLoginSuccess(AuthenticatedUserResponse response) throws AuthenticationException;
    void onLoginError(VolleyError e);

    String getEmail();
    String getPassword();
    String getNickname();
    /** Named apart from Context.getDeviceId() (API 34), which returns an int. */
    String getLoginDeviceId();
    Context getContext();
}
