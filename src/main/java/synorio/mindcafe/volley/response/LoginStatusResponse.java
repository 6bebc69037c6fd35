/*
 * Holds an is_logged_in Boolean and the user profile; each is null when absent.
 */
package synorio.mindcafe.volley.response;

import com.google.gson.annotations.SerializedName;

public class LoginStatusResponse extends BaseResponse {

    @SerializedName("is_logged_in")
    public Boolean isLoggedIn;

    @SerializedName("user")
    public MyProfile user;

}
