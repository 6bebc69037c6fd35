/*
 * Result of a Facebook login: an is_logged_in flag, fb_auth with an email and a session id, and
 * the user profile.
 */
package synorio.mindcafe.volley.response;

import com.google.gson.annotations.SerializedName;

public class FacebookLoginResponse extends BaseResponse {

    public class FacebookAuth {

        @SerializedName("email")
        public String email;

        @SerializedName("auth_session_id")
        public String authSessionId;
    }

    @SerializedName("is_logged_in")
    public Boolean isLoggedIn;

    @SerializedName("fb_auth")
    public FacebookAuth facebookAuth;

    @SerializedName("user")
    public MyProfile user;
}
